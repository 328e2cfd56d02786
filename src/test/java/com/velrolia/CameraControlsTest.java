/*
 * Drives the main screen's camera controls through Robolectric against a CameraStandIn, as a user
 * would, and checks both the requests the camera gets and the texts the screen shows. setUp is
 * emptied, so each test calls connect itself. connect starts the camera once, starts the app,
 * waits until GREC has come and the ID check has passed, then clears the camera's log. press,
 * setting and tap each clear the log before acting, so sent, values and value see only the
 * requests that one action caused. Requests are matched by their kind string and read as ints at
 * byte offsets.
 */
package com.velrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraStandIn;
import standin.camera.CameraStandIn.Request;

/**
 * The main screen's camera controls, pressed as a user would, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class CameraControlsTest extends CameraTestBase {
	/** Each test starts the camera and the app itself. */
	@Override
	public void setUp() {
	}

	/** Starts the app (and the camera, the first time) and waits until the camera's settings are shown. */
	private void connect(boolean newer) throws Exception {
		// camera is null only before a test's first connect. A later connect, as after stopApp,
		// keeps the running camera and whatever settings it already holds.
		if (camera == null)
			startCamera(new CameraStandIn(folder.newFolder("camera"), newer));
		startApp();
		// Controls are pressed only after GREC has arrived and idCheck is 0. waitFor fails the
		// test if this never happens.
		waitFor("GREC", () -> MainActivity.idCheck == 0 && !sent("GREC").isEmpty());
		// Running half a second longer and then clearing keeps requests the app sends right after
		// connecting out of the first action's counts.
		run(500);
		camera.clear();
	}

	/** The requests of this kind the camera got since it was last cleared. */
	private List<Request> sent(String kind) {
		// A kind that was never received gives an empty list, not null.
		List<Request> list = new ArrayList<Request>();
		for (Request r : camera.received())
			if (r.kind.equals(kind))
				list.add(r);
		return list;
	}

	/** Waits for the camera to get n requests of this kind since the last press; their first ints. */
	private List<Integer> values(String kind, int n) throws InterruptedException {
		// If fewer than n arrive, the test fails through waitFor. Every matching request is read,
		// so more than n values can come back.
		waitFor(kind, () -> sent(kind).size() >= n);
		List<Integer> values = new ArrayList<Integer>();
		// intAt takes a byte offset, so 0 is the first int of each request.
		for (Request r : sent(kind))
			values.add(r.intAt(0));
		return values;
	}

	private int value(String kind) throws InterruptedException {
		// Waits for at least one request of the kind, then returns the first int of the first
		// match since the last clear.
		return values(kind, 1).get(0);
	}

	private View view(Object idOrTag) {
		View root = activity.getWindow().getDecorView();
		// An Integer is looked up as a view id. Anything else, such as the strings "EV" or "ISO",
		// is looked up as a view tag.
		return idOrTag instanceof Integer ? root.findViewById((Integer) idOrTag) : root.findViewWithTag(idOrTag);
	}

	private String text(Object idOrTag) {
		return ((TextView) view(idOrTag)).getText().toString();
	}

	/** Presses a control and picks an item of the list it opens (item < 0: no list). */
	private void press(Object idOrTag, int item) {
		camera.clear();
		view(idOrTag).performClick();
		// A negative item is for controls that act at once, or that open a dialog the test fills
		// in itself, as Media port does.
		if (item >= 0)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void setting(int row, int item) {
		camera.clear();
		((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** A tap at this point of a view: a seek bar's thumb or the snap/record switch moves there. */
	private void tap(int id, float fx, float fy) {
		camera.clear();
		View v = view(id);
		// fx and fy are fractions of the view's size. On a view 200 px tall, fy 0.9 gives y = 180.
		float x = fx * v.getWidth(), y = fy * v.getHeight();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time, with no move between them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void photoInBurstMode() throws Exception {
		connect(true);
		setting(1, 2);						// Photo Mode: Burst - 5 Shots
		// CPMD carries the picked item's index, 2. The shot count comes in a separate header/4
		// request.
		assertEquals(2, value("CPMD"));
		assertEquals(5, value("header/4"));	// the capture count
		press(R.id.btn_photo, -1);
		// Only one SNAP is awaited, yet the toast must report all five photos.
		values("SNAP", 1);
		waitFor("toast", () -> "Photos taken: 5".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recordWithTimeLapse() throws Exception {
		connect(true);
		tap(R.id.toggleView1, 0.5f, 0.9f);	// slide the switch down: video
		assertEquals("Record", text(R.id.btn_photo));
		setting(2, 4);						// time-lapse 5 Sec
		// TLMD carries the item index 4, while the record-on request below carries 4000 at offset
		// 0 for the same choice.
		assertEquals(4, value("TLMD"));
		press(R.id.btn_photo, -1);
		waitFor("record-on", () -> sent("record-on").size() == 1);
		Request on = sent("record-on").get(0);
		assertEquals(0x20170329, ByteBuffer.wrap(on.header).getInt());	// the newer generation, as probed
		assertEquals(4000, on.intAt(0));
		// Stop on the button and an elapsed time from 00:01 to 00:09 show that the start was taken
		// and the timer is running.
		waitFor("recording", () -> "Stop".equals(text(R.id.btn_photo)) && text(R.id.txt_rectime).matches("00:0[1-9]"));
		assertTrue(camera.isRecording());
		press(R.id.btn_photo, -1);
		waitFor("record-off", () -> sent("record-off").size() == 1);
		int session = ByteBuffer.wrap(on.header).getInt(8);	// a new request takes the next session id
		assertEquals(session + 1, ByteBuffer.wrap(sent("record-off").get(0).header).getInt(8));
		waitFor("stopped", () -> "Record".equals(text(R.id.btn_photo)));
		assertFalse(camera.isRecording());
		// Once recording stops, the recording time is hidden with INVISIBLE.
		assertEquals(View.INVISIBLE, view(R.id.txt_rectime).getVisibility());
		press(R.id.btn_photo, -1);			// the time-lapse outlasts the recording
		waitFor("record-on again", () -> sent("record-on").size() == 1);
		// Still 4000, because the time-lapse chosen earlier is reused without being set again.
		assertEquals(4000, sent("record-on").get(0).intAt(0));
	}

	@Test
	public void recordingStartedOnTheCameraInTheOlderGeneration() throws Exception {
		connect(false);						// only 8556 answers the probe
		// Recording starts from the camera's side, so the app must notice it on its own.
		camera.pressRecord();
		waitFor("recording", () -> "Stop".equals(text(R.id.btn_photo)) && text(R.id.txt_rectime).matches("00:0[1-9]"));
		// The app's snap/record switch has moved to 1 without any tap.
		assertEquals(1, MainActivity.camera_switch);
		press(R.id.btn_photo, -1);
		waitFor("record-off", () -> sent("record-off").size() == 1);
		// The older camera's header begins with a different int than the one checked in
		// recordWithTimeLapse.
		assertEquals(0x20170316, ByteBuffer.wrap(sent("record-off").get(0).header).getInt());
		waitFor("stopped", () -> "Record".equals(text(R.id.btn_photo)));
		assertFalse(camera.isRecording());
	}

	@Test
	public void exposureReachesTheCameraAndComesBackAfterReconnecting() throws Exception {
		connect(true);
		// These texts come from the camera's settings on connect, before any press.
		assertEquals(Arrays.asList("EV: -0.6", "ISO: Auto", "Shutter: Auto", "WB: Auto", "Focus 1: -9", "Sharpness: 8"),
				Arrays.asList(text("EV"), text("ISO"), text("Shutter"), text("WB"), text(R.id.txt_mf), text(R.id.txt_sharpvalue)));
		// Each list sends its own value rather than the item index. EV item 8 sends 2 and later
		// shows +0.6, ISO item 3 sends 40, and Shutter item 9 sends 100.
		press("EV", 8);
		assertEquals(2, value("AJEV"));
		press("ISO", 3);
		assertEquals(40, value("ISOM"));
		press("Shutter", 9);
		assertEquals(100, value("SHUT"));
		press("WB", 4);
		assertEquals(4, value("WBMD"));
		// A tap at 90% of the bar's width. The exact focus value is not asserted, only that the
		// label matches the value sent.
		tap(R.id.skb_mf2, 0.9f, 0.5f);
		waitFor("AJMF", () -> sent("AJMF").size() == 1);
		Request mf = sent("AJMF").get(0);
		// The AJMF data starts with four ASCII bytes, so its value is the int at offset 4.
		assertEquals("MF22", new String(mf.data, 0, 4));
		assertEquals("Focus 2: " + mf.intAt(4), text(R.id.txt_mf2));
		tap(R.id.skb_sharpness, 0.1f, 0.5f);
		// A tap near the left end. The sharpness value sent is kept to compare after reconnecting.
		int sharpness = value("SHAR");
		// stopApp leaves the camera running, so the reconnect reads back every value it kept.
		stopApp();
		connect(true);
		assertEquals(Arrays.asList("EV: +0.6", "ISO: 400", "Shutter: 1/250", "WB: Cloudy", "Focus 2: " + mf.intAt(4), "Sharpness: " + sharpness),
				Arrays.asList(text("EV"), text("ISO"), text("Shutter"), text("WB"), text(R.id.txt_mf2), text(R.id.txt_sharpvalue)));
	}

	@Test
	public void cameraModes() throws Exception {
		connect(true);
		assertEquals("360, resolution 4", text(R.id.txt_mode_now_res));
		press(R.id.btn_m_front, -1);
		assertEquals(2, value("MODE"));
		press(R.id.btn_res3, -1);
		waitFor("MODE", () -> sent("MODE").size() == 1);
		// A resolution press sends MODE with the current mode at offset 0 (2, from the Front
		// press) and the resolution at offset 4 (3).
		assertEquals(Arrays.asList(2, 3), Arrays.asList(sent("MODE").get(0).intAt(0), sent("MODE").get(0).intAt(4)));
		assertEquals("Front, resolution 3", text(R.id.txt_mode_now_res));
		// Camera item 2 is sent as 2 but is shown as "Camera: 3" in the final check.
		press("Camera", 2);
		assertEquals(2, value("CAMS"));
		press("Demo", 2);
		waitFor("DEMO", () -> sent("DEMO").size() == 1);
		// DEMO carries 1 at offset 0 and the picked item, 2, at offset 4.
		assertEquals(Arrays.asList(1, 2), Arrays.asList(sent("DEMO").get(0).intAt(0), sent("DEMO").get(0).intAt(4)));
		press("Save to", 0);
		assertEquals(0, value("SAVE"));
		press("Live stitch", 1);		// one time: automatic off, then once
		assertEquals(Arrays.asList(0, 1), values("header/4", 2));
		press("Live stitch", 2);		// loop
		// Loop sends a single header/4 request with 1, where one time sent two.
		assertEquals(1, value("header/4"));
		// Media port opens a dialog with a text field instead of a list. The typed port is sent
		// only when OK is clicked.
		press("Media port", -1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("8600");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(8600, value("header/4"));
		press("Driving record", -1);
		// Driving record needs no list: a plain press turns it on and sends 1.
		assertEquals(1, value("header/4"));
		assertEquals(Arrays.asList("Camera: 3", "Demo: 2", "Save to: 0", "Live stitch: Loop", "Media port: 8600", "Driving record: On"),
				Arrays.asList(text("Camera"), text("Demo"), text("Save to"), text("Live stitch"), text("Media port"), text("Driving record")));
	}
}
