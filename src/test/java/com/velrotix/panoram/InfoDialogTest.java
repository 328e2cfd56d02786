/*
 * Opens the viewer on a single file, clicks its info button and reads the message of the newest
 * AlertDialog. Photo text is expected to come from EXIF segments, or from the pixel size when
 * there are none. Video text is expected to come from the MP4's mvhd, tkhd and stts boxes, also
 * when the file is larger than 2 GB. A name with no file behind it gives a fixed message.
 */
package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.velrolia.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file information dialog. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {

    /**
     * MP4 times count seconds from 1904-01-01 UTC, so adding this turns a Unix epoch second into
     * the value stored in the track header.
     */
    private static final long SECONDS_1904_TO_1970 = 2082844800L;

    /**
     * Formats in the JVM's default time zone, so the expected text matches whatever zone the
     * viewer's own formatting uses on the same machine.
     */
    private static String local(long epochSecond) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(epochSecond * 1000));
    }

    /**
     * Each call opens a fresh activity, so the dialog read is always the one raised by this click.
     */
    private static String info(String name) {
        PanoramaGLActivity viewer = TestMedia.open("CAM1", name).get();
        viewer.findViewById(R.id.img_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void infoShowsThePhotoExifAndTheVideoBoxes() throws Exception {
        TestMedia.jpeg(new File(TestMedia.album("CAM1"), "P1.jpg"), 64, 32, 0x2040C0, TestMedia.exif(6400, 3200, 100));
        String photo = info("P1.jpg");
        assertTrue(photo, photo.contains("Resolution: 6400x3200\n"));
        assertTrue(photo, photo.contains("ISOSpeedRatings: ISO-100\n"));

        long created = Instant.parse("2025-06-11T09:30:00Z").getEpochSecond();
        // Creation and modification become created and created + 84 seconds. A duration of 65000
        // ms is expected to show as "1m 5s", and the single stts delta of 40 against the timescale
        // of 1000 gives 1000 / 40 = 25 FPS.
        TestMedia.mp4(new File(TestMedia.album("CAM1"), "V1.mp4"), 1920, 960, 65000,
                created + SECONDS_1904_TO_1970, created + 84 + SECONDS_1904_TO_1970);
        String video = info("V1.mp4");
        assertTrue(video, video.contains("DateTimePhotography: \n    " + local(created) + "\nDateTimeModification: \n    "
                + local(created + 84) + "\nResolution: 1920x960\nDuration: 1m 5s\nFPS: 25\n"));

        // Only the creation time is given, so the modification time is 0. The expected text runs
        // straight from the photography time into Resolution, so a zero time leaves out its line.
        TestMedia.mp4(new File(TestMedia.album("CAM1"), "V2.mp4"), 1920, 960, 65000, 10 + SECONDS_1904_TO_1970);
        video = info("V2.mp4");
        assertTrue(video, video.contains("DateTimePhotography: \n    " + local(10) + "\nResolution"));

        // Past 2 GB (sparse here) the boxes are still read from the file's end.
        File big = TestMedia.mp4(new File(TestMedia.album("CAM1"), "V3.mp4"), 1920, 960, 65000);
        byte[] boxes = Files.readAllBytes(big.toPath());
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 3L << 30 is 3 GiB, so every offset of this second copy is beyond Integer.MAX_VALUE.
            // The first copy stays at offset 0, and the gap before the second copy is left
            // unwritten.
            out.seek(3L << 30);
            out.write(boxes);
        }
        video = info("V3.mp4");
        assertTrue(video, video.contains("Resolution: 1920x960\nDuration: 1m 5s\n"));
    }

    @Test
    public void exifInterfaceStandsInForTheRawParseAndNoFileSaysSo() throws Exception {
        TestMedia.jpeg(new File(TestMedia.album("CAM1"), "P2.jpg"), 64, 32, 0x2040C0);
        // With no APP1 segment, only the decoded pixel size is expected, and nothing else.
        assertEquals("Resolution: 64x32\n", info("P2.jpg"));
        // The segment also holds a shutter speed and a colour space, but only the ISO line is
        // expected after the resolution.
        TestMedia.jpeg(new File(TestMedia.album("CAM1"), "P4.jpg"), 64, 32, 0x2040C0, TestMedia.exifLittleEndian(100));
        assertEquals("Resolution: 64x32\nISOSpeedRatings: ISO-100\n", info("P4.jpg"));
        // P3.jpg is never written in this test, so the viewer is opened on a name that has no file
        // behind it.
        assertEquals("No choice any file.", info("P3.jpg"));
    }
}
