package com.velrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.camera.CameraStandIn;

/**
 * The settings list, the settings file and the camera's Wi-Fi request, used as a
 * user would, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends CameraTestBase {
	private static final File DATA_BIN = new File("/mnt/sdcard/US360/US360DataBin.txt");

	/** Each test starts the camera and the app itself. */
	@Override
	public void setUp() {
	}

	/** H.264, the setting's default, so that MJPEG chosen in the list shows after a restart. */
	@Override
	protected int live() {
		return 1;
	}

	private void startCamera(int idCheck) throws Exception {
		CameraStandIn camera = new CameraStandIn(folder.newFolder("camera"));
		camera.idCheck = idCheck;
		startCamera(camera);
	}

	/** Starts the app and waits until the camera's settings block has come and been shown. */
	@Override
	protected void startApp() throws Exception {
		super.startApp();
		waitFor("DAST", () -> MainActivity.idCheck == 0 && camera.received().stream().anyMatch(r -> r.kind.equals("DAST")));
		run(1000);
	}

	/** The latest request of this kind the camera got, then it forgets what it got. */
	private CameraStandIn.Request request(String kind) throws InterruptedException {
		run(100);
		CameraStandIn.Request r = camera.await(kind, 5000);
		assertTrue(kind + " not received: " + camera.received(), r != null);
		camera.clear();
		return r;
	}

	private int sent(String kind) throws InterruptedException {
		return request(kind).intAt(0);
	}

	private AlertDialog row(int row) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		list.performItemClick(null, row, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void setting(int row, int item) {
		shadowOf(row(row)).clickOnItem(item);
	}

	private String shown(int row) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txt_sub)).getText().toString();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static String field(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreSentAndShown() throws Exception {
		startCamera(0);
		startApp();
		activity.findViewById(R.id.btn_setup).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.steup_select).getVisibility());
		activity.findViewById(R.id.btn_setting_phone).performClick();
		run(200);
		assertEquals(4, ((ListView) activity.findViewById(R.id.listView1)).getFirstVisiblePosition());

		setting(11, 2);						// Wi-Fi Channel 3
		assertEquals(3, sent("header/4"));
		setting(6, 4);						// Sleep: Never
		assertEquals(-2, sent("header/4"));
		setting(1, 3);						// Photo Mode: Burst - 10 Shots
		assertEquals(3, sent("CPMD"));
		assertEquals(Arrays.asList("3", "Never", "Burst - 10 Shots"), Arrays.asList(shown(11), shown(6), shown(1)));
		row(5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();	// Format SD Card
		request("FMAT");

		AlertDialog ethernet = row(16);
		assertEquals("10.0.0.2", field(ethernet, R.id.edit_ip));
		waitFor("title", () -> "Ethernet: 10.0.0.2".equals(shadowOf(ethernet).getTitle().toString()));
		((RadioButton) ethernet.findViewById(R.id.rad_manual)).setChecked(true);
		type(ethernet, R.id.edit_ip, "10.0.0.9");
		ethernet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, sent("ethernet"));
		AlertDialog reopened = row(16);		// opens on what was sent
		assertTrue(((RadioButton) reopened.findViewById(R.id.rad_manual)).isChecked());
		assertEquals("10.0.0.9", field(reopened, R.id.edit_ip));
		reopened.dismiss();

		setting(14, 0);						// Live Stream Codec: MJPEG
		request("MJPG");
		setting(17, 1);						// Connect To: MANUAL, the IP and port asked for
		AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("127.0.0.1", field(manual, R.id.edit_connectip));
		type(manual, R.id.edit_connectport, "");	// refused: the port stays 8555
		manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("MANUAL", shown(17));

		stopApp();							// the next start uses the saved setting
		startApp();
		assertEquals(0, Player.liveStreaming);
		assertEquals(Arrays.asList("Burst - 10 Shots", "MJPEG", "MANUAL"), Arrays.asList(shown(1), shown(14), shown(17)));
		assertTrue(((RadioButton) row(16).findViewById(R.id.rad_manual)).isChecked());

		camera.clear();
		row(7);								// Restore Default Settings
		assertEquals(0, sent("CPMD"));
		assertEquals(Arrays.asList("None", "6", "2 Min", "MJPEG"), Arrays.asList(shown(1), shown(11), shown(6), shown(14)));
	}

	@Test
	public void settingsFileIsWrittenOnConnect() throws Exception {
		DATA_BIN.getParentFile().getParentFile().mkdirs();
		DATA_BIN.delete();
		startCamera(0);
		startApp();
		assertEquals(34, Files.readAllLines(DATA_BIN.toPath()).size());
		DataBin read = new DataBin();
		byte[] other = new byte[160];
		Arrays.fill(other, (byte) 1);
		read.Bytes2Data(other);
		read.ReadUS360DataBin();
		assertArrayEquals(camera.settingsBlock(), read.getBytes());

		// A line that does not parse or is out of range falls back as setValue's comment says.
		String text = new String(Files.readAllBytes(DATA_BIN.toPath()));
		Files.write(DATA_BIN.toPath(), text.replace("MediaPort: 8555", "MediaPort: 0").replace("FanControl: 2", "FanControl: x")
				.replaceFirst("Sharpness: \\d+", "").getBytes());
		read.setMediaPort(1);
		read.setFanControl(0);
		read.ReadUS360DataBin();
		assertEquals(8555, read.getMediaPort());
		assertEquals(2, read.getFanControl());
		DATA_BIN.delete();
	}

	@Test
	public void connectionSettingIsReadPastAShortLine() throws Exception {
		startCamera(0);
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/.UserConifg.txt");
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replaceFirst("LastConnectSSID.*", "").getBytes());
		startApp();
		assertEquals("MANUAL", shown(17));		// connected to 127.0.0.1 as the setting says
	}

	@Test
	public void wifiRequestIsPutToTheUser() throws Exception {
		startCamera(3);
		camera.wifiPassword = "pw123456";
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor("request", () -> MainActivity.idCheck == 3 && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog quest = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wi-Fi request", shadowOf(quest).getTitle().toString());
		quest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, sent("wifi-answer"));
		waitFor("answer", () -> MainActivity.idCheck == 0 && activity.mPlayer.wifiCliThe.getWifiPwdEn == 1);

		AlertDialog pair = row(12);			// SSID/Password: the camera's password, then a new one
		assertEquals("CAMERA1", field(pair, R.id.tv_ssid));
		assertEquals("pw123456", field(pair, R.id.et_password));
		type(pair, R.id.et_password, "newpass1");
		pair.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("CAMERA1newpass1", request("header/15").text());
	}
}
