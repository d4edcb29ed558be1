/*
 * Static toast helpers. Two build a fixed "Loading …" or "Re-loading … content..." text around a
 * given name and show it for the short duration; the third shows the caller's message for the long
 * duration.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.widget.Toast;

public class MessageToast  {

	public static void displayIDiskContentLoadMessage(Context context, String idiskname) { 
		String msg = "Re-loading "+idiskname+" content..."; // TODO: translate this into R.strings
	    Toast.makeText(context, msg,   
	    		Toast.LENGTH_SHORT).show();
	    
	}
	
	/**
	 * The activity passed in serves only as the Context for the toast.
	 */
	public static void displayGenericNavigatorkLoadMessage(String navigatorName, TListActivity tactivity) { 
		String msg = "Loading "+navigatorName+" content..."; // TODO: translate this into R.strings
	    Toast.makeText(tactivity, msg,   
	    		Toast.LENGTH_SHORT).show();
	    
	}
	
	public static void displayGenericMessage(String msg, Context tactivity) {
		Toast t = Toast.makeText(tactivity, msg, Toast.LENGTH_LONG);
		t.show();
	}
	
}
