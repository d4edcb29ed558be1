/*
 * Draws a horizontal progress bar from two images whose widths share a fixed total, followed by an
 * optional text label. setProgress resizes both images and switches to a warning image above 80
 * percent.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;

public class TProgress extends LinearLayout {

	private static final String TAG = "TProgress";
	
	ImageView barLeftSide;
	ImageView barRightSide;
	private TextView label;
	/**
	 * Converted to pixels by init.
	 */
	private int width = 150;
	/**
	 * Also converted to pixels by init.
	 */
	int height = 16;
	
	public TProgress(Context context, int width) {
		super(context);
		this.width = width;
		init();
	}
	
	public TProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * The label stays hidden until the first call. Each call replaces the text and applies a 0.72
	 * relative size, sans-serif and a dark colour over the whole string.
	 */
	public void setText(String text) {
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
	    ssb.append(text);
	    ssb.setSpan(new RelativeSizeSpan(0.72f), 0, ssb.length(), 0);
	    ssb.setSpan(Typeface.SANS_SERIF, 0, ssb.length(), 0);
	    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#101010")), 0, ssb.length(), 0);
	    label.setVisibility(View.VISIBLE);
	    label.setText(ssb);
	}
	
	private void init() {
		
		width = CONST.pixelsToDIP(
				getContext(), width);
		height = CONST.pixelsToDIP(
				getContext(), height);
		
		setOrientation(HORIZONTAL);
		
		setPadding(4,4,4,4);
		setBackgroundDrawable(Shapes.getDialogControlBackground(
				this.getResources()
		));
		
		barLeftSide = new ImageView(getContext());
		barLeftSide.setBackgroundResource(R.drawable.progressbar_full_inter);
		barRightSide = new ImageView(getContext());
		barRightSide.setBackgroundResource(R.drawable.progressbar_empty);
		
		LinearLayout.LayoutParams param = 
				new LinearLayout.LayoutParams
				(
					width, 
					height
				);
		param.gravity = Gravity.CENTER_VERTICAL;
		// The filled side starts at full width and the empty side at zero, so the bar shows full
		// until the first setProgress call.
		addView(barLeftSide, param);
		
		param = 
			new LinearLayout.LayoutParams
			(
				0, 
				height
			);
		param.gravity = Gravity.CENTER_VERTICAL;
		addView(barRightSide, param);
		
		label = new TextView(getContext());
		label.setVisibility(View.GONE);
		addView(label);
	}
	
	public void setProgress(int pct) {
		TLog.info(TAG, "Update progress to "+pct);
		// Integer division rounds down, and the two widths always add up to width. Example: width
		// 300 and pct 45 give 135 filled and 165 empty.
		int size = (width*pct/100);
		
		barLeftSide.setBackgroundResource(pct>80?
				R.drawable.progressbar_full_inter_warn : 
				R.drawable.progressbar_full_inter
		);
		
		updateViewLayout(barLeftSide, new LinearLayout.LayoutParams(size, height));
		updateViewLayout(
				barRightSide, 
				new LinearLayout.LayoutParams(
					(width-size), 
					height
				)
		);
	}
}
