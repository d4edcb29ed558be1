/*
 * Holds a display name, an extension and an integer id, each set only by the constructor.
 */
package com.ixberen.client.api.mime;

public class MimeType {
	
	private String name;
	private String extension;
	private int UID;
	
	public MimeType(String name,String extension,int UID){
		this.name = name;
		this.extension = extension;
		this.UID = UID;
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return extension;
	}

	public int getUID() {
		return UID;
	}
	

}
