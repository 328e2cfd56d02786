/*
 * Keeps a horizontal drag going after input stops: each drag starts a background thread if there
 * is none, and the thread re-applies the last horizontal distance about every 33 ms. Pausing stops
 * the repeats and clears the distances, and turning the mode off also interrupts the thread and
 * drops it, so the next drag starts a new one. The loop and the synchronized methods lock the same
 * strategy object, so a repeat never interleaves with a drag or with turn-off.
 */
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

public class TouchContinueStrategy extends TouchStrategy {


    private static final String TAG = "TouchContinueStrategy";
    private Continuethread loopthread;

    public TouchContinueStrategy(InteractiveModeManager.Params params) {
        super(params);
    }

    @Override
    public synchronized void turnOffInGL(Activity activity) {
        super.turnOffInGL(activity);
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
    }

    @Override
    public void onResume(Context context) {
        if(loopthread!=null)
            loopthread.onResume();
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
    }

    @Override
    public synchronized boolean handleDrag(int distanceX, int distanceY) {
        // The thread calls this same method on every tick; the lock is reentrant and the tick
        // writes its own distance back, so the repeated drag stays constant.
        boolean returnHandleDragValue = super.handleDrag(distanceX,distanceY);
        if(loopthread==null) {
            loopthread = new Continuethread();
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
        // Only the horizontal distance is handed over; distanceY stays 0, so the repeat moves
        // along X alone.
        loopthread.distanceX = distanceX;
        loopthread.onResume();
        return returnHandleDragValue;
    }

    private class Continuethread extends Thread{
        private int distanceX = 0;
        private int distanceY = 0;
        private TouchStrategy stratege;
        /**
         * volatile because the strategy's methods write it while the loop thread reads it.
         */
        private volatile boolean running = true;



        public void run() {
            // Pausing only stops the handleDrag calls, and the thread keeps waking every 33 ms;
            // turnOffInGL interrupts it, which ends the loop.
            while (!isInterrupted()) {
                synchronized (stratege) {
                    if (running) {
                        stratege.handleDrag(distanceX, distanceY);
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
