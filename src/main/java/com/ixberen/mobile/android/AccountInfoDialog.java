/*
 * Shows a dialog with the signed-in account's quota figures, its transfer limits and a usage bar.
 * Every constructor runs init, which binds the layout, styles the labels and finds the TProgress
 * view. updateInfo pulls live data from the running Peer, its ConnectionData and its PeerSettings.
 * It writes that data into the labels in order and sets the bar last. Any exception stops the
 * update where it happened and is swallowed.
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
import android.view.View;
import android.widget.TextView;

import com.ixberen.client.api.ConnectionData;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerSettings;
import com.ixberen.mobile.android.util.Format;
import com.ixberen.mobile.android.values.CONST;

public class AccountInfoDialog extends Dialog {

	private TextView usernameLabel, diskSizeLabel, diskUsedLabel, availablePCTLabel;
	private TextView upDownInfoLabel;
	private TProgress progress;

	public AccountInfoDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public AccountInfoDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public AccountInfoDialog(Context context) {
		super(context);
		init();
	}

	void init() {
		setContentView(R.layout.account_info_dialog_layout);
		
		// The title string comes from the application context and not from the dialog's own
		// context.
		setTitle(TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_0));
		
		Drawable bg = getContext().getResources().getDrawable(R.drawable.dialog_back);
		bg.setAlpha(CONST.DIALOG_BACK_TRANS);
		getWindow().setBackgroundDrawable(bg);
		setCancelable(true);
		
		View progressContainer = findViewById(R.id.progressContainer);
		Drawable back = getContext().getResources().getDrawable(R.drawable.title_back);
		// Drawable alpha runs from 0 to 255, so 200 leaves the strip behind the progress bar
		// slightly transparent.
		back.setAlpha(200);
		progressContainer.setBackgroundDrawable(back);
		
		progress = (TProgress) findViewById(R.id.progress);

		usernameLabel = (TextView) findViewById(R.id.usernameLabel);
		// The larger bottom padding of 15 sets the user line apart from the figures below it.
		usernameLabel.setPadding(2, 2, 2, 15);

		diskSizeLabel = (TextView) findViewById(R.id.diskSizeLabel);
		diskSizeLabel.setPadding(2, 2, 2, 2);
		// Radius 1 and offset (1, 1) draw a thin shadow down and to the right in the text_shadow
		// colour.
		diskSizeLabel.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.text_shadow));

		diskUsedLabel = (TextView) findViewById(R.id.diskUsedLabel);
		diskUsedLabel.setPadding(2, 2, 2, 2);
		diskUsedLabel.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.text_shadow));

		availablePCTLabel = (TextView) findViewById(R.id.availablePCTLabel);
		availablePCTLabel.setPadding(2, 2, 2, 2);
		availablePCTLabel.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.text_shadow));
		
		upDownInfoLabel = (TextView) findViewById(R.id.upDownInfo);
		upDownInfoLabel.setPadding(2, 2, 2, 2);
	}

	public void updateInfo() {
		try{
			Peer peer = Peer.getRunningInstance();
			ConnectionData connection = peer.getConnectionData();
			PeerSettings settings = peer.getSettings();
			long used = connection.getUsed();
			long quota = connection.getQuota();

			// The first line joins the login at 1.4 times size with a bold part made of a resource
			// string and the device name.
			SpannableStringBuilder usernameCS = getSpan("", R.color.lightgray_text, 1f, Typeface.NORMAL);
			usernameCS.append(getSpan(settings.getUserLogin(), R.color.lightgray_text, 1.4f, Typeface.NORMAL));
			usernameCS.append(getSpan(TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_2) + settings.getDeviceName(), R.color.lightgray_text, 1f, Typeface.BOLD));
			usernameLabel.setText(usernameCS);

			SpannableStringBuilder diskSizeCS = getSpan(TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_3), R.color.lightblue_text, 0.8f, Typeface.BOLD);
			diskSizeCS.append(getSpan("" + Format.formatToKBString(quota), R.color.lightblue_text, 0.8f, Typeface.NORMAL));
			diskSizeLabel.setText(diskSizeCS);

			SpannableStringBuilder diskUsedCS = getSpan(TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_5), R.color.lightblue_text, 0.8f, Typeface.BOLD);
			diskUsedCS.append(getSpan("" + Format.formatToKBString(used), R.color.lightblue_text, 0.8f, Typeface.NORMAL));
			diskUsedLabel.setText(diskUsedCS);
			
			SpannableStringBuilder availablePCTCS = getSpan(TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_7), R.color.lightblue_text, 0.8f, Typeface.BOLD);
			// The available figure is quota minus used, so 1000 and 250 show 750 formatted by
			// Format.
			availablePCTCS.append(getSpan("" + Format.formatToKBString(quota - used), R.color.lightblue_text, 0.8f, Typeface.NORMAL));
			availablePCTLabel.setText(availablePCTCS);
			
			String maxU;
			// A zero limit from the connection is shown as a resource string instead of the
			// number; the same holds for downloads and file size.
			if(connection.getMaxUploads() == 0)
				maxU = TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_9);
			else
				maxU = connection.getMaxUploads()+"";
			
			String maxD;
			if(connection.getMaxDownloads() == 0)
				maxD = TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_11);
			else
				maxD = connection.getMaxDownloads()+"";
			
			String s;
			if(connection.getMaxFileSize() == 0)
				s = TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_13);
			else
				s = connection.getMaxFileSize()+"";
			
			// The limits line joins a bold heading with one normal run in which three resource
			// labels alternate with the three values.
			SpannableStringBuilder upDownInfoCS = getSpan(TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_15), R.color.lightgray_text, 0.9f, Typeface.BOLD);
			upDownInfoCS.append(getSpan(TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_16)+
					maxU+
					TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_17)+
					maxD+
					TApplication.getInstance().getApplicationContext().getString(R.string.AccountInfoDialog_18)+
					s
					, R.color.lightgray_text, 0.9f, Typeface.NORMAL));
			upDownInfoLabel.setText(upDownInfoCS);
			
			// Multiplying before dividing keeps integer precision, so used 250 and quota 1000 give
			// 25. A quota of 0 throws ArithmeticException, which the catch absorbs; the labels
			// already filled stay and the bar keeps its old value.
			long pct = 100 * used / quota;
			progress.setProgress((int)pct);
		}catch(Exception e){
		}
	}

	/**
	 * Builds text with size, style and colour spans over its full length, so appended pieces keep
	 * their own look.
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
