/*
 * Receives C2DM push events for the app. It forwards the registration ID to the running Peer. It
 * turns each incoming intent into a message and handles wakeups and share notifications. A wakeup
 * is stored in a field and starts ConnectionService. mConnection later passes the stored wakeup to
 * the bound service's connect and schedules a check that opens an activity once the Peer reports a
 * connection.
 */
package com.ixberen.mobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.eventx.EventDispatcher;
import com.ixberen.client.api.eventx.ShareEvent;
import com.ixberen.common.protocol.data.ShareNotificationMessage_V5;
import com.ixberen.mobile.android.c2dm.C2DMessageBuilder;
import com.ixberen.mobile.android.c2dm.messages.C2DMessage;
import com.ixberen.mobile.android.c2dm.messages.WakeupMessage;
import com.ixberen.mobile.android.db.EventsStoreUtils;
import com.ixberen.mobile.android.eventx.AndroidEventQueueFactory;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.service.ConnectionService;
import com.ixberen.mobile.android.service.TransferenceService;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver {
	/**
	 * The base constructor reads this value when the receiver is created, so it must be set before
	 * then.
	 */
	public static String senderId = null;
	private WakeupMessage wakeupMessage;

	public C2DMReceiver() {
		super(senderId);
	}

	@Override
	public void onRegistrered(Context context, String registrationId) throws IOException {
		try {
			Peer.getRunningInstance().sendC2DMRegistationId(registrationId);
		} catch (ConnectionException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onError(Context context, String errorId) {
	}

	public boolean onUnbind(Intent intent) {
		unbindService(mConnection);
		return true;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		TLog.error("C2DMReceiver", "Message received");
		C2DMessage m = C2DMessageBuilder.build(intent);
		if (m instanceof WakeupMessage) {
			WakeupMessage wm = (WakeupMessage) m;
			handleWakeup(context, wm);
		} else if (m instanceof ShareNotificationMessage_V5) {
			ShareNotificationMessage_V5 sm = (ShareNotificationMessage_V5) m;
			handleShareNotification(context, sm);
		}
	}

	private void handleWakeup(Context context, WakeupMessage wm) {
		boolean isWifi = ConnectionManager.isWiFiNetwork(context);
		// The wakeup is refused only when the message asks for Wi-Fi only and the device is not on
		// Wi-Fi.
		if (!isWifi && wm.isWakeOnWifiOnly()) {
			TLog.error("C2DMReceiver", "Could not wakeup. Permission type wifionly on a non-wifi connection!");
		} else {
			// The wakeup is kept in a field so that onServiceConnected can later pass it to
			// connect.
			this.wakeupMessage = wm;
			Intent connectionIntent = new Intent(TApplication.getInstance(), ConnectionService.class);
			connectionIntent.putExtra("wakeup_app", "1");
			connectionIntent.putExtra("socialUserID", wm.getSocialUserID());
			connectionIntent.putExtra("username", wm.getUsername());
			startService(connectionIntent);

		}
	}

	private void handleShareNotification(Context context, ShareNotificationMessage_V5 sm) {
		ShareEvent se = ShareEvent.parseToEvent(sm);
		// A message that does not parse to an event is dropped without persisting or notifying.
		if (se != null) {
			EventsStoreUtils eventStoreUtils = TApplication.getInstance().getEventStoreUtils();
			eventStoreUtils.persistEvent(se, sm.getToPersonSystemUserID() + "");
			Notification sharingNotification = TransferenceService.getSharingNotification(context, se);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				// Every share uses the same notification ID, so a newer share notification
				// replaces the one already shown.
				nm.notify(TransferenceService.shareNotId, sharingNotification);
			}
		}
	}

	/**
	 * A Handler created with no arguments posts to the Looper of the thread that constructs this
	 * receiver.
	 */
	final Handler executionHandler = new Handler();

	private ServiceConnection mConnection = new ServiceConnection() {
		private ConnectionService boundConnectionService;

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Connecting happens only when the Peer is not already connected. The event queue
			// factory is installed before connect.
			if(!Peer.isConnected()){
				this.boundConnectionService = ((ConnectionService.ConnectionServiceBinder) service).getService();
				EventDispatcher.setEventQueueFactory(new AndroidEventQueueFactory());
				boundConnectionService.connect(wakeupMessage);
				startConnectionVerification();
			}
		}

		// The check runs 10 seconds after posting. It then sleeps in 4-second steps while the Peer
		// is not connected, at most four times (tryAttempts 1 through 4), for up to 16 seconds
		// more. These sleeps block the handler's thread.
		private void startConnectionVerification() {
			Runnable homeActivityCaller = new Runnable() {
				public void run() {
					int tryAttempts = 0;
					while ((!Peer.isConnected()) && (tryAttempts <= 3)) {
						tryAttempts++;
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (Peer.isConnected()) {
						TApplication.getInstance().reconnect = true;
						Intent intent = new Intent();
						Class clazz;
						// reconnect was set just before, so the branch depends only on whether a
						// current activity class is recorded, with HomeActivity as the fallback.
						if(TApplication.getInstance().reconnect && TApplication.getInstance().currentActivityClass != null)
							clazz = TApplication.getInstance().currentActivityClass;
						else
							clazz = HomeActivity.class;
						intent.setClass(TApplication.getInstance(), clazz);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the application context and not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						TApplication.getInstance().reconnect = true;
						TApplication.getInstance().startActivity(intent);
					}
				}
			};
			executionHandler.postDelayed(homeActivityCaller, 10000);

		}

		public void onServiceDisconnected(ComponentName className) {
			// Dropping the reference means the service can no longer be reached through this
			// connection.
			boundConnectionService = null;
		}
	};
	
}
