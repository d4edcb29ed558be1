/*
 * Holds the app-wide state shared by the screens: current nodes, navigation histories, reconnect
 * and offline flags, upload locations and a static context. It configures the peer networking
 * layer once in onCreate. It keeps the Wi-Fi and wake locks that stop the device sleeping during
 * transfers. It saves, forces and restores the system Wi-Fi sleep policy. cleanInstance resets the
 * session fields for a fresh login, and onTerminate releases the locks regardless of transfers.
 */
package com.ixberen.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.SettingsManager;
import com.ixberen.client.api.eventx.EventDispatcher;
import com.ixberen.client.api.observer.AndroidFileObserver;
import com.ixberen.mobile.android.data.LoginData;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.TransferenceData;
import com.ixberen.mobile.android.data.TransferenceStore;
import com.ixberen.mobile.android.data.UploadData;
import com.ixberen.mobile.android.db.EventsStoreUtils;
import com.ixberen.mobile.android.eventx.AndroidEventQueueFactory;
import com.ixberen.mobile.android.log.Logger;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.service.ConnectionService;
import com.ixberen.mobile.android.util.History;

import java.io.InputStream;
import java.util.Hashtable;

import org.lorvovia.embweb.handlers.MimeTypeParser;

public class TGenericApplication extends Application {

	protected static final String TAG = "TApplication";
	
	/**
	 * Assigned at the end of onCreate, so it stays null until onCreate finishes; getRString and
	 * getApplicationContext depend on it.
	 */
	public static Context applicationContext;
	
	public TransferenceData transferBuffer;
	public boolean isTransferActivitShowing = false;
	public int lastTransferenceNotification = 0;
	
	public static boolean isAppActivated = false;
	
	public Node currentRelation = null;
	public Node currentDirectory = null;
	public Node currentNetworkDirectory = null;
	public Node selectedMenuNode = null;
	public Node homeScreenSelection = null;
	public Node currentSelection = null;
	public boolean reconnect = false;
	public boolean isLoggedOut = false;
	public boolean treatReconnectionOnActivity = false;
	public boolean isOfflineMode = true;
	public boolean doNotalertPendingTransfer = false;
	
	public LoginData loginData;
	
	/**
	 * Hashtable is synchronized; cleanInstance empties it.
	 */
	public Hashtable<String, UploadData> uploadLocations = new Hashtable<String, UploadData>();
	
	public Object dialogData;
	public Object flowControl;
	
	public static Node folderDialogParentNode;
	
	public Class<? extends Activity> currentActivityClass;
	
	public History idiskHistory;
	public History networkHistory;
	
	private static final String OLD_USER_WIFI_SLEEP_POLICY = "user_wifi_policy";
	
	/**
	 * Created with the application object, so the Runnables it posts run on the looper of the
	 * thread that built it.
	 */
	Handler handler = new Handler();
	
	/**
	 * Writes the never-sleep policy directly into system settings. Call saveDefaultWifiSleepPolicy
	 * first, or the user's own value cannot be restored later.
	 */
	public void enforceWifiNeverSleepPolicy() {
		TLog.error(TAG, "######@ ENFORCING WIFI DEFINED POLICY TO NEVER ########");
		Settings.System.putInt
		(
			getContentResolver(), 
			android.provider.Settings.System.WIFI_SLEEP_POLICY, 
			Settings.System.WIFI_SLEEP_POLICY_NEVER
		);
	}
	
