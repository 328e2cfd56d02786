/*
 * Uses the base setUp, so each test begins with the camera and the app already connected. The
 * tests then check the connect sequence, MJPEG decoding and the status line. The first test also
 * breaks the link. After camera.stop the app shows its reconnect button, and pressing it against
 * an older camera connects on another port.
 */
package com.velrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.CameraStandIn;

/** Connect, MJPEG live view, camera status, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends CameraTestBase {

	@Test
	public void connectsThroughProbeAndIdCheckAndReconnects() throws Exception {
		// The newer camera was reached on 8557; the older camera below gives 8556.
		assertEquals(8557, MainActivity.servePort);
		// With a wait of 0, these requests must already have arrived while startApp ran.
		assertNotNull(camera.await("id-check", 0));
		assertNotNull(camera.await("DAST", 0));
		assertNotNull(camera.await("time-zone", 0));
		waitFor("frame rate", () -> activity.txt_status.getText().toString().endsWith(" 10 fps"));

		camera.stop();
		waitFor("loss noticed", () -> activity.btn_wificonnect.getVisibility() == View.VISIBLE);
		assertEquals("Connection lost", activity.txt_reconnetmsg.getText().toString());

		startCamera(new CameraStandIn(folder.newFolder("older"), false));	// its status has no frame rate
		activity.btn_wificonnect.performClick();
		waitFor("reconnected", () -> activity.txt_reconnetmsg.getText().length() == 0);
		assertEquals(8556, MainActivity.servePort);
		assertNotNull(camera.await("DAST", 0));
		// The status still ends in fps and shows 0 when the camera reports no rate.
		waitFor("no frame rate", () -> activity.txt_status.getText().toString().endsWith(" 0 fps"));
	}

	@Test
	public void decodesAndDrawsMjpegFrames() throws Exception {
		waitFor("a frame", () -> activity.mPlayer.decoderThe.drawBmp != null);
		assertTrue(activity.mPlayer.decoderThe.canDraw());
		assertTrue(activity.mPlayer.decoderThe.imgWidth > 0);
		// The decoded picture must be twice as wide as it is tall, to within 0.01.
		assertEquals(2.0, activity.mPlayer.decoderThe.imgWidth / activity.mPlayer.decoderThe.imgHeight, 0.01);
	}

	@Test
	public void showsCameraStatus() throws Exception {
		// The battery changes while connected, and the app must show the change without
		// reconnecting.
		camera.battery = 42;
		waitFor("status", () -> activity.txt_status.getText().toString().contains("Battery 42%"));
		assertTrue(activity.txt_status.getText().toString().startsWith("SD 32.0 / 32.0 GB"));
		camera.sdState = 0;
		waitFor("no card", () -> activity.txt_status.getText().toString().startsWith("No SD card"));
	}
}
