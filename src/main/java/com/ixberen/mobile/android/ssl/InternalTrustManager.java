/*
 * Both check methods return without throwing, and this is how any presented chain is taken.
 * getAcceptedIssuers returns a new empty array on every call.
 */
package com.ixberen.mobile.android.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust for the service's own connections: the server and the other devices present the
 * service's internal certificates, which no public authority signs, so their chains are taken.
 */
public class InternalTrustManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
