/*
 * Holds per-connection values: download, upload and file-size limits, quota and used amount,
 * client domain, system name, backup namespace, session id and external IP. The package-private
 * constructor fills all of them and stamps the connection time as the current moment. Most setters
 * are package-private, so only code in this package can change those values, while external IP and
 * session id also have public setters.
 */
package com.ixberen.client.api;

import java.util.Date;

public class ConnectionData {

	private Date	connectionDate;
	private int		maxDownloads;
	private int		maxUploads;
	private int		maxFileSize;
	private long	quota;
	private long	used;
	private String	clientDomain;
	private String	systemName;
	private String	backupNamespace;
	private String	sessionUID;
	private String	externalIP;

	public String getExternalIP() {
		return externalIP;
	}

	/**
	 * Public, like setSessionUID and unlike the other setters, so code outside the package can
	 * change these two values.
	 */
	public void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}

	public String getClientDomain() {
		return clientDomain;
	}

	void setClientDomain(String clientDomain) {
		this.clientDomain = clientDomain;
	}

	public String getSystemName() {
		return systemName;
	}

	void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	void setConnectionDate(Date connectionDate) {
		this.connectionDate = connectionDate;
	}

	void setMaxDownloads(int maxDownloads) {
		this.maxDownloads = maxDownloads;
	}

	void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	void setMaxUploads(int maxUploads) {
		this.maxUploads = maxUploads;
	}

	void setQuota(long quota) {
		this.quota = quota;
	}

	void setUsed(long used) {
		this.used = used;
	}

	ConnectionData(int maxDownloads, int maxUploads, int maxFileSize, long quota, long used, String clientDomain, String systemName, String backupNamespace, String sessionUID, String externalIP) {

		this.maxDownloads = maxDownloads;
		this.maxUploads = maxUploads;
		this.maxFileSize = maxFileSize;
		this.quota = quota;
		this.used = used;

		this.clientDomain = clientDomain;
		this.systemName = systemName;

		this.backupNamespace = backupNamespace;
		this.sessionUID = sessionUID;

		this.externalIP = externalIP;

		// The connection time is taken when the object is built rather than passed in;
		// setConnectionDate can replace it later.
		this.connectionDate = new Date(System.currentTimeMillis());
	}

	public Date getConnectionDate() {
		return connectionDate;
	}

	public int getMaxDownloads() {
		return maxDownloads;
	}

	public int getMaxFileSize() {
		return maxFileSize;
	}

	public int getMaxUploads() {
		return maxUploads;
	}

	public long getQuota() {
		return quota;
	}

	public long getUsed() {
		return used;
	}

	public String getBackupNamespace() {
		return backupNamespace;
	}

	void setBackupNamespace(String backupNamespace) {
		this.backupNamespace = backupNamespace;
	}

	public String getSessionUID() {
		return sessionUID;
	}

	public void setSessionUID(String sessionUID) {
		this.sessionUID = sessionUID;
	}

}
