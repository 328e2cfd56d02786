/*
 * Opens a 4:1 video and clicks the play-mode and cardboard-mode buttons. After each click it reads
 * back the library's interactive strategy, projection mode, pinch scale, display mode and 3D
 * object. It also sends a drag through the GL view and expects the yaw to keep growing afterwards,
 * then expects that thread to end once the mode changes. Strategy threads loop on
 * SystemClock.sleep, so the shadow makes them really sleep, and endStrategyThreads interrupts and
 * joins them so none outlives its test.
 */
package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.objects.MDSphereParcel3D;
import com.asha.vrlib.strategy.interactive.InteractiveModeManager;
import com.asha.vrlib.strategy.interactive.MotionWithTouchStrategy;
import com.asha.vrlib.strategy.interactive.TouchContinueStrategy;
import com.asha.vrlib.strategy.interactive.TouchInertiaStrategy;
import com.velrolia.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** Play modes and view modes, on a cylinder video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewModesTest.SleepingSystemClock.class)
public class ViewModesTest {

    /**
     * On a phone SystemClock.sleep sleeps; the strategies' threads loop on it for good, so here it
     * sleeps too instead of only moving the clock, and keeps an interrupt, as on a phone.
     */
    @Implements(SystemClock.class)
    public static class SleepingSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Putting the interrupt flag back lets the strategy loop that called sleep see it
                // and end. Swallowing it would leave the thread running after endStrategyThreads.
                Thread.currentThread().interrupt();
            }
        }
    }

    @After
    public void endStrategyThreads() throws InterruptedException {
        // Only threads whose own class lives under com.asha.vrlib are matched. Each gets up to 1 s
        // to finish after the interrupt.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.asha.vrlib.")) {
                thread.interrupt();
                thread.join(1000);
            }
        }
    }

    @Test
    public void modesSwitchAndDragsReachTheStrategy() throws Exception {
        TestMedia.mp4(new File(TestMedia.album("CAM1"), "V1.mp4"), 1920, 480, 5000);
        PanoramaGLActivity viewer = TestMedia.open("CAM1", "V1.mp4").get();
        MDVRLibrary library = viewer.getVRLibrary();
        // 1920x480 is the size FileTypeParserTest expects to parse as a cylinder, and here it
        // opens with projection mode 215.
        assertEquals(215, library.getProjectionMode());
        assertTrue(library.getObject3D() instanceof MDSphereParcel3D);
        // Indices are only present if loadObj ran on the object the projection factory made.
        assertTrue(library.getObject3D().getNumIndices() > 0);

        viewer.findViewById(R.id.btn_playmode2).performClick();
        assertTrue(library.getInteractiveModeManager().getStrategy() instanceof TouchContinueStrategy);
        viewer.findViewById(R.id.btn_playmode3).performClick();
        assertTrue(library.getInteractiveModeManager().getStrategy() instanceof MotionWithTouchStrategy);
        viewer.findViewById(R.id.btn_playmode1).performClick();
        assertTrue(library.getInteractiveModeManager().getStrategy() instanceof TouchInertiaStrategy);

        View glView = viewer.findViewById(R.id.gl_view);
        InteractiveModeManager.Params view = library.getInteractiveModeManager().getParams();
        // The drag goes from x 200 to x 150. The touch handler passes 200 - 150 = 50 as the
        // horizontal distance, and the yaw is expected to turn positive.
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
        float dragged = view.yaw;
        // Sleeps in real time, because the inertia thread runs on real sleeps and should add more
        // yaw in the meantime.
        Thread.sleep(300);
        assertTrue(dragged > 0 && view.yaw > dragged);
        // When several library threads are running, the last one the map yields is kept.
        Thread inertia = null;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().startsWith("com.asha.vrlib."))
                inertia = thread;

        viewer.findViewById(R.id.btn_cardboardmode1).performClick();
        assertEquals(209, library.getProjectionMode());
        viewer.findViewById(R.id.btn_cardboardmode2).performClick();
        // Mode 216 is expected with the pinch scale set to 3.0 and the same object type. Mode 3
        // then returns to 215 with the pinch scale back at 1.0.
        assertEquals(216, library.getProjectionMode());
        assertEquals(3.0f, library.getPinchScale(), 0f);
        assertTrue(library.getObject3D() instanceof MDSphereParcel3D);
        viewer.findViewById(R.id.btn_cardboardmode3).performClick();
        assertEquals(215, library.getProjectionMode());
        assertEquals(1.0f, library.getPinchScale(), 0f);

        // Glass display mode is expected, with anti-distortion on and motion-with-touch control,
        // while the projection stays at 215.
        viewer.findViewById(R.id.btn_cardboardmode4).performClick();
        assertEquals(215, library.getProjectionMode());
        assertEquals(MDVRLibrary.DISPLAY_MODE_GLASS, library.getDisplayMode());
        assertTrue(library.isAntiDistortionEnabled());
        assertTrue(library.getInteractiveModeManager().getStrategy() instanceof MotionWithTouchStrategy);
        // The thread kept from the drag is given up to 1 s to stop once its mode is switched away.
        inertia.join(1000);
        assertFalse(inertia.isAlive());		// ended with its mode
        assertEquals(View.GONE, viewer.findViewById(R.id.playercontroller).getVisibility());
    }
}
