package net.londatiga.android;

import android.text.SpannableStringBuilder;
import android.view.View;

/**
 * Stand-in for the outside QuickAction library: one item of a QuickAction popup, with its title,
 * icon, notification text and click listener.
 */
public class ActionItem {

	CharSequence title;

	int iconResource;

	String notification;

	View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSsbTitle(SpannableStringBuilder title) {
		this.title = title;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
