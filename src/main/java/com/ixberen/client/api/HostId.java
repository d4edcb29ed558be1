package com.ixberen.client.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixberen.mobile.android.log.TLog;

@Deprecated
public class HostId {
	/**
	 * Reads the subscriber ID from the Android TelephonyManager, logs it, and stores it as the
	 * Peer host identifier.
	 */
	public static void setHostIdentifier(Context context){
		TelephonyManager mTelephonyMgr;
		String simID="";

		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		simID = mTelephonyMgr.getSubscriberId();
		
		TLog.error("HostId", "SETTING HOST ID TO: " + simID);
		Peer.HostInfo.setHostIdentifier(simID);
	}
}
