/*
 * Button that styles any text it is given: the part before the last newline at 1.2 times size and
 * bold, and the rest at 0.9 times. init sets three lines at most, centred 12 sp white text and a
 * fixed background.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

public class TEmpty extends Button {

	public TEmpty(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TEmpty(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TEmpty(Context context) {
		super(context);
		init();
	}

	/**
	 * Because the superclass constructor can call this before init, it must not depend on anything
	 * init sets.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {

		// importante, existe un metodo llamado setText en el contructor
		int wordBreak = text.toString().lastIndexOf('\n');
		// Example: "Title\nsub" gives 5, so characters 0 to 5 get 1.2 and bold, and the newline
		// plus "sub" get 0.9. With no newline the whole text gets 1.2 and bold.
		wordBreak = wordBreak > -1 ? wordBreak : text.length();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(text);
		ssb.setSpan(new RelativeSizeSpan(1.2F), 0, wordBreak, 0);
		ssb.setSpan(Typeface.SANS_SERIF, 0, ssb.length(), 0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, wordBreak, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Skipped when there is no newline, since the range would be empty.
		if (wordBreak < text.length())
			ssb.setSpan(new RelativeSizeSpan(0.9F), wordBreak, ssb.length(), 0);
		super.setText(ssb, type);
	}

	private void init() {
		setMaxLines(3);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.tbutton_style));
		setGravity(Gravity.CENTER);
		setTextSize(12.0F);
		setTextColor(getResources().getColor(R.color.solid_white));
		setTypeface(Typeface.SANS_SERIF, 0);
	}

}
