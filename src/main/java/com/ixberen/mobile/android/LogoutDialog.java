/*
 * Untitled dialog that starts logging out as soon as it is constructed; it never dismisses itself.
 * doLogout runs on a new thread: it clears the reconnect flag and saved loginData, calls
 * cleanInstance, then disconnects the running Peer. The preceding steps have already run, so an
 * exception from the disconnect is only logged.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ixberen.client.api.Peer;
import com.ixberen.mobile.android.log.TLog;

public class LogoutDialog extends Dialog {

	private static final String TAG = "LogoutDialog";

	public LogoutDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Design the dialog in logout_dialog.xml file */
		setContentView(R.layout.logout_dialog);
		
		doLogout(getContext());		
	}
	
	public static void doLogout(final Context context) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				TLog.error(TAG, "RECONNECT FALSE 8");
				TApplication.getInstance().reconnect = false;
				TApplication.getInstance().loginData = null;
				TApplication.getInstance().cleanInstance();
				
				try {
					Peer peer = Peer.getRunningInstance();
					peer.disconnect();
				} catch (Exception e) {
					TLog.error(TAG, "Attempt to disconnect peer failed");
				}
			}
		});
		
		t.start();
	}
}
