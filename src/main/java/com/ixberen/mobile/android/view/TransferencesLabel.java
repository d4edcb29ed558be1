/*
 * Text view that shows a pair of transfer counts as styled text. The first count is drawn large
 * and bold in light blue, followed by a small "U". The second count is drawn the same way in
 * white, followed by a small "D". The result replaces the whole text on each call.
 */
package com.ixberen.mobile.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TransferencesLabel extends TextView {

	public TransferencesLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TransferencesLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TransferencesLabel(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Empty hook that every constructor calls after the superclass has finished setting up.
	 */
	public void init() {};
	
	/**
	 * The span start offsets 0 to 3 are fixed: with up = 3 and down = 5 the text is "3U5D", and
	 * each part's spans start at its own index.
	 */
	public void setStyledTrans(int up, int down) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		setBigSpam(up + "", 0, ssb, Color.parseColor("#cfdff0"));
		setSmallSpam("U", 1, ssb, Color.parseColor("#cfdff0"));
		setBigSpam(down + "", 2, ssb, Color.WHITE);
		setSmallSpam("D", 3, ssb, Color.WHITE);
		
		setText(ssb);
	}
	
	private SpannableStringBuilder setBigSpam(String text, int begin, SpannableStringBuilder builder, int color) {
		builder.append(text);
		// Each span covers from begin to the builder's current end, so it includes text appended
		// after begin by earlier calls.
		builder.setSpan(new RelativeSizeSpan(1.9F), begin, builder.length(), 0);
		builder.setSpan(new StyleSpan(Typeface.BOLD), begin, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(color), begin, builder.length(), 0);
		return builder;
	}
	
	private SpannableStringBuilder setSmallSpam(String text, int begin, SpannableStringBuilder builder, int color) {
		builder.append(text);
		builder.setSpan(new RelativeSizeSpan(0.7F), begin, builder.length(), 0);
		builder.setSpan(new ForegroundColorSpan(color), begin, builder.length(), 0);
		return builder;
	}
}
