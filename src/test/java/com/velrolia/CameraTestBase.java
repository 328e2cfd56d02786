package com.velrolia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.camera.CameraStandIn;

/**
 * The app started against the camera stand-in on 127.0.0.1, as MainStart does it.
 */
public abstract class CameraTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected CameraStandIn camera;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/** MJPEG (0) or H.264 (1) in the connection setting. */
	protected int live() {
		return 0;
	}

	@Before
	public void startApp() throws Exception {
		camera = new CameraStandIn(folder.newFolder("camera"));
		camera.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserConfig config = new UserConfig();
		config.setConnectMode(1);
		config.setConnectIP("127.0.0.1");
		config.setLiveStreaming(live());
		config.saveMember2File();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		MainStart.giveSurface(activity.mPlayer);
		MainStart.giveSurface((SurfaceView2) activity.findViewById(R.id.multiSurfaceView2));
		waitFor("connected", () -> activity.mPlayer.wifiCliThe != null && activity.mPlayer.wifiCliThe.state == 2
				&& activity.txt_reconnetmsg.getText().length() == 0);
	}

	@After
	public void stopApp() {
		controller.pause().stop().destroy();
		camera.stop();
	}

	/** Lets the app run (main looper and real time) until the condition holds, 15 s at most. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}
}
