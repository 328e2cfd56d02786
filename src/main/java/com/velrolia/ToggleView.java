/*
 * Draws a vertical on/off switch from two bitmaps and lets the user drag the slider by touch. The
 * view is exactly the size of the background bitmap; on release the slider settles on in the lower
 * half and off in the upper half. A registered OnToggleStateChangeListener hears only changes made
 * by touch, not those made through setToggleState.
 */
package com.velrolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleView extends View
{
	private boolean isSliding = false;
	private Bitmap switch_background;// weetch background
	private Bitmap slide_button_background;// slider background
	private int downY; // the origin point of y
	public OnToggleStateChangeListener mToggleStateChangeListener;// listen current on/off switch
	private boolean toggleCurrentState = false;// current on/off switch definition,
										// default is off

	public ToggleView(Context context) {
		super(context);
		setToggleBackground(0);
		setToggleSlidBackGround();
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String namespace = "http://schemas.android.com/apk/lib/com.example.toggleview";
		// Only this constructor reads an initial state, from a custom toggleState boolean
		// attribute that defaults to false.
		toggleCurrentState = attrs.getAttributeBooleanValue(namespace, "toggleState", false);
		setToggleBackground(0);
		setToggleSlidBackGround();
	}

	public ToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setToggleBackground(0);
		setToggleSlidBackGround();
	}

	/**
	 * for setup switch background
	 */
	public void setToggleBackground(int choice)
	{

		// 0 is the off picture, 1 the on picture and 2 the picture shown while dragging; any other
		// value keeps the current bitmap. No redraw is requested here; onTouchEvent invalidates
		// after calling it.
		switch(choice)
		{
			case 0:
				switch_background = BitmapFactory.decodeResource(	getResources(), R.drawable.switch_background_snap);
				break;
			case 1:
				switch_background = BitmapFactory.decodeResource(	getResources(), R.drawable.switch_background_rec);
				break;
			case 2:
				switch_background = BitmapFactory.decodeResource(	getResources(), R.drawable.switch_background);
				break;
			default:
		}

	}
	/**
	 * for set slide bg
	 */
	public void setToggleSlidBackGround() {

		slide_button_background = BitmapFactory.decodeResource(getResources(),R.drawable.slide_button_background);
		invalidate();

	}

	/**
	 * get background size
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so layout parameters cannot resize the switch.
		setMeasuredDimension(switch_background.getWidth(),switch_background.getHeight());
	}

	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(switch_background, 0, 0, null);

		if (isSliding)
		{
			// Centers the slider on the finger and clamps its top to between 20 and background
			// height minus slider height, then draws 10 pixels higher. With a 200-pixel background
			// and 60-pixel slider, a touch at y=30 gives top 0, clamped to 20, drawn at 10.
			int top = downY - slide_button_background.getHeight() / 2;
			int bottomAlgin = switch_background.getHeight() - slide_button_background.getHeight();

			if (top < 20)
				top = 20;
			else if (top > bottomAlgin)
				top = bottomAlgin;
			canvas.drawBitmap(slide_button_background, 0, top - 10, null);
		}
		 else
		{

			if (toggleCurrentState)
			{
				int top = switch_background.getHeight() - slide_button_background.getHeight();
				canvas.drawBitmap(slide_button_background, 0, top - 10, null);

			}
			else
			{
				canvas.drawBitmap(slide_button_background, 0, 20, null);
			}
		}
		super.onDraw(canvas);
	}


	/**
	 * get action
	 */
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				isSliding = true;
				setToggleBackground(2);
				downY = (int) event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				downY = (int) event.getY();
				break;

			case MotionEvent.ACTION_UP:
				downY = (int) event.getY();
				isSliding = false;
				// A release below half the height means on: with a 200-pixel background, y=120
				// gives true.
				boolean state = (downY > switch_background.getHeight() / 2) ? true : false;// current  state
				// Only a changed state reaches the listener; an unchanged release swaps the
				// dragging picture back to the on or off one.
				if (toggleCurrentState != state) {// compare current and history records, is changing?
					toggleCurrentState = state;
					if (mToggleStateChangeListener != null) {
						mToggleStateChangeListener.onToggleState(toggleCurrentState);
					}
				}
				else {
					//else, recover old
					if (toggleCurrentState)
					 {
					 		setToggleBackground(1);// on
					 }
					else
					{
						setToggleBackground(0);// off
					}
				}
				break;

		}
		invalidate();
		return true;
	}

	/**
	 * current on/off switch state
	 */
	public void setToggleState(boolean b)
	{
		toggleCurrentState = b;
		invalidate();
	}

	/**
	 * listen current on/off switch
	 */
	public void setOnToggleStateLinstener(OnToggleStateChangeListener listener)
	{
		mToggleStateChangeListener = listener;
	}

	/**
	 * customize listener
	 *
	 */
	public interface OnToggleStateChangeListener {
		void onToggleState(boolean state);
	}

}
