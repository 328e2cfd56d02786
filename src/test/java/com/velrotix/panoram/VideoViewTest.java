/*
 * Plays a generated MP4 in the viewer on Robolectric's paused main looper, moving playback on by
 * advancing virtual time. The tests check the time labels, the stop/play toggle, seeking, and that
 * position polling stops after destroy. They also check that a video too wide for the texture
 * limit, or one with no track header, shows a toast and falls back to a black plane with the
 * controls hidden.
 */
package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.asha.vrlib.MDVRLibrary;
import com.velrolia.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoViewTest {

    private static String text(PanoramaGLActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /**
     * idleFor moves the virtual clock on and runs every main-looper task due within that span. The
     * polling and the shadow media player's position both follow it.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void videoPlaysStopsAndSeeks() throws Exception {
        TestMedia.mp4(new File(TestMedia.album("CAM1"), "V1.mp4"), 1920, 960, 65000);
        ActivityController<PanoramaGLActivity> controller = TestMedia.open("CAM1", "V1.mp4");
        PanoramaGLActivity viewer = controller.get();
        play(2000);
        // 65000 ms is shown as 01:05, and 2000 ms of playback as 00:02.
        assertEquals("01:05", text(viewer, R.id.txt_totalTime));
        assertEquals("00:02", text(viewer, R.id.txt_persentTime));

        Button stop = viewer.findViewById(R.id.btn_stop);
        stop.performClick();
        assertEquals("Play", stop.getText().toString());
        // While stopped, 3 s of virtual time must not move the position label.
        play(3000);
        assertEquals("00:02", text(viewer, R.id.txt_persentTime));
        stop.performClick();
        assertEquals("Stop", stop.getText().toString());

        SeekBar seekBar = viewer.findViewById(R.id.skb_time);
        assertTrue(seekBar.isEnabled());
        // The seek bar's range equals the duration in milliseconds.
        assertEquals(65000, seekBar.getMax());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress, in the order a finger drag would
        // produce.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(40000);
        listener.onStopTrackingTouch(seekBar);
        play(1500);
        // 40000 ms plus 1500 ms of play is 41.5 s, which is expected to show as 00:41.
        assertEquals("00:41", text(viewer, R.id.txt_persentTime));

        // Once destroyed, the position polling is no longer scheduled.
        controller.pause().stop().destroy();
        // mHandler is private, so reflection reads it. hasMessagesOrCallbacks reports anything
        // still queued on that handler.
        Field handler = PanoramaGLActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(viewer)).hasMessagesOrCallbacks());
    }

    @Test
    public void oversizedAndUnreadableVideosFallBackToTheBlackPlane() throws Exception {
        // Twice the texture limit in width, and it is expected to be refused with the first toast.
        TestMedia.mp4(new File(TestMedia.album("CAM1"), "V2.mp4"), SystemCapability.getMaxTextureSize() * 2, 1024, 5000);
        // Width 0 means the MP4 has no track header, so there is no frame size, and the second
        // toast is expected.
        TestMedia.mp4(new File(TestMedia.album("CAM1"), "V3.mp4"), 0, 0, 5000);
        // The toasts are compared exactly, so each expected text includes its trailing space.
        String[][] cases = {{"V2.mp4", "Resolution is heigher than system's limitation "}, {"V3.mp4", "Decode file error "}};
        for (String[] c : cases) {
            PanoramaGLActivity viewer = TestMedia.open("CAM1", c[0]).get();
            MDVRLibrary library = viewer.getVRLibrary();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // Both cases are expected to land on mode 209, the same mode the 4:3 photo gets, with
            // a black texture.
            assertEquals(209, library.getProjectionMode());
            assertEquals(Color.BLACK, library.getTexture().getPixel(0, 0));
            assertEquals(View.GONE, viewer.findViewById(R.id.playercontroller).getVisibility());
        }
    }
}
