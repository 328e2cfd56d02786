package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.asha.vrlib.MDVRLibrary;
import com.velrolia.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J17: photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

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
        assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, show("P2.jpg", 96, 32).getProjectionMode());

        TestMedia.jpeg(new File(TestMedia.album("CAM1"), "P3.jpg"), 40, 30, 0xCC2020);
        PanoramaGLActivity plane = TestMedia.open("CAM1", "P3.jpg").get();
        assertEquals(209, plane.getVRLibrary().getProjectionMode());
        assertEquals(View.GONE, plane.findViewById(R.id.btn_playmode).getVisibility());
        assertEquals(View.GONE, plane.findViewById(R.id.playercontroller).getVisibility());
    }

    @Test
    public void photoPastTheTextureLimitIsScaledDown() throws Exception {
        int limit = SystemCapability.getMaxTextureSize();
        Bitmap texture = show("P4.jpg", limit + 52, (limit + 52) / 2).getTexture();
        assertEquals(limit, texture.getWidth());
        assertEquals(limit / 2, texture.getHeight());
    }

    @Test
    public void croppedPhotoIsPaddedOntoBlack() throws Exception {
        Bitmap texture = show("P5.jpg", 400, 100, TestMedia.xmpCrop(800, 400, 800, 200, 100)).getTexture();
        assertEquals(400, texture.getWidth());
        assertEquals(200, texture.getHeight());
        assertEquals(Color.BLACK, texture.getPixel(10, 40));
        assertTrue(Color.red(texture.getPixel(10, 100)) > 150);
        assertEquals(Color.BLACK, texture.getPixel(10, 160));
    }
}
