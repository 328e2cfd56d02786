// Stand-in for the 360° rendering library (it can't be had): makes the strategy of each
// interactive mode (3 motion with touch, 6 the app's TouchContinueStrategy, 7 the app's
// TouchInertiaStrategy, any other touch only) and hands it drags and the activity's lifecycle.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;

public class InteractiveModeManager {

    /**
     * The view direction the strategies turn, in degrees: yaw and pitch from drags, the motion
     * angles from the phone's rotation.
     */
    public static class Params {
        public volatile float yaw;
        public volatile float pitch;
        public volatile float motionYaw;
        public volatile float motionPitch;
    }

    private final Params mParams = new Params();
    private TouchStrategy mStrategy;

    public void switchMode(Activity activity, int mode) {
        if (mStrategy != null) {
            mStrategy.turnOffInGL(activity);
        }
        switch (mode) {
            case 3:
                mStrategy = new MotionWithTouchStrategy(mParams);
                break;
            case 6:
                mStrategy = new TouchContinueStrategy(mParams);
                break;
            case 7:
                mStrategy = new TouchInertiaStrategy(mParams);
                break;
            default:
                mStrategy = new TouchStrategy(mParams);
                break;
        }
        mStrategy.turnOnInGL(activity);
    }

    public void turnOff(Activity activity) {
        if (mStrategy != null) {
            mStrategy.turnOffInGL(activity);
            mStrategy = null;
        }
    }

    public boolean handleDrag(int distanceX, int distanceY) {
        return mStrategy != null && mStrategy.handleDrag(distanceX, distanceY);
    }

    public void onResume(Context context) {
        if (mStrategy != null) {
            mStrategy.onResume(context);
        }
    }

    public void onPause(Context context) {
        if (mStrategy != null) {
            mStrategy.onPause(context);
        }
    }

    public TouchStrategy getStrategy() {
        return mStrategy;
    }

    public Params getParams() {
        return mParams;
    }
}
