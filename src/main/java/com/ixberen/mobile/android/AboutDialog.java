/*
 * Shows a cancelable "about" dialog with four text lines: the application version, a support
 * contact line and two lines taken from string resources. Every constructor ends in init, which
 * binds the layout and the four TextViews. updateInfo must run after init to fill them. Each line
 * is built by getSpan, which gives the same colour, size and weight to the whole piece of text.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.ixberen.mobile.android.values.CONST;

public class AboutDialog extends Dialog {

	private TextView usernameLabel, diskSizeLabel, diskUsedLabel, availablePCTLabel;

	public AboutDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public AboutDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public AboutDialog(Context context) {
		super(context);
		init();
	}

	/**
	 * setContentView must come before findViewById, or the lookups find no views and the
	 * setPadding calls fail.
	 */
	void init() {
		setContentView(R.layout.about_dialog_layout);
		setTitle(getContext().getString(R.string.AboutDialog_0));
		Drawable bg = getContext().getResources().getDrawable(R.drawable.dialog_back);
		// The background drawable is made partly transparent before it is set as the window
		// background.
		bg.setAlpha(CONST.DIALOG_BACK_TRANS);
		getWindow().setBackgroundDrawable(bg);
		setCancelable(true);

		usernameLabel = (TextView) findViewById(R.id.usernameLabel);
		usernameLabel.setPadding(2, 2, 2, 2);

		diskSizeLabel = (TextView) findViewById(R.id.diskSizeLabel);
		diskSizeLabel.setPadding(2, 2, 2, 2);

		diskUsedLabel = (TextView) findViewById(R.id.diskUsedLabel);
		diskUsedLabel.setPadding(2, 2, 2, 2);

		availablePCTLabel = (TextView) findViewById(R.id.availablePCTLabel);
		availablePCTLabel.setPadding(2, 2, 2, 2);
	}

	/**
	 * Each label starts from an empty styled builder and appends one styled piece, so every piece
	 * keeps its own spans. The field names do not match the content: diskSizeLabel shows the
	 * support line.
	 */
	public void updateInfo() {
		SpannableStringBuilder usernameCS = getSpan("", R.color.lightgray_text, 1f, Typeface.NORMAL);
		usernameCS.append(getSpan(getContext().getString(R.string.AboutDialog_2) + getContext().getResources().getString(R.string.app_version), R.color.lightgray_text, 1f, Typeface.NORMAL));
		usernameLabel.setText(usernameCS);

		usernameCS = getSpan("", R.color.lightgray_text, 1f, Typeface.NORMAL);
		usernameCS.append(getSpan("For support contact: support@company.example", R.color.lightgray_text, 1f, Typeface.NORMAL));
		diskSizeLabel.setText(usernameCS);
		
		usernameCS = getSpan("", R.color.lightgray_text, 1f, Typeface.NORMAL);
		usernameCS.append(getSpan(getContext().getString(R.string.AboutDialog_1), R.color.lightgray_text, 1f, Typeface.NORMAL));
		diskUsedLabel.setText(usernameCS);
		
		usernameCS = getSpan("", R.color.lightgray_text, 1f, Typeface.NORMAL);
		usernameCS.append(getSpan(getContext().getString(R.string.AboutDialog_8), R.color.lightgray_text, 1f, Typeface.NORMAL));
		availablePCTLabel.setText(usernameCS);
	}

	/**
	 * Three spans cover the whole text: relative size (1f keeps the default), typeface style and a
	 * colour resolved from the given resource ID. Empty text gives zero-length spans.
	 */
	private SpannableStringBuilder getSpan(CharSequence text, int color, float fontSize, int weight) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(text);
		ssb.setSpan(new RelativeSizeSpan(fontSize), 0, ssb.length(), 0);
		ssb.setSpan(new StyleSpan(weight), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(color)), 0, ssb.length(), 0);
		return ssb;
	}

}
