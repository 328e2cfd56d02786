/*
 * Checks that the file-type parser sorts camera downloads by the content of each file rather than
 * by its name. The tests write real JPEGs and MP4s into an album folder and hand the parser a list
 * of names. They expect the file type, the projection and the video frame size to follow each
 * file's pixel size, and they expect missing and non-media entries to be dropped. A second test
 * gives the parser a folder path directly and reads the viewer's static isCorrectFName flag after
 * each call.
 */
package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.velrotix.us360filetypeparser.us360FileTypeParser;
import com.velrotix.us360filetypeparser.us360FileTypeParser.FileType;
import com.velrotix.us360filetypeparser.us360FileTypeParser.ProjectionType;
import com.velrotix.us360filetypeparser.us360FileTypeParser.us360File;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileTypeParserTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own parser built from
     * Robolectric's application.
     */
    private final us360FileTypeParser parser = new us360FileTypeParser(RuntimeEnvironment.getApplication());

    /**
     * Parse and ParseOuterPath are handed a Vector here, so the varargs are wrapped in one that
     * keeps the given order.
     */
    private static Vector<String> names(String... names) {
        return new Vector<String>(Arrays.asList(names));
    }

    @Test
    public void typeAndProjectionComeFromTheFileItself() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/CAM1");
        // At height 32 the widths 64, 66 and 62 give ratios of 2.0, about 2.06 and about 1.94. The
        // asserts below expect these to be read as sphere, cylinder and plane, so only exactly 2:1
        // counts as spherical.
        TestMedia.jpeg(new File(dir, "P1.jpg"), 64, 32, 0x3366CC);
        TestMedia.jpeg(new File(dir, "P2.jpg"), 66, 32, 0x3366CC);
        TestMedia.jpeg(new File(dir, "P3.jpg"), 62, 32, 0x3366CC);
        TestMedia.mp4(new File(dir, "V1.mp4"), 1920, 480, 3000);
        // Width 0 makes TestMedia leave out the track header, so this video has no frame size to
        // read.
        TestMedia.mp4(new File(dir, "V2.mp4"), 0, 0, 3000);
        // The empty .txt file exists on disk, while P5.jpg is named but never written. The size
        // check below expects 5 of the 7 names, so both of these are dropped.
        new File(dir, "P4.txt").createNewFile();

        Vector<us360File> files = parser.Parse("CAM1", names("P1.jpg", "P2.jpg", "P3.jpg", "V1.mp4", "V2.mp4", "P4.txt", "P5.jpg"));

        assertEquals(5, files.size());
        // The full name is the album directory joined with the file name, the same path the test
        // built when writing the file.
        assertEquals(new File(dir, "P1.jpg").getPath(), files.get(0).getFullFileName());
        assertEquals(ProjectionType.SPHERICAL, files.get(0).projectionTypeIs());
        assertEquals(ProjectionType.CYLINDER, files.get(1).projectionTypeIs());
        assertEquals(ProjectionType.PLANE, files.get(2).projectionTypeIs());
        assertEquals(FileType.PHOTO, files.get(2).fileTypeIs());
        assertEquals(FileType.VIDEO, files.get(3).fileTypeIs());
        assertEquals(ProjectionType.CYLINDER, files.get(3).projectionTypeIs());
        assertEquals(1920, files.get(3).projectionTypeWithResolutionIs().ImageWidth);
        assertEquals(480, files.get(3).projectionTypeWithResolutionIs().ImageHeight);
        assertEquals(0, files.get(4).projectionTypeWithResolutionIs().ImageWidth);
        assertEquals(ProjectionType.PLANE, files.get(4).projectionTypeIs());
    }

    @Test
    public void onlyCameraNamesAreCorrect() throws Exception {
        // These files sit in the cache directory, outside the camera album, so ParseOuterPath is
        // given the whole directory path.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "outer");
        TestMedia.jpeg(new File(dir, "P1.jpg"), 64, 32, 0x3366CC);
        TestMedia.jpeg(new File(dir, "V1.jpg"), 64, 32, 0x3366CC);
        TestMedia.mp4(new File(dir, "V2.mp4"), 640, 320, 3000);
        TestMedia.mp4(new File(dir, "P2.mp4"), 640, 320, 3000);

        // The static flag is overwritten on every call, so each assert reads only the call just
        // before it. A V-named JPEG fails, and P with .jpg plus V with .mp4 passes. One P-named
        // .mp4 fails the whole list, even when a good name comes first.
        parser.ParseOuterPath(dir.getPath(), names("V1.jpg"));
        assertFalse(PanoramaGLActivity.isCorrectFName);
        parser.ParseOuterPath(dir.getPath(), names("P1.jpg", "V2.mp4"));
        assertTrue(PanoramaGLActivity.isCorrectFName);
        parser.ParseOuterPath(dir.getPath(), names("V2.mp4", "P2.mp4"));
        assertFalse(PanoramaGLActivity.isCorrectFName);
    }
}
