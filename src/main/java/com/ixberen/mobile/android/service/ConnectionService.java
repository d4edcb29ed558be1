/*
 * Android service that logs a peer in on a background thread and holds timed wake and Wi-Fi locks.
 * A start intent carries either a lock duration, which goes to lockWifi, or login data, which goes
 * to connect. connect stores that data and starts run on a thread unless one is already running.
 * run registers the service as a connection listener, and handleConnection stops the service on
 * any event whose type is not 1.
 */
package com.ixberen.mobile.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.client.api.eventx.ConnectionListener;
import com.ixberen.mobile.android.ConnectionManager;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.c2dm.messages.WakeupMessage;
import com.ixberen.mobile.android.data.LoginData;
import com.ixberen.mobile.android.log.TLog;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionService extends Service implements ConnectionListener, Runnable {

    private WifiManager.WifiLock timedWifiLock;
    private PowerManager.WakeLock timedPowerLock;

    public class ConnectionServiceBinder extends Binder {

        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    private final static String TAG = "ConnectionService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        TLog.info(TAG, "Received start id " + startId + ": " + intent);

        if (intent != null) {
            if (intent.hasExtra("timed_lock_wifi")) {
                TLog.info(TAG, "Calling lock wifi (timed)");
                // Without a long extra the lock uses the 10000 ms default, which lockWifi pads to
                // 30000 ms.
                lockWifi(intent.getLongExtra("timed_lock_wifi", 10000));
            } else if (intent.hasExtra("wakeup_app")) {
                connect(intent.getStringExtra("socialUserID"), intent.getStringExtra("username"));
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which the check above ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    private final IBinder binder = new ConnectionServiceBinder();
    private LoginData loginData;
    /**
     * Static, so it allows one login thread across instances; it is set before the thread starts
     * and cleared at the end of run.
     */
    private static boolean isConnThreadRunning = false;

    public void connect(String socialUserID, String username) {

        // A call made while the thread runs still replaces this data but starts no second thread.
        loginData = new LoginData();
        loginData.socialUserID = socialUserID;
        loginData.username = username;
        loginData.socialAccessToken = "empty";
        loginData.socialProvider = "facebook";

        if (!isConnThreadRunning) {
            isConnThreadRunning = true;
            new Thread(this).start();
        }
    }

    public void connect(WakeupMessage wakeupMessage) {

        connect(wakeupMessage.getSocialUserID(), wakeupMessage.getUsername());
    }

    @Override
    public void run() {
        // If a peer is already connected, no listener is added and only the running flag is
        // cleared.
        if (!Peer.isConnected()) {
            Peer.addListener(this);

            TLog.error(TAG, "loginData.socialUserID: " + loginData.socialUserID);
            if (loginData.socialUserID != null) {
                String loginForSocialUserID = PeerFactory.getLoginForSocialUserID(loginData.socialUserID);
                TLog.error(TAG, "loginForSocialUserID: " + loginForSocialUserID);
                TLog.error(TAG, "loginData.username: " + loginData.username);
                // Drop the social id if it is not bound to the same user
                if (loginForSocialUserID == null || !loginForSocialUserID.equals(loginData.username)) {
                    loginData.socialUserID = null;
                }
            }

            ConnectionManager cm = new ConnectionManager();
            cm.connect(this, loginData);
        }
        isConnThreadRunning = false;
    }

    @Override
    public void handleConnection(ConnectionEvent ce) {

        // Event type 1 keeps the service running; any other type stops it and removes the listener
        // added in run.
        if (ce.getEventType() != 1){
            stopSelf();
            Peer.removeListener(this);
        }
    }

    public Peer p;

    public void lockWifi(long time) {

        // Adds a fixed 20000 ms margin, so a request for 5000 ms keeps the locks for 25000 ms.
        final long miliseconds = time + 20000;

        TLog.error(TAG, "Try Lock for " + miliseconds);

        // The default sleep policy is saved even when no peer is connected and no lock follows.
        TApplication.getInstance().saveDefaultWifiSleepPolicy();

        // Without a connected peer, or if getting the running instance throws, no lock is taken.
        if (Peer.isConnected()) {

            try {
                p = Peer.getRunningInstance();
            } catch (ConnectionException e1) {
                return;
            }

            TLog.error("TApplication", "Try Lock for " + miliseconds);

            final Context appCont = getApplicationContext();
            // Cancelling the earlier tasks and timers makes a new call restart the countdown, so
            // an older timer cannot release the new locks.
            if (powerLockTask != null) powerLockTask.cancel();
            if (powerUnlockTimer != null) powerUnlockTimer.cancel();

            if (wifiLockTask != null) wifiLockTask.cancel();
            if (wifiUnlockTimer != null) wifiUnlockTimer.cancel();

            // The pending release was cancelled above, so free the previous wake lock before replacing it
            if (timedPowerLock != null && timedPowerLock.isHeld()) {
                try {
                    timedPowerLock.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            wifiUnlockTimer = new Timer();
            wifiLockTask = new TimerTask() {

                @Override
                public void run() {
                    // isHeld is checked first, so the task does nothing if the lock is already
                    // released.
                    if (timedWifiLock != null && timedWifiLock.isHeld()) {
                        TLog.error("TApplication", "Release wifiLock for " + miliseconds);
                        try {
                            timedWifiLock.release();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on dimly, and
            // ON_AFTER_RELEASE keeps it on briefly after release.
            timedPowerLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Ixberen");
            timedPowerLock.acquire();
            timedWifiLock = ConnectionManager.getWifiLock(appCont);
            timedWifiLock.acquire();

            // The never-sleep Wi-Fi policy stays in force until the power release task restores
            // the user's policy.
            TApplication.getInstance().enforceWifiNeverSleepPolicy();

            powerUnlockTimer = new Timer();
            powerLockTask = new TimerTask() {

                @Override
                public void run() {
                    if (timedPowerLock != null && timedPowerLock.isHeld()) {
                        TLog.error("TApplication", "Release powerLock for " + miliseconds);
                        try {
                            timedPowerLock.release();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    TApplication.getInstance().restoteWifiUserDefinedPolicy();
                }
            };
            // Both timers use the same padded delay, so the two locks are released at about the
            // same time, each on its own timer thread.
            wifiUnlockTimer.schedule(wifiLockTask, miliseconds);
            powerUnlockTimer.schedule(powerLockTask, miliseconds);
        }
    }

    /**
     * Kept between calls so that a later lockWifi can cancel the pending release.
     */
    private TimerTask powerLockTask;
    private Timer powerUnlockTimer;

    private Timer wifiUnlockTimer;
    private TimerTask wifiLockTask;

}
