// Stand-in for the 360° rendering library (it can't be had). No GL drawing: it keeps the modes the
// app switches, runs the app's bitmap provider and surface callback, makes the interactive
// strategies and hands them drags, asks the app's projection factory for the projections it
// lacks and loads their objects, and shows the texture flat as the GL view's background.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;

import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.strategy.interactive.InteractiveModeManager;
import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.texture.MD360BitmapTexture;

public class MDVRLibrary {
    public static final int PROJECTION_MODE_SPHERE = 201;
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;
    public static boolean isCardBoardEnable = false;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    private final Activity mActivity;
    private final View mGLView;
    private final InteractiveModeManager mInteractiveModeManager = new InteractiveModeManager();
    private final IMDProjectionFactory mProjectionFactory;
    private final IBitmapProvider mBitmapProvider;
    private final MDPinchConfig mPinchConfig;
    private final boolean mPinchEnabled;
    private final RectF mTextureSize;
    private int mProjectionMode;
    private int mDisplayMode;
    private boolean mAntiDistortionEnabled;
    private AbsProjectionStrategy mProjectionStrategy;
    private MDAbsObject3D mObject3D;
    private volatile Bitmap mTexture;
    private float mPinchScale;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private MDVRLibrary(Builder builder, View glView) {
        mActivity = builder.activity;
        mGLView = glView;
        mProjectionFactory = builder.projectionFactory;
        mBitmapProvider = builder.bitmapProvider;
        mPinchConfig = builder.pinchConfig;
        mPinchEnabled = builder.pinchEnabled;
        mTextureSize = builder.textureSize;

        switchDisplayMode(mActivity, builder.displayMode);
        switchProjectionMode(mActivity, builder.projectionMode);
        switchInteractiveMode(mActivity, builder.interactiveMode);
        resetPinch();
        if (mGLView != null) {
            mGLView.setOnTouchListener(new TouchHandler());
        }

        // The real library asks for the bitmap and builds the video surface on its GL thread once
        // a GL context exists. This constructor does both at once. So the provider is called, and
        // onSurfaceReady has returned, before build() returns. The SurfaceTexture is made in
        // detached mode, with no GL texture behind it.
        if (mBitmapProvider != null) {
            notifyPlayerChanged();
        }
        if (builder.surfaceReadyCallback != null) {
            mSurfaceTexture = new SurfaceTexture(false);
            mSurface = new Surface(mSurfaceTexture);
            builder.surfaceReadyCallback.onSurfaceReady(mSurface);
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Asks the bitmap provider for the picture again, as the library does when the app says its
     * content changed.
     */
    public void notifyPlayerChanged() {
        if (mBitmapProvider == null) {
            return;
        }
        mBitmapProvider.onProvideBitmap(new MD360BitmapTexture.Callback() {
            @Override
            public void texture(final Bitmap bitmap) {
                mTexture = bitmap;
                if (mGLView != null) {
                    mGLView.post(new Runnable() {
                        @Override
                        public void run() {
                            mGLView.setBackground(bitmap == null ? null : new BitmapDrawable(mGLView.getResources(), bitmap));
                        }
                    });
                }
            }
        });
    }

    public void switchProjectionMode(Activity activity, int mode) {
        mProjectionMode = mode;
        // The sphere and the plane are the library's own; anything the factory makes is loaded.
        mProjectionStrategy = mProjectionFactory == null ? null : mProjectionFactory.createStrategy(mode);
        loadObject3D(activity);
    }

    public void switchDisplayMode(Activity activity, int mode) {
        mDisplayMode = mode;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        mInteractiveModeManager.switchMode(activity, mode);
    }

    public void setAntiDistortionEnabled(boolean enabled) {
        mAntiDistortionEnabled = enabled;
    }

    public void setPinchScale(float scale) {
        mPinchScale = Math.max(mPinchConfig.getMin(), Math.min(mPinchConfig.getMax(), scale));
    }

    public void resetPinch() {
        setPinchScale(mPinchConfig.getDefaultValue());
    }

    public void onTextureResize(float width, float height) {
        mTextureSize.set(0, 0, width, height);
        loadObject3D(mActivity);
    }

    public void onResume(Context context) {
        mInteractiveModeManager.onResume(context);
    }

    public void onPause(Context context) {
        mInteractiveModeManager.onPause(context);
    }

    public void onDestroy() {
        mInteractiveModeManager.turnOff(mActivity);
        if (mGLView != null) {
            mGLView.setOnTouchListener(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurfaceTexture.release();
            mSurface = null;
        }
    }

    private void loadObject3D(Context context) {
        mObject3D = mProjectionStrategy == null ? null : mProjectionStrategy.createObject3D(new RectF(mTextureSize));
        if (mObject3D != null) {
            mObject3D.loadObj(context);
        }
    }

    public int getProjectionMode() {
        return mProjectionMode;
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public boolean isAntiDistortionEnabled() {
        return mAntiDistortionEnabled;
    }

    public float getPinchScale() {
        return mPinchScale;
    }

    public MDAbsObject3D getObject3D() {
        return mObject3D;
    }

    public Bitmap getTexture() {
        return mTexture;
    }

    public InteractiveModeManager getInteractiveModeManager() {
        return mInteractiveModeManager;
    }

    /**
     * One finger drags, handed on as the distance moved since the last event; two fingers pinch
     * when pinching is enabled.
     */
    private class TouchHandler implements View.OnTouchListener {
        private final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(mActivity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setPinchScale(mPinchScale * detector.getScaleFactor());
                        return true;
                    }
                });
        private float mLastX, mLastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mPinchEnabled) {
                mScaleDetector.onTouchEvent(event);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                mInteractiveModeManager.handleDrag((int) (mLastX - event.getX()), (int) (mLastY - event.getY()));
            }
            mLastX = event.getX();
            mLastY = event.getY();
            return true;
        }
    }

    public static class Builder {
        private final Activity activity;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int projectionMode = PROJECTION_MODE_SPHERE;
        private int interactiveMode = 2;
        private RectF textureSize = new RectF(0, 0, 1024, 512);
        private IBitmapProvider bitmapProvider;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private MDPinchConfig pinchConfig = new MDPinchConfig();
        private boolean pinchEnabled;
        private IMDProjectionFactory projectionFactory;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder projectionMode(int projectionMode) {
            this.projectionMode = projectionMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder setTextureSize(int width, int height) {
            this.textureSize = new RectF(0, 0, width, height);
            return this;
        }

        public Builder asBitmap(IBitmapProvider bitmapProvider) {
            this.bitmapProvider = bitmapProvider;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback surfaceReadyCallback) {
            this.surfaceReadyCallback = surfaceReadyCallback;
            return this;
        }

        public Builder pinchConfig(MDPinchConfig pinchConfig) {
            this.pinchConfig = pinchConfig;
            return this;
        }

        public Builder pinchEnabled(boolean pinchEnabled) {
            this.pinchEnabled = pinchEnabled;
            return this;
        }

        public Builder projectionFactory(IMDProjectionFactory projectionFactory) {
            this.projectionFactory = projectionFactory;
            return this;
        }

        /**
         * Which screen the library serves (the viewer passes 1); the stand-in serves each alike.
         */
        public Builder setWhichActivity(int whichActivity) {
            return this;
        }

        public MDVRLibrary build(int glViewId) {
            return new MDVRLibrary(this, activity.findViewById(glViewId));
        }
    }
}
