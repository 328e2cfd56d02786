/*
 * A SurfaceView that registers for its own holder callbacks and exposes the current Surface
 * through the public mSurface field, which is null until the first surfaceChanged call.
 */
package com.velrolia;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceView2 extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceView mSurfaceView;
	public Surface mSurface = null;
	private static final boolean DEBUG = true;
	private static final String TAG = "SurfaceView2";
	protected Context context;


	public SurfaceView2(Context context)
	{
		super(context);
		this.context = context;
		if (DEBUG) Log.d(TAG, "constructed 1");
		setFocusable(true);

		mSurfaceView = this;
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

	}

	public SurfaceView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		if (DEBUG) Log.d(TAG, "constructed 2");
		setFocusable(true);

		// The XML constructor looks the view up by its own id, so the layout must give it
		// multiSurfaceView2; it then makes the surface translucent and uses setZOrderMediaOverlay
		// so it is drawn above another SurfaceView in the same window.
		mSurfaceView = (SurfaceView) findViewById(R.id.multiSurfaceView2);
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mSurfaceView.setZOrderMediaOverlay(true);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (DEBUG) Log.d(TAG, "surfaceCreated:");

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (DEBUG) Log.d(TAG, "surfaceChanged: W = " + width + ""+ height);
		// Refreshed on each size or format change, so mSurface holds the holder's latest Surface.
		mSurface = holder.getSurface();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (DEBUG) Log.d(TAG, "surfaceDestroyed");
	}
}
