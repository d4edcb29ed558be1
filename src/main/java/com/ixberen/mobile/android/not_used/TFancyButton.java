/*
 * A focusable horizontal strip holding an icon, a text label and a notification icon, which acts
 * as a toggle-like button. It handles raw touches itself: a press sets the pressed background, and
 * a release marks it selected, calls the stored click listener and posts a repaint. The background
 * is chosen from four drawables by the focused and isSelected flags. Repaints are posted as
 * Runnables to a Handler, so they run later on the thread that built the view and use the flags as
 * they stand at that time.
 */
package com.ixberen.mobile.android.not_used;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.FileTransferSet;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.Shapes;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.icon.IconView;

public class TFancyButton extends LinearLayout {
	
	private static final String TAG = "TFancyButton";
	
	public TFancyButton(Context context) {
		super(context);
		init();
	}
	
	final Handler viewHandler = new Handler();
	protected IconView icon;
	protected TextView label;
	private ImageView notificationIcon;
	private boolean isSelected = false;
	private boolean focused;

	/**
	 * Field initializers run before the constructor body calls init, and init then replaces this
	 * drawable with the default background from Shapes. The other three stay null, so any state
	 * that picks one of them sets no background.
	 */
	private Drawable bgOn = getResources().getDrawable(R.drawable.tool_on_back);
	private Drawable bgOff = null;
	private Drawable bgFocus = null;
	private Drawable bgOnFocus = null;
	private FileTransferSet transferSet;
	private View.OnClickListener onClickListener;
	
	void init() {
		setFocusable(true);
		Drawable selector = Shapes.getDefaultBackground(getResources(), false);
		bgOn = selector;
		
		icon = new IconView(getContext().getApplicationContext());
		label = new TextView(getContext());
		label.setTextColor(R.color.transparent_white);
		setBackgroundDrawable(bgOff);
		setOrientation(LinearLayout.HORIZONTAL);
		
		addView(icon, getIconLayoutParams());
		addView(label, getLabelLayoutParams());
		
		LinearLayout.LayoutParams iconNotRelativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		notificationIcon = new ImageView(getContext());
		addView(notificationIcon, iconNotRelativeParams);
	}
	
	protected LinearLayout.LayoutParams getIconLayoutParams() {
		LinearLayout.LayoutParams iconRelativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return iconRelativeParams;
	}
	
	protected LinearLayout.LayoutParams getLabelLayoutParams() {
		LinearLayout.LayoutParams labelRelativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelRelativeParams.gravity = Gravity.CENTER_VERTICAL;
		labelRelativeParams.setMargins(3, 3, 3, 3);
		return labelRelativeParams;
	}	

	/**
	 * Always returns true, so every touch is consumed, and any ACTION_UP counts as a click.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	internalOnActionDown();
        }
        if (event.getAction() == MotionEvent.ACTION_UP)   {
        	internalOnClick();
        }
        
        return true;
    }
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		focused = gainFocus;
			// Only the flag is set here; the background follows when the posted Runnable runs.
			viewHandler.post(eventDispatcherFocusHandler);
	}
	
	private void internalOnActionDown() {
		setBackgroundDrawable(bgOn);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// The listener is kept in this class instead of being passed to the superclass, so clicks
		// reach it only through internalOnClick.
		this.onClickListener = onClickListener;
	}
	
	private void internalOnClick() {
		setBackgroundDrawable(bgOn);
		isSelected = true;
		if (onClickListener != null) onClickListener.onClick(this);
		viewHandler.post(eventDispatcherClickHandler);
	}
	
	@Override
	public void setSelected(boolean sel) {
		// In both branches the focus highlight is cleared and the selected flag takes the given
		// value. View's own selected state is not changed; isSelected below reports this field
		// instead.
		if (sel == true) {
			focused = false;
			isSelected = true;
		} else {
			focused = false;
			isSelected = false;
		}
		viewHandler.post(eventDispatcherClickHandler);
	}
	
	final Handler updateHandler = new Handler();
	final Runnable eventDispatcherClickHandler = new Runnable() {
		@Override
		public void run() {
			// Picks the background from the two flags: focused and selected gives bgOnFocus,
			// focused only gives bgFocus, selected only gives bgOn, and neither gives bgOff.
			if (focused) {
				if (isSelected) setBackgroundDrawable(bgOnFocus); else setBackgroundDrawable(bgFocus);
			} else {
				if (isSelected) setBackgroundDrawable(bgOn); else setBackgroundDrawable(bgOff);
			}
		}
	};

	final Runnable eventDispatcherFocusHandler = new Runnable() {
		@Override
		public void run() {
			// Makes the same choice as the click dispatcher; it is posted after a focus change.
			if (focused) {
				if (isSelected) setBackgroundDrawable(bgOnFocus); else setBackgroundDrawable(bgFocus);
			} else {
				if (isSelected) setBackgroundDrawable(bgOn); else setBackgroundDrawable(bgOff);
			}
		}
	};

	final Runnable notificationHandler = new Runnable() {
		@Override
		public void run() {
			// Zero stands for no notification, so the current icon is left as it is.
			if (TApplication.getInstance().lastTransferenceNotification != 0) {
				setNotifierIcon(TApplication.getInstance().lastTransferenceNotification);
			}
		}
	};
	
	public void setText(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(text);
		ssb.setSpan(new RelativeSizeSpan(1f), 0, ssb.length(), 0);
		// parseColor reads the string as ARGB, so the label text is white with partial
		// transparency, and the size span of 1 keeps the normal text size.
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#85ffffff")), 0, ssb.length(), 0);
		label.setText(ssb);
	}
	
	public void setIcon(int ico) {
		icon.setImageResource(ico);
	}
	
	public void setNotifierIcon(int ico) {
		// A zero id is ignored, so the icon already shown stays.
		if (ico != 0) notificationIcon.setImageResource(ico);
	}
	
	@Override
	public boolean isSelected() {
		return isSelected;
	}
	
}
