package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

/**
 * After a drag, a background thread keeps applying it with decaying strength every 33 ms until
 * both distances reach 0.
 */
public class TouchInertiaStrategy extends TouchStrategy {


    private static final String TAG = "TouchInertiaStrategy";
    private Inertiathread loopthread;
    public TouchInertiaStrategy(InteractiveModeManager.Params params)
    {
        super(params);
        loopthread = null;
    }

    @Override
    public synchronized void turnOffInGL(Activity activity) {
        if(loopthread!=null){
            try {
                loopthread.onPause();
                loopthread.interrupt();
                loopthread.distanceX = 0;
                loopthread.distanceY = 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loopthread = null;
        }
        super.turnOffInGL(activity);
    }

    @Override
    public void onResume(Context context) {
        if(loopthread!=null)
            loopthread.onResume();
        super.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        if (loopthread!=null){
            try {
                loopthread.onPause();
                loopthread.distanceX =0;
                loopthread.distanceY =0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onPause(context);
    }

    @Override
    public synchronized boolean handleDrag(int distanceX, int distanceY) {
        boolean returnHandleDragValue = super.handleDrag(distanceX,distanceY);
        if(loopthread==null) {
            loopthread = new Inertiathread();
            loopthread.stratege = this;
            loopthread.distanceX =0;
            loopthread.distanceY =0;
            loopthread.start();
        }
        try {
            loopthread.onPause();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loopthread.distanceX = distanceX;
        // Both axes are stored, so inertia follows diagonal drags.
        loopthread.distanceY = distanceY;
        loopthread.onResume();
        return returnHandleDragValue;
    }


    private class Inertiathread extends Thread{
        private int distanceX = 0;
        private int distanceY = 0;
        private TouchStrategy stratege;

        private volatile boolean running = true;

        public void run() {
            // turnOffInGL interrupts the thread, which ends the loop.
            while (!isInterrupted()) {
                // Under the strategy's lock, so that a drag handed in meanwhile is not
                // overwritten by the decayed old distances.
                synchronized (stratege) {
                    if(running) {
                        // stratege is this strategy, so this runs the override above, which
                        // stores the current distances again before they decay.
                        stratege.handleDrag(distanceX, distanceY);
                        // Decay the drag until it stops
                        distanceX = (int) ((float) distanceX * 0.95);
                        distanceY = (int) ((float) distanceY * 0.95);
                        // The int cast truncates toward zero, so any value under 20 drops by
                        // exactly 1 per tick: 10 reaches 0 after 10 ticks, about a third of a
                        // second. The thread itself keeps running until the mode is turned off.
                        if(distanceX==0&&distanceY==0) {
                            running = false;
                        }
                    }
                }
                SystemClock.sleep(33);
            }
        }

        public void onResume() {
            running = true;

        }
        public void onPause() throws InterruptedException {
            running = false;
        }
    }
}
