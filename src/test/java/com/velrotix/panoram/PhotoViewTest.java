/*
 * Opens generated JPEGs in the viewer and reads back the rendering library's projection mode and
 * the bitmap it was handed as a texture. The tests cover the sphere versus plane choice, the black
 * fallback for bytes that won't decode, scaling down past the device's texture limit, and padding
 * a GPano-cropped panorama into its full frame. Native graphics mode gives the bitmaps real
 * pixels, so their colours can be checked.
 */
package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.asha.vrlib.MDVRLibrary;
import com.velrolia.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

    /**
     * Tears the activity down before returning, so each call starts from a new viewer. The library
     * object keeps the mode and texture it was given and can still be queried.
     */
    private static MDVRLibrary show(String name, int width, int height, byte[]... app1) throws Exception {
        TestMedia.jpeg(new File(TestMedia.album("CAM1"), name), width, height, 0xCC2020, app1);
        ActivityController<PanoramaGLActivity> viewer = TestMedia.open("CAM1", name);
        MDVRLibrary library = viewer.get().getVRLibrary();
        viewer.pause().stop().destroy();
        return library;
    }

    @Test
    public void eachPhotoOpensWithItsProjection() throws Exception {
        MDVRLibrary sphere = show("P1.jpg", 64, 32);
        assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, sphere.getProjectionMode());
        assertEquals(64, sphere.getTexture().getWidth());
        // A 3:1 photo (96x32) is also expected to open on the sphere.
        assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, show("P2.jpg", 96, 32).getProjectionMode());

        TestMedia.jpeg(new File(TestMedia.album("CAM1"), "P3.jpg"), 40, 30, 0xCC2020);
        PanoramaGLActivity plane = TestMedia.open("CAM1", "P3.jpg").get();
        // A 4:3 photo is expected to open with mode 209 rather than the sphere, and with the
        // play-mode button and the player controls hidden.
        assertEquals(209, plane.getVRLibrary().getProjectionMode());
        assertEquals(View.GONE, plane.findViewById(R.id.btn_playmode).getVisibility());
        assertEquals(View.GONE, plane.findViewById(R.id.playercontroller).getVisibility());
    }

    @Test
    public void undecodablePhotoShowsBlack() throws Exception {
        File file = new File(TestMedia.album("CAM1"), "P7.jpg");
        file.getParentFile().mkdirs();
        // Plain ASCII text with a .jpg name, so decoding fails and the texture is expected to be
        // solid black.
        Files.write(file.toPath(), "not a picture".getBytes(StandardCharsets.US_ASCII));
        ActivityController<PanoramaGLActivity> viewer = TestMedia.open("CAM1", "P7.jpg");
        assertEquals(Color.BLACK, viewer.get().getVRLibrary().getTexture().getPixel(0, 0));
        viewer.pause().stop().destroy();
    }

    @Test
    public void photoPastTheTextureLimitIsScaledDown() throws Exception {
        int limit = SystemCapability.getMaxTextureSize();
        // The photo is 52 pixels past the limit at 2:1. For a limit of 2048 that is 2100x1050,
        // expected to come back as 2048x1024 with the aspect kept.
        Bitmap texture = show("P4.jpg", limit + 52, (limit + 52) / 2).getTexture();
        assertEquals(limit, texture.getWidth());
        assertEquals(limit / 2, texture.getHeight());
    }

    @Test
    public void croppedPhotoIsPaddedOntoBlackAtTheTextureScale() throws Exception {
        // A 1000x250 crop placed at top 125 in a 1000x500 panorama. Rows 0 to 124 are padding, 125
        // to 374 the photo and 375 to 499 padding again, which the checks at rows 120, 130 and 380
        // probe. Red is tested only as above 150 because JPEG coding shifts the 0xCC channel.
        Bitmap texture = show("P5.jpg", 1000, 250, TestMedia.xmpCrop(1000, 500, 1000, 250, 125)).getTexture();
        assertEquals(1000, texture.getWidth());
        assertEquals(500, texture.getHeight());
        assertEquals(Color.BLACK, texture.getPixel(10, 120));
        assertTrue(Color.red(texture.getPixel(10, 130)) > 150);
        assertEquals(Color.BLACK, texture.getPixel(10, 380));

        // Past the limit (3840x960 of 3840x1920, top 480, for 2048) the crop is first scaled down.
        int limit = SystemCapability.getMaxTextureSize();
        // Scaling by limit / width = 8/15 maps the crop's top at width/8 to limit/8 and its bottom
        // at 3*width/8 to 3*limit/8. The checks sit 4 rows either side of each edge.
        int width = limit * 15 / 8;
        texture = show("P6.jpg", width, width / 4, TestMedia.xmpCrop(width, width / 2, width, width / 4, width / 8)).getTexture();
        assertEquals(limit, texture.getWidth());
        assertEquals(limit / 2, texture.getHeight());
        assertEquals(Color.BLACK, texture.getPixel(10, limit / 8 - 4));
        assertTrue(Color.red(texture.getPixel(10, limit / 8 + 4)) > 150);
        assertEquals(Color.BLACK, texture.getPixel(10, limit * 3 / 8 + 4));
    }
}
