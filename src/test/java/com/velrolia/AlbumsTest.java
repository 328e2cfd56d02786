/*
 * Drives MainActivity's albums screen through its buttons and grid against a camera whose files
 * sit in folder/camera. Each test then checks what the camera received (thumbnail, LOAD and delete
 * requests) and the phone side: files under DCIM/US360_Viewer/ssid, the .Temp thumbnail cache, and
 * MainActivity's static adapter, dialogs and toasts. Grid positions are expected to follow
 * cameraFiles() order.
 */
package com.velrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraStandIn.Request;

/**
 * The albums, used as a user would against the camera stand-in: list and thumbnails,
 * download (with a resume), open in the viewer, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest extends CameraTestBase {
	private GridView grid;

	@Before
	public void connect() throws Exception {
		grid = (GridView) activity.findViewById(R.id.gridView1);
		// Tests start only after MainActivity.idCheck is 0 and a data-swap request has reached the
		// camera; camera.clear() then runs before the test's own actions.
		waitFor("data swap", () -> MainActivity.idCheck == 0 && camera.received().stream().anyMatch(r -> r.kind.equals("data-swap")));
		camera.clear();
	}

	/** The camera's files, newest first as it lists them, and the names it knows them by. */
	private List<File> cameraFiles() {
		// Only names that start with P or V and end in .jpg or .mp4 count, so any other file in
		// the folder is ignored.
		File[] files = new File(folder.getRoot(), "camera").listFiles((d, n) -> n.matches("[PV].*\\.(jpg|mp4)"));
		// Sorts by the name without its first letter, descending, so photos and videos interleave:
		// P0002.jpg comes before V0001.mp4 because "0002" is greater than "0001".
		Arrays.sort(files, (a, b) -> b.getName().substring(1).compareTo(a.getName().substring(1)));
		return Arrays.asList(files);
	}

	private static String name(File f) {
		// Drops the four-character extension, so "P0002.jpg" becomes "P0002".
		return f.getName().substring(0, f.getName().length() - 4);
	}

	private static File phoneDir() {
		// Same folder that us360FileTypeParser.Parse reads from.
		return new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/" + MainActivity.ssid);
	}

	private void openAlbums() throws InterruptedException {
		activity.findViewById(R.id.btn_imgage).performClick();
		// The grid must hold every camera file, and both progress dialogs must be closed or absent
		// before any assertion.
		waitFor("albums", () -> grid.getCount() == cameraFiles().size() && !MainActivity.pd_albums.isShowing()
				&& (MainActivity.pd_thm == null || !MainActivity.pd_thm.isShowing()));
		run(100);
	}

	private void choose(int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private String itemText(int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.txt_filename)).getText().toString();
	}

	private static void writeThumbnail(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A real 32x16 JPEG, so the cached thumbnail decodes as an image.
		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	@Test
	public void gridShowsCameraFilesAskingOnlyMissingThumbnails() throws Exception {
		List<File> files = cameraFiles();
		File temp = new File(phoneDir(), ".Temp");
		// The cache key is name-size.thm, so the newest file starts with a valid cached thumbnail.
		File cached = new File(temp, name(files.get(0)) + "-" + files.get(0).length() + ".thm");
		writeThumbnail(cached);
		// Same name after the letter but a different letter and size, with the same timestamp; it
		// must not change what is asked for file 0.
		File twin = new File(temp, "X" + name(files.get(0)).substring(1) + "-1.thm");	// same time and number
		writeThumbnail(twin);
		twin.setLastModified(cached.lastModified());
		File expired = new File(temp, name(files.get(1)) + "-" + files.get(1).length() + ".thm");
		writeThumbnail(expired);
		// Eight days old, so file 1 is asked for again even though a cache entry exists.
		expired.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);

		openAlbums();
		Request asked = camera.await("thumbnails", 1000);
		List<String> missing = new ArrayList<String>();
		for (File f : files.subList(1, files.size()))
			missing.add(name(f));
		// Only files 1 onward are asked for; compared as sets because request order is not
		// checked.
		assertEquals(new HashSet<String>(missing), new HashSet<String>(asked.names));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.albums).getVisibility());
		for (int i = 0; i < files.size(); i++) {
			assertEquals(name(files.get(i)), MainActivity.ad.mImgName.elementAt(i));
			assertNotNull(MainActivity.ad.mImage.elementAt(i));
			assertEquals(name(files.get(i)) + "\n" + Formatter.formatFileSize(activity, files.get(i).length()), itemText(i));
			// After loading, every file has a cache entry, including the refreshed one.
			assertTrue(new File(temp, name(files.get(i)) + "-" + files.get(i).length() + ".thm").exists());
		}
	}

	@Test
	public void chosenFilesDownloadResumingAPartialOneAndOpenInTheViewer() throws Exception {
		List<File> files = cameraFiles();
		int video = 0;
		while (!files.get(video).getName().startsWith("V"))
			video++;
		// Index 0 unless the first video sits there, in which case index 1.
		int photo = video == 0 ? 1 : 0;
		byte[] videoBytes = Files.readAllBytes(files.get(video).toPath());
		phoneDir().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(phoneDir(), files.get(video).getName()))) {
			// The first 1000 bytes on the phone make a partial download, which the grid labels
			// "partly downloaded".
			out.write(videoBytes, 0, 1000);
		}
		openAlbums();
		assertTrue(itemText(video).endsWith("partly downloaded"));

		activity.findViewById(R.id.btn_download).performClick();		// nothing chosen
		assertEquals("Choose the files to download first", ShadowToast.getTextOfLatestToast());
		choose(photo);
		choose(video);
		// The complete photo is marked 1 and the partial video 5 once chosen.
		assertEquals(Arrays.asList(1, 5), Arrays.asList(MainActivity.ad.mImgChosen.get(photo), MainActivity.ad.mImgChosen.get(video)));
		activity.findViewById(R.id.btn_download).performClick();
		waitFor("download", () -> !MainActivity.pd_download.isShowing());

		List<Request> loads = new ArrayList<Request>();
		for (Request r : camera.received())
			if (r.kind.equals("LOAD"))
				loads.add(r);
		assertEquals(2, loads.size());
		Request videoLoad = loads.get(loads.get(0).names.contains(name(files.get(video))) ? 0 : 1);
		// The int at byte 8 plus the name length must equal the 1000 bytes already present, so the
		// video resumes instead of restarting.
		assertEquals(1000, videoLoad.intAt(8 + name(files.get(video)).length()));
		for (int i : new int[] { photo, video }) {
			File local = new File(phoneDir(), files.get(i).getName());
			assertArrayEquals(Files.readAllBytes(files.get(i).toPath()), Files.readAllBytes(local.toPath()));
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(local.getAbsolutePath()));
			// A finished download is marked 2.
			assertEquals(2, (int) MainActivity.ad.mImgChosen.get(i));
			assertTrue(itemText(i).endsWith("\ndownloaded"));
		}

		choose(video);
		activity.findViewById(R.id.btn_play).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.ssid, viewer.getStringExtra("SSID"));
		assertEquals(1, viewer.getIntExtra("Count", 0));
		assertEquals(files.get(video).getName(), viewer.getStringExtra("File0"));
	}

	@Test
	public void chosenFileIsDeletedOnTheCameraAfterConfirmation() throws Exception {
		List<File> files = cameraFiles();
		openAlbums();
		activity.findViewById(R.id.btn_delete).performClick();		// nothing chosen
		assertEquals("Choose the files to delete first", ShadowToast.getTextOfLatestToast());
		// With nothing chosen, only the toast appears and no confirmation dialog is shown.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		choose(1);
		activity.findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> grid.getCount() == files.size() - 1);

		assertEquals(Arrays.asList(name(files.get(1))), camera.await("delete", 0).names);
		assertFalse(files.get(1).exists());
		assertFalse(MainActivity.ad.mImgName.contains(name(files.get(1))));
		// The grid closes the gap: file 2 moves up to position 1.
		assertEquals(name(files.get(2)), MainActivity.ad.mImgName.get(1));
	}
}
