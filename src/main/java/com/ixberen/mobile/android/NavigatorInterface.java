/*
 * Contract for screens that navigate Node lists. It repeats Context and Activity methods
 * (services, preferences, dialogs, startService, the view handler) so callers reach the platform
 * through the interface, and adds node operations for loading, selecting, acting on, reloading and
 * tracking the last touched node.
 */
package com.ixberen.mobile.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ixberen.mobile.android.data.Node;

/**
 * Generic interface to Navigators contracts
 */
public interface NavigatorInterface {

	Context getContext();

	Object getSystemService(String string);

	SharedPreferences getSharedPreferences(String string, int mode);
	
	//init method 
	void init();
			
	//Interface methods
	void onListSelected(Node node);

	void loadListDir(Node myself, boolean force);
	
	void removeDialog(int which);
	
	ComponentName startService(Intent intentWakeUp);
	
	void showDialog(int dialogId);
	
	void goToAction(Node node);

	void reload();

	void setSelectedByNode(Node lastTouchedNode);

	void setupDetailsButtons();

	void setBackground();
	
	Node getLastTouchedNode();
	
	void notifyForClipboarData();

	Node getRootNode();
	
	Handler getViewHandler();
	
}
