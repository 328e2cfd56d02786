// Stand-in for the 360° rendering library (it can't be had): the touch interactive mode and the
// base of the other modes. A drag turns the view, 0.2 degree a pixel, with the pitch held within
// +-90 degrees.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;

public class TouchStrategy {
    private static final float DEGREES_PER_PIXEL = 0.2f;
    protected final InteractiveModeManager.Params params;

    public TouchStrategy(InteractiveModeManager.Params params) {
        this.params = params;
    }

    public void turnOnInGL(Activity activity) {
    }

    public void turnOffInGL(Activity activity) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public boolean handleDrag(int distanceX, int distanceY) {
        params.yaw += distanceX * DEGREES_PER_PIXEL;
        params.pitch = Math.max(-90f, Math.min(90f, params.pitch + distanceY * DEGREES_PER_PIXEL));
        return true;
    }
}
