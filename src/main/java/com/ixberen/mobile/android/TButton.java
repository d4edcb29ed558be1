/*
 * Image button that swaps between two circular backgrounds: the "on" one while focused or pressed,
 * and the "off" one, made semi-transparent in init, otherwise.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class TButton extends ImageButton {

	/**
	 * Field initializers run after the superclass constructor and before init, so both drawables
	 * exist when init uses them.
	 */
	private Drawable bgOn = Shapes.getCircleButtonBackOn(getResources());
	private Drawable bgOff = Shapes.getCircleButtonBack(getResources());

	public TButton(Context context) {
		super(context);
		init();
	}

	public TButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		// Alpha 120 out of 255 leaves the idle background about half opaque.
		bgOff.setAlpha(120);
		setBackgroundDrawable(bgOff);
		setFocusable(true);
		setPadding(2, 2, 2, 2);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			setBackgroundDrawable(bgOn);
		} else {
			setBackgroundDrawable(bgOff);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button consumes touches, so it neither changes background nor clicks.
		if (!isEnabled())
			return true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setBackgroundDrawable(bgOn);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundDrawable(bgOff);
		}

		return super.onTouchEvent(event);
	}
}