	/**
	 * Posts rather than runs the write. If no policy was ever saved, it writes
	 * WIFI_SLEEP_POLICY_DEFAULT instead of the user's earlier value.
	 */
	public void restoteWifiUserDefinedPolicy() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int value = 
						TGenericApplication
							.this
							.getApplicationContext()
							.getSharedPreferences(
								"com.ixberen.mobile.android", 
								Context.MODE_PRIVATE
							)
							.getInt(OLD_USER_WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
				
				TLog.error(TAG, "###### RESTORING WIFI DEFINED POLICY TO " + value + " ########");
				Settings.System.putInt
				(
					getContentResolver(), 
					android.provider.Settings.System.WIFI_SLEEP_POLICY, 
					value
				);
			}
		};
		handler.post(r);
	}
	
	/**
	 * Saves only when the key is absent, so the first value captured is kept across later calls.
	 * Example: a policy read and saved once is never overwritten by the NEVER value that
	 * enforceWifiNeverSleepPolicy writes afterwards.
	 */
	public void saveDefaultWifiSleepPolicy() {
		
		SharedPreferences settings = getApplicationContext().getSharedPreferences("com.ixberen.mobile.android", Context.MODE_PRIVATE);
		
		if(!settings.contains(OLD_USER_WIFI_SLEEP_POLICY)) {
			
			SharedPreferences.Editor editor = settings.edit();
			int value = Settings.System.getInt
			(
				getApplicationContext().getContentResolver(), 
				android.provider.Settings.System.WIFI_SLEEP_POLICY, 
				Settings.System.WIFI_SLEEP_POLICY_DEFAULT
			);
			TLog.error(TAG, "###### SAVING WIFI DEFINED POLICY TO " + value + " (NO SIDE EFFECTS) ########");
			editor.putInt(OLD_USER_WIFI_SLEEP_POLICY, value); 
			editor.commit();
		}
	}
	
	private NotificationControl notificationControl = null;  
	/**
	 * Created lazily; onCreate calls this and then resets the timer.
	 */
	public NotificationControl getNotificationControl() {
		
		if(notificationControl==null) {
			notificationControl = new NotificationControl();
		}
		return notificationControl;
	}
	
	/**
	 * Throttles transfer notifications. canNotify is false while the transfer screen is showing.
	 * Otherwise it is true only once WAIT_INTERVAL has passed since the last reset. Example: reset
	 * at t=0 gives false at 15000 ms and true at 15001 ms.
	 */
	public static class NotificationControl {
		
		public static long WAIT_INTERVAL = 15000;
		
		private long lastNotificationDisplayed;
		
		public NotificationControl() {
			reset();
		}
		
		public void reset() {
			lastNotificationDisplayed = System.currentTimeMillis();
		}
		
		public boolean canNotify() {
			return TApplication.getInstance().isTransferActivitShowing?
				false :
				System.currentTimeMillis() > lastNotificationDisplayed + WAIT_INTERVAL;
		}
	}
	
	/**
	 * Resets the session fields, but not all of them: currentNetworkDirectory, the selections,
	 * loginData and isLoggedOut keep their values. isOfflineMode becomes false here even though
	 * its initial value is true.
	 */
	public void cleanInstance() {
		
		currentRelation = null;
		currentDirectory = null;
		lastTransferenceNotification = 0;
		isOfflineMode = false;
		
		TLog.error(TAG, "RECONNECT FALSE 15");
		reconnect = false;
		dialogData = null;
		doNotalertPendingTransfer = false;
		uploadLocations.clear();
		
		if(idiskHistory!=null) {
			idiskHistory.clear();
		}
		if(networkHistory!=null) {
			networkHistory.clear();
		}
		if(TransferenceStore.finishedTransferences!=null) {
			TransferenceStore.finishedTransferences.clear();
		}
		if(TransferenceStore.prepareTransferences!=null) {
			TransferenceStore.prepareTransferences.clear();
		}
	}
	
	private Intent connServiceIntent;
	
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static String getRString(int resId) {
		// Requires applicationContext to be set, so it can only be used after onCreate has
		// finished.
		return TGenericApplication.applicationContext.getString(resId);
	}
	
	/**
	 * Returns the static context once onCreate has stored it. Before that, including inside
	 * onCreate itself, it falls back to the platform context.
	 */
	@Override
	public Context getApplicationContext() {
		return 
			TGenericApplication.applicationContext==null? 
			super.getApplicationContext() : 
			TGenericApplication.applicationContext;
	}
	
	
	public void lockWifi() {
		Context appCont = getApplicationContext();
		if(appCont!=null) {
			lockWifi(appCont);
		}
	}
	
	
	public void wifiOn(boolean on) {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(on);
	}
	
	private long lockMiliseconds;
	
	/**
	 * Hands the timed lock to ConnectionService through the "timed_lock_wifi" extra.
	 * lockMiliseconds is also kept for mConnectionLockTimed.
	 */
	public void lockWifi(long miliseconds) {
		
		lockMiliseconds = miliseconds;
		connServiceIntent = new Intent(getApplicationContext(), ConnectionService.class);

		connServiceIntent.putExtra("timed_lock_wifi", miliseconds);
		getApplicationContext().startService(connServiceIntent);
	}
	
	
	private WifiManager.WifiLock globalWifiLock;
	private PowerManager.WakeLock globalPowerLock;
	
	/**
	 * Does nothing unless the current network is Wi-Fi. unlockWifi(false) runs first and may leave
	 * the locks held during a transfer. The isHeld checks then skip acquiring a second lock, and a
	 * fresh lock object is built only when none is held.
	 */
	public void lockWifi(Context context) {
		
		TLog.error(TAG, "Try Lock ");
		
		boolean isWifi = ConnectionManager.isWiFiNetwork(context);
		if(isWifi) {
			unlockWifi(false);
			if(globalWifiLock==null || !globalWifiLock.isHeld()) {
				globalWifiLock = ConnectionManager.getWifiLock(context);
				globalWifiLock.acquire();
			}
			if(globalPowerLock==null || !globalPowerLock.isHeld()) {
				// Dims rather than fully lights the screen, wakes the device on acquire, and keeps
				// the screen on briefly after release.
				globalPowerLock = ((android.os.PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
				        "Ixberen"
				);
				globalPowerLock.acquire();
			}
			TLog.error(TAG, "WIFI LOCK STATE! Lock: "+ globalWifiLock.isHeld()+","+globalPowerLock.isHeld());
		}
	}
	
	
	/**
	 * Without force, it refuses to release while the peer is connected and transferring.
	 * force=true always releases.
	 */
	public void unlockWifi(boolean force) {
		
		try {
			// isTransfering is queried here before the isConnected check. A ConnectionException
			// from either call lands in the catch, and execution goes on to release the locks.
			TLog.error(TAG, "Try unLock (isTransfering: "+Peer.getRunningInstance().isTransfering()+")");
			if(
				Peer.isConnected()
				&& 
				Peer.getRunningInstance().isTransfering()
				&& !force
			) { 
				// Avoids dropping wifi lock when a transference is on progress so
				// that screen lock does not interfere
				TLog.error(TAG, "Try unLock ("+force+") denied");
				return;
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
		if(globalWifiLock!=null) {
			if(globalWifiLock.isHeld()) {
				globalWifiLock.release();
			}
		}
		
		if(globalPowerLock!=null) {
			if(globalPowerLock.isHeld()) {
				globalPowerLock.release();
			}
		}
		TLog.error(TAG, "Unlock called ");
	}
	
	/**
	 * Created once and shared; onCreate passes this same instance to Peer as its event store.
	 */
	public EventsStoreUtils getEventStoreUtils() {
		
		if(eventsStoreUtils==null) {
			eventsStoreUtils = new EventsStoreUtils(this);
		}
		return eventsStoreUtils;
	}
	private EventsStoreUtils eventsStoreUtils;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		TLog.info(TAG, "Ixberen instance of Application class has been created");
		
		try {
			
			// Sets up the dispatcher and the peer factories before any peer use. A
			// ConnectionException skips the rest of this block but not the history and timer setup
			// below.
			EventDispatcher.setEventQueueFactory(new AndroidEventQueueFactory());
			
			Context context = getApplicationContext();

			Peer.setFileObserver(new AndroidFileObserver());
			PeerFactory.setFileSystemView(new AndroidFileSystemView(context));
			Peer.setSocketFactory(ConnectionManager.getSocketFactorySSL(context));
			Peer.setServerSocketFactory(ConnectionManager.getServerSocketFactorySSL(context));
			Peer.setEventStore(getEventStoreUtils());
			SettingsManager.setSoftwareHome(context.getFilesDir().getAbsolutePath());
	
			MimeTypeParser.MimeContentInputFactory mcif = new MimeTypeParser.MimeContentInputFactory() {
				@Override
				public InputStream getInputStream() {
					// The MIME table is read from the raw resource each time the parser asks for a
					// stream.
					return getApplicationContext().getResources().openRawResource(R.raw.mime);
				}
			};
			MimeTypeParser.mimeInputFactory = mcif;
			Peer.setLogger(Logger.getInstance());
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
		}
		
		idiskHistory = new History();
		networkHistory = new History();
		getNotificationControl().reset();
		
		// Set last, so every getApplicationContext call above used the platform context.
		applicationContext = this; 
	}
		  
	@Override
	public void onTerminate() {
		// Forced so that a running transfer does not keep the locks held after termination.
		unlockWifi(true);
		super.onTerminate();
	}
	
	/**
	 * Once bound, it casts the binder to the in-process service and asks it to lock Wi-Fi for the
	 * last duration stored by lockWifi(long).
	 */
	private ServiceConnection mConnectionLockTimed = new ServiceConnection() {
        private ConnectionService boundConnectionService;
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
               
            // Because we have bound to an explicit service that is running in our own
            // process, we can cast its IBinder to a concrete class and directly access it.
            boundConnectionService = ((ConnectionService.ConnectionServiceBinder)service).getService();
        
            boundConnectionService.lockWifi(lockMiliseconds);
        }
        
        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            boundConnectionService = null;
        }
    };
}
