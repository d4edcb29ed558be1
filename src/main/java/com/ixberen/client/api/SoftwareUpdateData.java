/*
 * Holds one software update description whose fields are package-private and set directly by code
 * in this package; getUpdateURL joins the base URL and file name.
 */
package com.ixberen.client.api;

public class SoftwareUpdateData {
	String updateUID, baseURL, filename, message, checksum;
	boolean block;
	String updatedVersion;
	
	@Override
	public String toString() {
		// updatedVersion is not included in this text.
		final StringBuffer b = new StringBuffer();
		b.append("updateUID: " + updateUID);
		b.append(", baseURL: " + baseURL);
		b.append(", block: " + block);
		b.append(", message: " + message);
		b.append(", filename: " + filename);
		b.append(", checksum: " + checksum);
		return b.toString();
	}
	
	protected void setFilename(String fileName) {
		filename = fileName;
	}
	
	/**
	 * Plain concatenation inserts no separator: base "/dl/" and filename "a.zip" give "/dl/a.zip",
	 * and a null part appears as the text "null".
	 */
	public String getUpdateURL() { 
		return baseURL+filename; 
	}
	public String getUpdateFilename() { 
		return filename; 
	}
	
	public String getUpdateUID() { 
		return updateUID; 
	}
	public String getBaseURL() { 
		return baseURL; 
	}
	public boolean isBlock() { 
		return block; 
	}

	public String getMessage() { 
		return message; 
	}

	public String getChecksum() {
		return checksum;
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * @return the updatedVersion
	 */
	public String getUpdatedVersion() {
		return updatedVersion;
	}

	/**
	 * @param updatedVersion the updatedVersion to set
	 */
	public void setUpdatedVersion(String updatedVersion) {
		this.updatedVersion = updatedVersion;
	}
}
