/*
 * Mutable holder for the local peer's identity and session data, such as peer UID, login, session,
 * password, language and download directory. It also defines string key constants. Setters store
 * values as given, with no checks.
 */
package com.ixberen.client.api;

public class PeerSettings {
	private String clientVersion;
	private String deviceName;
	private String downloadDirectory;
	/**
	 * setHash keeps the caller's array and getHash returns that same array, so changes made
	 * through either are visible here.
	 */
	private byte[] hash;
	private String userID; 
	private String userLogin;
	private int peerUID;
	private String cleanPass;
	private String sessionUID;
	private String userLoginWithServer;
	private String lang;
	private String socialUserID;
	
	public String getUserLoginWithServer() {
		return userLoginWithServer;
	}
	public void setUserLoginWithServer(String userLoginWithServer) {
		this.userLoginWithServer = userLoginWithServer;
	}
	public String getSessionUID() {
		return sessionUID;
	}
	public void setSessionUID(String sessionUID) {
		this.sessionUID = sessionUID;
	}
	public String getCleanPass() {
		return cleanPass;
	}
	public void setCleanPass(String cleanPass) {
		this.cleanPass = cleanPass;
	}
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("peerUID: ");
		s.append(peerUID);				
		s.append("--");
		s.append("downloadDirectory: ");
		s.append(downloadDirectory);
		s.append("--");				
		s.append("computerName: ");
        s.append(deviceName);
        s.append("--");				
        s.append("clientVersion: ");
        s.append(clientVersion);
        s.append("--");				
        s.append("userLogin: ");
        s.append(userLogin);
        s.append("--");  
        s.append("hash: ");
        s.append(hash);
        s.append("--");				
        s.append("userID: ");
        s.append(userID);
        s.append("--");		
        return s.toString();
		
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getDeviceName() {
		return deviceName;
	}
	/**
	 * The parameter is named computerName but sets deviceName, matching the COMPUTER_NAME key and
	 * the toString label.
	 */
	public void setDeviceName(String computerName) {
		this.deviceName = computerName;
	}
	public String getDownloadDirectory() {
		return downloadDirectory;
	}
	public void setDownloadDirectory(String downloadDirectory) {
		this.downloadDirectory = downloadDirectory;
	}
	public byte[] getHash() {
		return hash;
	}
	public void setHash(byte[] hash) {
		this.hash = hash;
	}
	public int getPeerUID() {
		return peerUID;
	}
	public void setPeerUID(int peerUID) {
		this.peerUID = peerUID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserLogin() {
		return userLogin;
	}
	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}
	public String getLang(){
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getSocialUserID() {
		return socialUserID;
	}
	public void setSocialUserID(String socialUserID) {
		this.socialUserID = socialUserID;
	}
	
	
	    /**
	     * Each key equals its constant name except PEER_UID, whose value is "PEERUID" without the
	     * underscore.
	     */
	    public static final String VALUE = "VALUE";
	    
		public static final String USER_LOGIN = "USER_LOGIN";

		public static final String DOWNLOAD_DIR = "DOWNLOAD_DIR";

		public static final String COMPUTER_NAME = "COMPUTER_NAME";

		public static final String CLIENT_VERSION = "CLIENT_VERSION";

		public static final String PEER_UID = "PEERUID";

		public static final String USERID = "USERID";
		
		public static final String LANG = "LANG";
}
