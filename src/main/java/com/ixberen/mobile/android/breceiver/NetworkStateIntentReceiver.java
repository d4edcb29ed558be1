/*
 * Listens for network-state broadcasts and reads the NetworkInfo extra. When the state is
 * disconnecting, disconnected, suspended or unknown, it calls the application singleton's
 * unlockWifi(true). Other states get only the entry log line.
 */
package com.ixberen.mobile.android.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.log.TLog;

public class NetworkStateIntentReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		TLog.error("NetworkStateIntentReceiver", "onReceive");
		NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        State ns = netInfo.getState();
        
        // Four states count as lost. CONNECTING and CONNECTED skip the block and leave Wi-Fi
        // untouched.
        if( ns == NetworkInfo.State.DISCONNECTING || ns == NetworkInfo.State.DISCONNECTED || 
        	ns == NetworkInfo.State.SUSPENDED || ns == NetworkInfo.State.UNKNOWN ){
        	
        	TLog.error("NetworkStateIntentReceiver", "Network disconnected");
        	TApplication.getInstance().unlockWifi(true);
        }
		
	}
}
