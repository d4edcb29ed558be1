/*
 * Data holder for a file change: the parent path, the changed object's path, an integer change
 * code, a peer ID and an optional PFile of added content. All five values come from the
 * constructor and each has a setter, so a listener may see values changed after construction. No
 * type code is passed to DockerEvent.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.PFile;

public class FileChangeEvent extends DockerEvent{

	private String parentPath;
	
	private String objectPath;
	
	private int event;
	
	private int peerID;
	
	private PFile addedContent;
	
	public FileChangeEvent(String parentPath, String path, int event, int peerID, PFile addObj){
		this.parentPath = parentPath;
		this.event = event;
		this.peerID = peerID;
		this.objectPath = path;
		this.addedContent = addObj;
	}
	
	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int getPeerID() {
		return peerID;
	}

	public void setPeerID(int peerID) {
		this.peerID = peerID;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getObjectPath() {
		return objectPath;
	}

	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}

	public PFile getAddedContent() {
		return addedContent;
	}

	public void setAddedContent(PFile addedContent) {
		this.addedContent = addedContent;
	}
	
	
	
}
