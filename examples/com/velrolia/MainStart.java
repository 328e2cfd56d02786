package com.velrolia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.camera.CameraStandIn;

/**
 * Starts the app as a phone would, against the camera stand-in on this machine. Only the host's
 * part is done here: the connection setting, the Wi-Fi network's name, the surfaces, the clock,
 * and a screenshot (the live picture is what the app's decoder draws into its surface).
 * Run: mvn -q test -Dtest=MainStart [-Dseconds=8] [-Dlive=1 for H.264]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainStart {

	@Test
	public void start() throws Exception {
		CameraStandIn camera = new CameraStandIn(new File("target/camera"));
		camera.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The setting is saved before the activity is built because onCreate reads it back with
		// readFile2Member, and connect() then takes the address, port and live mode from it.
		UserConfig config = new UserConfig();
		config.setConnectMode(1);
		config.setConnectIP("127.0.0.1");
		config.setLiveStreaming(Integer.getInteger("live", 0));
		config.saveMember2File();
		// connect() reads this name and strips its quotes, and localFile uses it as the albums
		// folder.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("CAM1");
		shadowOf((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		View root = activity.findViewById(android.R.id.content);
		Player player = (Player) activity.findViewById(R.id.surfaceView1);
		giveSurface(player);
		giveSurface((SurfaceView) activity.findViewById(R.id.multiSurfaceView2));
		run(Integer.getInteger("seconds", 8));

		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		canvas.drawColor(Color.BLACK);
		// The decoder's frame is painted first and the view tree over it, so the controls sit on
		// top of the live picture. decoderThe is null if the client never started, and then the
		// background stays black.
		if (player.decoderThe != null)
			player.decoderThe.drawBmp2Canvas(canvas, MainActivity.modeTemp, MainActivity.resTemp);
		root.draw(canvas);
		File png = new File("target/main.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
		printTexts(root);
		controller.pause().stop().destroy();
		camera.stop();
	}

	/**
	 * Each callback registered on the fake holder is told the surface was created and then changed
	 * to the view's laid-out size, in that order.
	 */
	static void giveSurface(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/**
	 * Each step moves the main looper's clock 100 ms ahead, which runs due tasks such as the 200
	 * ms updateUI. It then sleeps 100 ms of real time so background threads progress too; 8
	 * seconds gives 80 steps.
	 */
	static void run(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/**
	 * An invisible or gone view is skipped with its whole subtree, and empty texts are not
	 * printed.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
