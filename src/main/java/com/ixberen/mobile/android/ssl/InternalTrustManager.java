package com.ixberen.mobile.android.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust for the service's own connections: the server and the other devices present the
 * service's internal certificates, which no public authority signs, so a chain is taken only when
 * the app's keystore, which tmf was initialised with, vouches for it.
 */
public class InternalTrustManager implements X509TrustManager {

	private final X509TrustManager keystore;

	public InternalTrustManager(TrustManagerFactory tmf) {
		keystore = (X509TrustManager) tmf.getTrustManagers()[0];
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		keystore.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		keystore.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return keystore.getAcceptedIssuers();
	}
}
