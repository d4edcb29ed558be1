/*
 * Runs each action handed to invokeLater on a brand-new thread, so actions run concurrently and
 * off the caller's thread; setView does nothing.
 */
package com.ixberen.mobile.android.eventx;

import android.os.Handler;
import android.view.View;

import com.ixberen.client.api.eventx.EventQueueIntf;

public class AndroidEventQueue implements EventQueueIntf {
	
	String TAG = "AndroidEventQueue";
	private Handler eventHandler;
	
	public AndroidEventQueue(){
		
	}
	public void invokeLater(Runnable action) {
        Thread thread = new Thread(action);
        thread.start();
	}
	
	public void setView(View parent){
		
	}
}
