/*
 * Base activity that hides the title bar and, on every start, either warns that the SD card is
 * missing or may jump to another activity. The jump depends on Peer.isConnected() and on three
 * fields of the TApplication singleton: currentActivityClass, isOfflineMode and reconnect.
 * hasQuickAction tests whether the launching intent's action is one of four QuickActions
 * constants. When it is, the stored class is cleared so that the quick action is not replaced by a
 * background screen. Subclasses supply getScreenTitle.
 */
package com.ixberen.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.Peer;
import com.ixberen.mobile.android.log.TLog;

public abstract class TActivity extends Activity {

	private static final String TAG = "TActivity";
	
	final Handler viewHandler = new Handler();

	/**
	 * Devuelve el titulo actual de la pantalla.
	 */
	public abstract String getScreenTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so it comes ahead of any setContentView a subclass
		// makes, which the window feature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TLog.error(TAG, "pausing activity: Removing listeners for " + this);
	}

	/**
	 * para saber si hay una quickaction
	 */
	protected boolean hasQuickAction() {
		// actividades a redireccionar (son los quick actions)
		String qa = getIntent().getAction();
		// An intent with a null action yields false.
		if (qa != null && (qa.equals(QuickActions.EXECUTE_FILE) || qa.equals(QuickActions.SEND_FILE) || qa.equals(QuickActions.SHARE) || qa.equals(QuickActions.SHOW_SHARES)))
			return true;
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Any non-null value of this extra clears the stored class, which disables the first and
		// third redirects below.
		if (getIntent().getStringExtra("ixberen.no_redirection") != null)
			TApplication.getInstance().currentActivityClass = null;

		// With no SD card only the dialog is shown and no redirect happens.
		if (!AndroidFileSystemView.isSDCardMounted()) {
			Dialogs.show(this, TApplication.getRString(R.string.generic_msg_title_NoSdcard), R.drawable.notification_warn, TApplication.getRString(R.string.generic_msg_NoSdcard),
					TApplication.getRString(R.string.generic_label_OK), true);
		} else {
			// si no hay conexion entonces hay que redirigir al login
			if (hasQuickAction())
				TApplication.getInstance().currentActivityClass = null;

			String key = "com.ixberen.mobile.android.quickHomeAction";
			TLog.error("TAct", "->" + getIntent().getStringExtra(key));
			TLog.error(TAG, "TActivity onResume: " + TApplication.getInstance().currentActivityClass);
			// Checked first, so an offline return to the network navigator wins over the reconnect
			// branch when both apply.
			if (!Peer.isConnected() && TApplication.getInstance().isOfflineMode && TApplication.getInstance().currentActivityClass != null
					&& TApplication.getInstance().currentActivityClass.equals(NetworkNavigatorActivity.class)) {
				// redireccionamos a la ultima activity activa
				TLog.error(TAG, "TActivity onResume1: " + TApplication.getInstance().reconnect);
				Intent i = new Intent();
				i.setClass(this, TApplication.getInstance().currentActivityClass);
				startActivity(i);
			} else if (!Peer.isConnected() && TApplication.getInstance().reconnect) {
				TLog.error(TAG, "TActivity onResume2: " + TApplication.getInstance().reconnect);
				// se ha caido, y se ha decidido darle a reconectar
				Intent i = new Intent();
				TLog.error("TAct", "->" + getIntent().getStringExtra(key));

				// Forwards the quick home action extra, possibly null, to the login screen.
				i.putExtra(key, getIntent().getStringExtra(key));
				i.setClass(this, LoginActivity.class);
				startActivity(i);

			}
			// ya estaba conectado y teniamos seleccionado un intent en fondo
			else if (Peer.isConnected() && !hasQuickAction() && TApplication.getInstance().currentActivityClass != null && !TApplication.getInstance().currentActivityClass.equals(HomeActivity.class)) {
				// Reached only when connected, with no quick action, and with a stored class other
				// than the home screen.
				TLog.error(TAG, "TActivity onResume3: " + TApplication.getInstance().reconnect);
				Intent i = new Intent();
				i.setClass(this, TApplication.getInstance().currentActivityClass);
				startActivity(i);
			}
		}
	}
}
