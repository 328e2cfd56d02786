/*
 * Checks the live picture and the inputs sent back to the camera: H.264 frames through an Android
 * codec, touches, compass readings, drags in the interactive VR view, and the phone's GPS
 * position. connect stores the codec choice that live() returns before it runs the base setUp, so
 * the connection setting that startCamera saves uses it. connect also clears the static
 * MainActivity.hasLiveData, so the wait for live data needs fresh frames. received waits up to
 * five seconds for a request of one kind, and floats reads the floats packed in a request's data.
 */
package com.velrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSensor;

import standin.camera.CameraStandIn.Request;

/**
 * The live view, touch, compass and interactive modes on it and the phone's position, used as on
 * the phone against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends CameraTestBase {
	/**
	 * Codec choice for the current test, read by the base startCamera through live().
	 */
	private int live;

	/** Each test starts the camera and the app itself. */
	@Override
	public void setUp() {
	}

	@Override
	protected int live() {
		return live;
	}

	/** Starts the app with this live codec setting (0 MJPEG, 1 H.264) and waits until connected. */
	private void connect(int live) throws Exception {
		this.live = live;
		MainActivity.hasLiveData = false;
		super.setUp();
		// Only the ID check is awaited here, because the base startApp has already waited for the
		// connection.
		waitFor("ID check", () -> MainActivity.idCheck == 0);
	}

	/** A finger put down, moved and lifted on this view. */
	private static void drag(View view, float x0, float y0, float x1, float y1) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// A single move straight to the end point 50 ms after the down, then the up 50 ms later.
		// run lets the app handle them.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		run(100);
	}

	private Request received(String kind) throws InterruptedException {
		Request r = camera.await(kind, 5000);
		// On failure the message lists every request the camera got, to show what came instead.
		assertNotNull(kind + " not received: " + camera.received(), r);
		return r;
	}

	private static float[] floats(byte[] data, int n) {
		float[] f = new float[n];
		// ByteBuffer reads big-endian, and f[i] comes from bytes 4i to 4i+3, so f[2] is bytes 8 to
		// 11.
		for (int i = 0; i < n; i++)
			f[i] = ByteBuffer.wrap(data).getFloat(i * 4);
		return f;
	}

	@Test
	public void h264FramesGoThroughTheCodecUntilTheCodecIsSwitched() throws Exception {
		List<byte[]> decoded = new CopyOnWriteArrayList<byte[]>();
		// The decoder copies each input buffer into decoded unchanged and echoes it to the output,
		// so the queued frames can be checked byte for byte.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
			byte[] frame = new byte[in.remaining()];
			in.get(frame);
			decoded.add(frame);
			out.put(frame);
		}));
		connect(1);
		Player player = activity.mPlayer;
		waitFor("H.264 frames", () -> decoded.size() > 3 && MainActivity.hasLiveData);
		// the picture header's size sized the codec; each frame starts with its SPS
		assertEquals(128, player.video_width);
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x67 }, Arrays.copyOf(decoded.get(0), 5));

		int sent = camera.h264Frames, got = decoded.size();
		camera.framesPerWrite = 2;											// the camera sends two frames in each write
		run(3000);
		// The frames decoded may trail the frames sent by at most four, allowing for frames still
		// on their way when counted.
		assertTrue(decoded.size() - got >= camera.h264Frames - sent - 4);	// all reach the codec, not one per read

		((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, 14, 0);	// settings: live codec
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);					// MJPEG
		received("MJPG");
		waitFor("a JPEG frame", () -> player.decoderThe.drawBmp != null);
		// After the switch to MJPEG, no frame may reach the H.264 codec during half a second.
		int queued = decoded.size();
		run(500);
		assertEquals(queued, decoded.size());
	}

	@Test
	public void dragCompassAndInteractiveViewReachTheCamera() throws Exception {
		connect(0);
		drag(activity.mPlayer, 100, 150, 160, 180);
		// TOUH carries the drag's start and end points as four floats: x0, y0, x1, y1.
		assertArrayEquals(new float[] { 100, 150, 160, 180 }, floats(received("TOUH").data, 4), 0);

		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The sensor exists before the compass press, and the event below goes to the listeners
		// that press registered.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		activity.findViewById(R.id.btn_compass).performClick();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 90, -10, 5 }).build());
		// GSER carries the three orientation values unchanged.
		assertArrayEquals(new float[] { 90, -10, 5 }, floats(received("GSER").data, 3), 0);

		activity.findViewById(R.id.btn_interactive2).performClick();
		// interactiveTemp becomes 7 after the btn_interactive2 press.
		assertEquals(7, MainActivity.interactiveTemp);
		View glView = activity.findViewById(R.id.gl_view);
		waitFor("the VR view", () -> glView.getBackground() != null);		// the live picture, through the VR library
		// Cleared so that the header/24 request below comes from the drag and not from earlier.
		camera.clear();
		drag(glView, 150, 150, 100, 150);							// 50 px left: the view turns right
		run(1000);
		float[] viewport = floats(received("header/24").data, 4);
		// For the 50 px drag the first float must be at least 10, and the other three must be
		// exactly 0, 0, 1.
		assertTrue(viewport[0] >= 10);
		assertArrayEquals(new float[] { 0, 0, 1 }, Arrays.copyOfRange(viewport, 1, 4), 0);
	}

	@Test
	public void phonePositionReachesTheCamera() throws Exception {
		connect(0);
		// The GPS flag is already set on connect, before any location arrives.
		assertTrue(MainActivity.getGPSService);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0330);
		here.setLongitude(121.5654);
		here.setAltitude(12.5);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		run(200);
		assertEquals(121.5654, MainActivity.NowLocation.getLongitude(), 0);
		// The position goes out as three big-endian doubles: latitude at byte 0, longitude at 8,
		// altitude at 16.
		ByteBuffer sent = ByteBuffer.wrap(received("header/24").data);
		assertEquals(25.0330, sent.getDouble(0), 0);
		assertEquals(121.5654, sent.getDouble(8), 0);
		assertEquals(12.5, sent.getDouble(16), 0);
	}
}
