/*
 * Walks local files and folders to count them and add up their sizes, then uploads every file
 * while recreating the folder tree remotely. traverse(File[], IFile) runs the counting pass before
 * the upload pass, so fileCount is set before any upload starts. Each file gets its own
 * FileTransferSet, with this object registered as its listener. Once the number of transfer-ending
 * events reaches fileCount, a FINISHED BackupEvent is passed through the EventDispatcher to the
 * registered DockerListeners.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.BackupEvent;
import com.ixberen.client.api.eventx.DockerEvent;
import com.ixberen.client.api.eventx.DockerListener;
import com.ixberen.client.api.eventx.EventDispatcher;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;

import java.io.File;
import java.util.Vector;

/**
 * Keep track of all the files in a directory.
 * 
 *
 */
public class TraverseDirectory implements FileTransferListener{

	/**
	 * Holds the File objects from the counting pass, directories included. It is cleared at the
	 * start of each top-level traverse call.
	 */
	private Vector filez = new Vector();
	/**
	 * The counters below only ever increase: traverse raises them and handleFileTransfer raises
	 * fileSent.
	 */
	public int fileCount = 0;
	public int fileSent = 0;
	public int dirCount = 0;
	public long fileLengt;
	
	private EventDispatcher eventDispatcher = new EventDispatcher();
	
	public TraverseDirectory() {
		
	}
	
	/**
	 * Get the total of directories
	 * @return {@link #dirCount}
	 */
	public int getDirCount() {
		return dirCount;
	}
	/**
	 * Get the number of files found in a given directory
	 * @return {@link #fileCount}
	 */
	public int getFileCount() {
		return fileCount;
	}
	/**
	 * Get the total length of all files
	 * @return {@link #fileLengt}
	 */
	public long getFileLengt() {
		return fileLengt;
	}
	/**
	 * Returns a vector with all the files
	 * @return {@link #filez}
	 */
	public Vector getFilez() {
		return filez;
	}
	
	/**
	 * For a directory, creates a remote folder with the same name and descends into it. If
	 * creating the folder throws, the error is swallowed and the children go into the unchanged
	 * currentPath. For a file, the listener is added before uploadFile is called.
	 */
	private void traverseInsert(File f, IFile currentPath, boolean xbase) throws ConnectionException, TransferenceException{
		if (f.exists()) {
			if (f.isDirectory()){
				try{
					currentPath = currentPath.createNewFile(f.getName());
				}catch(Exception e){}
				File[] files = f.listFiles();
			    for (int i=0; files != null && i<files.length; i++) {
			    	traverseInsert(files[i],  currentPath, false);
			    }
			} else {
				FileTransferSet transfer = Peer.getRunningInstance().createFileTransferSet();
				transfer.addListener(this);
				transfer.uploadFile(currentPath, f, true);
			}
		}
	}
	
	/**
	 * Counting every root first means fileCount already holds the full total when the first upload
	 * is started.
	 */
	public void traverse(File[] fln, IFile currentPath) throws ConnectionException, TransferenceException{
		
		for(int i=0;i<fln.length;i++){
			traverse(fln[i], true);
		}
		for(int i=0;i<fln.length;i++){
			traverseInsert(fln[i], currentPath, true);
		}
	}
	
	/**
	 * Entries are added after their children, so a folder a holding b.txt yields filez [b.txt, a],
	 * with dirCount 1 and fileCount 1. The root directory itself counts toward dirCount.
	 */
	public void traverse (File f, boolean xbase) {
		if (f.exists()) {
			if (xbase) 
				filez.clear();
			if (f.isDirectory()){
				dirCount++;
				File[] files = f.listFiles();
			    for (int i=0; files != null && i<files.length; i++) {
			       traverse(files[i], false);
			    }
			}else {
				fileCount++;
				fileLengt += f.length();
			}
			filez.addElement (f);	
		} 
	}

	public void handleFileTransfer(FileTransferEvent fte) {
		// any event that ends a single file transfer counts it as sent
		if(fte.getEventType() == FileTransferEvent.TRANSFER_ERROR || fte.getEventType() == FileTransferEvent.TRANSFER_FINISH ||
				fte.getEventType() == FileTransferEvent.TRANSFER_INTERRUPTED || fte.getEventType() == FileTransferEvent.TRANSFER_LOST ||
				fte.getEventType() == FileTransferEvent.TRANSFER_PAUSED){
			fileSent++;
			
			// The check is for equality, so the event fires once. With fileCount 3, the third
			// ending event fires it, and a fourth does nothing because 4 is not equal to 3.
			if(fileSent == fileCount) {
				BackupEvent be = generateBackupEvent(BackupEvent.FINISHED);
				handleEvent(be);
			}
		}
	}
	
	public void addListener(DockerListener listener) {
		eventDispatcher.addListener(listener);
	}

	public void removeListener(DockerListener listener) {
		eventDispatcher.removeListener(listener);
	}
	
	protected void handleEvent(DockerEvent event){
		eventDispatcher.addEvent(event);
	}
	
	private BackupEvent generateBackupEvent(byte event){
		return new BackupEvent(event);
	}
}
