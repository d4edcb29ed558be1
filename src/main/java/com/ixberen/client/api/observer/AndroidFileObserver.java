/*
 * Implements FileObserver with one Android native observer per watched directory, keyed by path.
 * When a file is created in a watched directory while the peer is connected, the file is wrapped
 * in a PFile and tagged as virtual image or video content by its extension. It is then serialized
 * and sent to the running peer as a notification. Modify and delete events are subscribed to, but
 * the switch has no case for them.
 */
package com.ixberen.client.api.observer;

import android.content.res.Resources;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.media.MediaCategory;
import com.ixberen.mobile.android.mime.MimeIcon;

import java.io.File;
import java.util.HashMap;

public class AndroidFileObserver implements FileObserver{
	
	/**
	 * Holding each observer here keeps it reachable; Android stops delivering events for a
	 * FileObserver once it is garbage collected.
	 */
	private HashMap<String,NativeFileObserver> observers = new HashMap<String,NativeFileObserver>();
	private static final int SUPPORTED_MASKS =  android.os.FileObserver.DELETE | android.os.FileObserver.MODIFY | android.os.FileObserver.CREATE;
	
	@Override
	public void startWatching(String path) {
		// A path already in the map is ignored, so repeated calls never create a second observer
		// for it.
		if(!observers.containsKey(path)){
			NativeFileObserver nfo = new NativeFileObserver(path, SUPPORTED_MASKS);
			observers.put(path, nfo);
			nfo.startWatching();
		}
	}

	@Override
	public void stopWatching(String path) {
		NativeFileObserver nfo = observers.remove(path);
		if(nfo!= null){ 
			nfo.stopWatching();
		}
	}

	
	private class NativeFileObserver extends android.os.FileObserver{
		private String path;

		public NativeFileObserver(String path, int mask) {
			super(path, mask);
			this.path = path;
		}

		@Override
		public void onEvent(int event, String eventPath) {
			if(!Peer.isConnected()){
				return;
			}
			TLog.error("AndroidFileObserver", "#######################################");
			TLog.error("AndroidFileObserver", "WATCHING PATH: "+path);
			TLog.error("AndroidFileObserver", "EVENT PATH: "+eventPath);
			TLog.error("AndroidFileObserver", "#######################################");
			
			switch(event){
				case FileObserver.CREATE:
					try {
						// eventPath is relative to the watched directory, so it is resolved
						// against path; directories fail isFile and are skipped.
						File f = new File(path,eventPath);
						if(f.isFile()){
							TLog.error("AndroidFileObserver", "FILE LENGTH: "+f.length());
							PFile pf = new PFile(f);
							
							Resources r = TApplication.getInstance().getApplicationContext().getResources();
							// Image extensions are tested first, so a name ending in an entry of
							// both arrays is tagged as an image.
							if( MimeIcon.checkEndsWithInStringArray(f.getAbsolutePath().toLowerCase(),r.getStringArray(R.array.mime_image) ) ){
								pf.isVirtual = true;
								pf.virtualPath = MediaCategory.ImageNamespaceData.IMAGES_NAMESPACE_PATH;
							}else if( MimeIcon.checkEndsWithInStringArray(f.getAbsolutePath().toLowerCase(),r.getStringArray(R.array.mime_video) ) ){
								pf.isVirtual = true;
								pf.virtualPath = MediaCategory.VideoNamespaceData.VIDEOS_NAMESPACE_PATH;
							}
							String content = pf.toRepresentation();
							Peer.getRunningInstance().sendFileObserverNotification(event,path,eventPath,content);
						}
					} catch (ConnectionException e) {
						e.printStackTrace();
					}
				break;
			}
		}

	}

}
