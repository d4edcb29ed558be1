/*
 * Plain mutable holder for one server endpoint: host and port can be changed after construction,
 * while the SSL flag is set only through the three-argument constructor.
 */
package com.ixberen.client.api;

/**
 * A server's host, port and SSL flag. toString gives "host:port", the form SettingsManager keeps
 * in global.dat and parses back.
 */
public class Address {

	private String host;

	private int port;

	private boolean ssl;

	public Address() {
	}

	public Address(String host, int port, boolean ssl) {
		this.host = host;
		this.port = port;
		this.ssl = ssl;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isSSL() {
		return ssl;
	}

	/**
	 * The SSL flag is left out, so new Address("relay", 8000, true) and its non-SSL twin both give
	 * "relay:8000".
	 */
	public String toString() {
		return host + ":" + port;
	}
}
