/*
 * Provides a base list screen that listens for peer connection events only while resumed and an SD
 * card is mounted. On a disconnect event it releases the Wi-Fi locks, opens the login screen and
 * drops all peer listeners on the UI handler. It also clears the image and icon caches and records
 * itself as the current activity class.
 */
package com.ixberen.mobile.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.client.api.eventx.ConnectionListener;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.icon.IconCache;
import com.ixberen.mobile.android.icon.ImageCache;
import com.ixberen.mobile.android.log.TLog;

public abstract class TListActivity extends ListActivity implements ConnectionListener {

	private static final String TAG = "TListActivity";
	
	protected  void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate so the no-title feature is requested before any content
		// view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		// Both caches are cleared on create; onStop clears only ImageCache, so icons survive
		// stops.
		clearCachedImages();
	}

	 protected void onPause() {
	        super.onPause();
	        TLog.error(TAG, "pausing activity: Removing listeners for "+this);
	        Peer.removeListener(this);
	 }
	 
	 private void clearCachedImages() {
		 ImageCache.getInstance().clear();
		 IconCache.getInstance().clear();
	 }
	 
	 protected void onStop() {
		 super.onStop();
		 ImageCache.getInstance().clear();
	 }
	 
	 protected void onResume() {
	        super.onResume();
	        
	        TApplication.getInstance().currentActivityClass = getClass();
	        
	        // With no SD card, only a warning dialog is shown and no listener is added, so
	        // connection events are not handled on this screen.
	        if ( !AndroidFileSystemView.isSDCardMounted() ) {
	            
	            Dialogs.show(
	                this,
	                TApplication.getRString(R.string.generic_msg_title_NoSdcard),
	                R.drawable.notification_warn,
	                TApplication.getRString(R.string.generic_msg_NoSdcard),
	                TApplication.getRString(R.string.generic_label_OK),
	                true
	            );
	        }
	        else {
	        	Peer.addListener(TListActivity.this);
	        }
	    }
	
	/**
	 * Static, so every list activity posts to the same looper, the one of the thread that first
	 * loaded this class.
	 */
	static final Handler viewHandler = new Handler();
	
    /**
     * Forces the lock release even during a transfer. Peer.removeListeners runs after the login
     * screen is started.
     */
    final Runnable disconnectActionHandler = new Runnable() {
		public void run() {
	
			TLog.error(getClass().getName(), "Disconnected method called...");
			
			TApplication.getInstance().unlockWifi(true);
			
			Intent errorIntent = new Intent(TListActivity.this , LoginActivity.class); 
			TListActivity.this.startActivity(errorIntent);
			Peer.removeListeners();
		}
    };
	
	public void doDisconnected() {
		viewHandler.post(disconnectActionHandler);
	}
	
	public void doDisconnected2() {
		viewHandler.post(disconnectActionHandler);
	}
	
    public void setSelectedByNode(Node selectedNode) {
        TApplication.getInstance().currentSelection = selectedNode;
    }

    public abstract void onListSelected(Node node);

    public abstract String getScreenTitle();

    /**
     * The logs call type 2 a plain disconnect and types 3 and 4 a disconnect with error. Only type
     * 2 clears the reconnect flag; any other type is ignored.
     */
    public void handleConnection(ConnectionEvent event) {
        if (event.getEventType() == 2) {
        	TLog.error(TAG, "Disconnected");
        	TLog.error(TAG, "RECONNECT FALSE 18");
            TApplication.getInstance().reconnect = false;
            doDisconnected2();
        }
        else if(event.getEventType() == 4 || event.getEventType() == 3) {
        	TLog.error(TAG, "Disconnected with error");
        	doDisconnected2();
        }
    }
}
