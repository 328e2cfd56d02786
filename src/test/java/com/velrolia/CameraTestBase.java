package com.velrolia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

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

	/** Starts the camera and the app before each test; a class whose tests start them otherwise overrides it. */
	@Before
	public void setUp() throws Exception {
		startCamera(new CameraStandIn(folder.newFolder("camera")));
		startApp();
	}

	/** Starts this camera and points the app at it: storage, connection setting, Wi-Fi network. */
	protected void startCamera(CameraStandIn camera) throws Exception {
		this.camera = camera;
		camera.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserConfig config = new UserConfig();
		config.setConnectMode(1);
		config.setConnectIP("127.0.0.1");
		config.setLiveStreaming(live());
		config.saveMember2File();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("CAMERA1");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	/** Builds MainActivity, gives the surfaces and waits until connected (first settings block shown). */
	protected void startApp() throws Exception {
		camera.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		MainStart.giveSurface(activity.mPlayer);
		MainStart.giveSurface((SurfaceView2) activity.findViewById(R.id.multiSurfaceView2));
		waitFor("connected", () -> activity.mPlayer.wifiCliThe != null && activity.mPlayer.wifiCliThe.state == 2
				&& activity.txt_reconnetmsg.getText().length() == 0);
	}

	/** Gives the Player's surface back and destroys the activity; startApp() may follow. */
	protected void stopApp() {
		if (controller == null)
			return;
		SurfaceHolder holder = activity.mPlayer.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.mPlayer).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(holder);
		controller.pause().stop().destroy();
		controller = null;
	}

	@After
	public void stopAll() {
		stopApp();
		if (camera != null)
			camera.stop();
	}

	/** Lets the app run (main looper and real time) until the condition holds, 15 s at most. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			run(50);
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	/** Lets the app run (main looper and real time) for this long. */
	protected static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
