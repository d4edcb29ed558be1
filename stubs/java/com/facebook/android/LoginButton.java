package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the outside Facebook sign-in service: the button that starts a sign-in.
 */
public class LoginButton extends Button {

	private Facebook facebook;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, Facebook facebook) {
		this.facebook = facebook;
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoginButton.this.onClick();
			}
		});
	}

	public void onClick() {
		facebook.authorize();
		if (facebook.isSessionValid())
			SessionStore.save(facebook, getContext());
	}
}
