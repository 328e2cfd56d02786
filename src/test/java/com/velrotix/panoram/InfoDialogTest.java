package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.velrolia.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19: the file information dialog. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {

    private static String info(String name) {
        PanoramaGLActivity viewer = TestMedia.open("CAM1", name).get();
        viewer.findViewById(R.id.img_info).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void infoShowsThePhotoExifAndTheVideoBoxes() throws Exception {
        TestMedia.jpeg(new File(TestMedia.album("CAM1"), "P1.jpg"), 64, 32, 0x2040C0, TestMedia.exif(6400, 3200, 100));
        String photo = info("P1.jpg");
        assertTrue(photo, photo.contains("Resolution: 6400x3200\n"));
        assertTrue(photo, photo.contains("ISOSpeedRatings: ISO-100\n"));

        TestMedia.mp4(new File(TestMedia.album("CAM1"), "V1.mp4"), 1920, 960, 65000);
        String video = info("V1.mp4");
        assertTrue(video, video.contains("Resolution: 1920x960\nDuration: 1m 5s\nFPS: 25\n"));
    }

    @Test
    public void exifInterfaceStandsInForTheRawParseAndNoFileSaysSo() throws Exception {
        TestMedia.jpeg(new File(TestMedia.album("CAM1"), "P2.jpg"), 64, 32, 0x2040C0);
        assertEquals("Resolution: 64x32\n", info("P2.jpg"));
        assertEquals("No choice any file.", info("P3.jpg"));
    }
}
