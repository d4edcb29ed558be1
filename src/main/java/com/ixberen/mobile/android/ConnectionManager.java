/*
 * Logs a client peer into two fixed server addresses and reports the outcome as one of the int
 * result codes declared at the top of the class. connect sets the network type, then either clears
 * or keeps application state depending on the reconnect flag. It builds the peer from password or
 * social credentials, starts the transfer service, connects, and on success registers for push
 * messages and records device details. Peer and connection exceptions are turned into the same
 * result codes by the two handle methods. Static helpers build TLS client and server socket
 * factories from a bundled BKS keystore, test for Wi-Fi, and start worker threads.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.android.c2dm.C2DMessaging;
import com.ixberen.client.api.Address;
import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.FileSystemView;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.PropertyException;
import com.ixberen.client.api.eventx.EventDispatcher;
import com.ixberen.mobile.android.data.LoginData;
import com.ixberen.mobile.android.eventx.AndroidEventQueueFactory;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.service.TransferenceService;
import com.ixberen.mobile.android.ssl.InternalTrustManager;
import com.ixberen.mobile.android.values.CONST;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Set;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class ConnectionManager {

	private static final String TAG = "ConnectionManager";

	/**
	 * Result codes returned by connect and the two handle methods; callers compare against these
	 * values.
	 */
	public static final int LOGIN_OK = 1;
	public static final int WRONG_LOGIN_PASS = 2;
	public static final int CONNECTION_ERROR = 3;
	public static final int DEFINE_PEER_NAME = 4;
	public static final int DEPRECATED_API = 5;
	public static final int MAXIMUM_PEER_LIMIT = 6;
	public static final int SOCIAL_INVALID_USER = 7;
	public static final int INACTIVE = 11;

	/**
	 * Used both to load the BKS keystore and to unlock the private keys inside it.
	 */
	static final String PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
	/**
	 * Algorithm name shared by the key manager and trust manager factories.
	 */
	static final String ALGORITHM = "X509";

	/**
	 * Returns a new lock that is not yet held; the caller must acquire and release it.
	 */
	public static WifiManager.WifiLock getWifiLock(Context ctx) {
		WifiManager mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wfl = mWifiManager.createWifiLock("ixberen_wifi_lock");

		return wfl;
	}

	public static boolean isWiFiNetwork(Context ctx) {
		return getNetworkConnectionType(ctx) == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Wi-Fi wins: if both Wi-Fi and mobile report CONNECTED, the result is TYPE_WIFI. Returns -1
	 * when neither is connected or when the system has no info for a network type.
	 */
	private static int getNetworkConnectionType(Context ctx) {
		ConnectivityManager mConnMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifiInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Guards against a null NetworkInfo, which comes back when the device has no such network.
		NetworkInfo.State mWifiState = (mWifiInfo != null) ? mWifiInfo.getState() : null;
		NetworkInfo mMobileInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		int mConn = -1;

		if (mWifiState == NetworkInfo.State.CONNECTED)
			mConn = ConnectivityManager.TYPE_WIFI;
		else if (mMobileInfo != null && mMobileInfo.getState() == NetworkInfo.State.CONNECTED)
			mConn = ConnectivityManager.TYPE_MOBILE;

		return mConn;

	}

	public int connect(Context ctx, LoginData lData) {

		// The Android queue factory is installed before any Peer is created so the dispatcher uses
		// it.
		EventDispatcher.setEventQueueFactory(new AndroidEventQueueFactory());
		Peer.getEventDispatcher().cleanListenerAfterDisconnect(true);
		
		// Anything other than Wi-Fi, including the -1 no-network case, is reported as mobile.
		Peer.HostInfo.setConnectionType((isWiFiNetwork(ctx) ? Peer.HostInfo.TYPE_CONNECTION_WIFI : Peer.HostInfo.TYPE_CONNECTION_MOBILE));
		
		Address[] address = { new Address(CONST.IP1, CONST.PORT, false), new Address(CONST.IP2, CONST.PORT, false) };
		Peer peer;
		
		// On a fresh login the previous application state is cleared and pending-transfer alerts
		// are turned back on; on reconnect both are kept. The login data is stored in either case.
		if (!TApplication.getInstance().reconnect) {
			TApplication.getInstance().cleanInstance();
			TApplication.getInstance().doNotalertPendingTransfer = false;
		}
		TApplication.getInstance().loginData = lData;

		try {
			TLog.error(TAG, "loginData.socialUserID: "+lData.socialUserID);
			// A null socialUserID selects password login; otherwise the social provider and access
			// token are used. The same test is repeated before connecting so the peer connects
			// with matching credentials.
			if (lData.socialUserID == null)
			peer = PeerFactory.getPeer(lData.username, lData.password, address);
			else
			peer = PeerFactory.getPeerForSocial(lData.socialUserID, lData.socialProvider, lData.socialAccessToken, address);
		} catch (PeerException e) {
			TLog.error(TAG, e.getMessage());
			return handlePeerException(e);
		}

		try {
			
			// The transfer service is started before connecting, so it is running even when the
			// connection fails.
			Intent bindService = new Intent(ctx, TransferenceService.class);
			ctx.startService(bindService);
			if (lData.socialUserID == null)
			peer.connect();
			else {
				Peer.SocialContext sc = new Peer.SocialContext(lData.socialUserID, lData.socialProvider, lData.socialAccessToken);
				peer.connect(sc);
			}
			// connect can return without throwing and still leave the peer disconnected; that case
			// falls through to CONNECTION_ERROR.
			if (Peer.isConnected()) {
				TApplication.isAppActivated = true;
				TApplication.getInstance().isOfflineMode = false;
				
				C2DMessaging.registerAndPublishToServer(ctx);
				
				// A missing device yields CONNECTION_ERROR even though the peer is connected and
				// push registration has already run.
				if (Device.thisDevice() == null)
					return ConnectionManager.CONNECTION_ERROR;
				final String k = "android.apiversion";
				// Written only when absent, so an existing value is kept; a PropertyException is
				// printed and login still succeeds.
				if (Device.thisDevice().getProperty(k) == null) {
					try {
						Device.thisDevice().setProperty(k, Build.VERSION.SDK);
					} catch (PropertyException e) {
						e.printStackTrace();
					}
				}

				// grant transient access to the root of the external storage
				File sdcard = AndroidFileSystemView.ExternalStorageWrapper.getRootStorage();
				FileSystemView.Permissions pm = FileSystemView.Permissions.getInstance();
				// Grants a transient permission with the flag "A" on the external storage root.
				pm.addTransient(sdcard, "A");

				return ConnectionManager.LOGIN_OK;

			}

			return ConnectionManager.CONNECTION_ERROR;

		} catch (ConnectionException e) {
			return handleConnectionException(e);
		}

	}

	/**
	 * Checks the exception type against four known types; any other type becomes CONNECTION_ERROR.
	 * For example, PEER_LIMIT_EXCEEDED gives MAXIMUM_PEER_LIMIT (6).
	 */
	protected int handleConnectionException(ConnectionException e) {

		return (e.getType() == ConnectionException.INVALID_USERPASS) ? WRONG_LOGIN_PASS
				: ((e.getType() == ConnectionException.SOCIAL_INVALID_USER) ? SOCIAL_INVALID_USER
						: ((e.getType() == ConnectionException.DEPRECATED_PEER_VERSION) ? DEPRECATED_API : ((e.getType() == ConnectionException.PEER_LIMIT_EXCEEDED) ? MAXIMUM_PEER_LIMIT : CONNECTION_ERROR)));
	}

	protected int handlePeerException(PeerException e) {
		int res;

		// Status 0 gives WRONG_LOGIN_PASS (2), 2 gives INACTIVE (11), 7 gives DEFINE_PEER_NAME (4)
		// and 8 gives SOCIAL_INVALID_USER (7); any other status gives CONNECTION_ERROR (3).
		switch (e.getStatus()) {
		case 0:
			res = WRONG_LOGIN_PASS;
			break;
		case 2:
			res = INACTIVE;
			break;
		case 7:
			res = DEFINE_PEER_NAME;
			break;
		case 8:
			res = SOCIAL_INVALID_USER;
			break;
		default:
			res = CONNECTION_ERROR;
		}

		return res;
	}

	/**
	 * One keystore supplies both the client key material and the trust anchors, and the trust
	 * managers are wrapped in InternalTrustManager. Any checked failure is logged and rethrown as
	 * a ConnectionException of type SOCKET_ERROR.
	 */
	public static SocketFactory getSocketFactorySSL(Context ctx) throws ConnectionException {
		KeyStore ks;
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;
		Exception fail = null;
		boolean sucess = false;
		try {
			kmf = KeyManagerFactory.getInstance(ALGORITHM);
			ks = KeyStore.getInstance("BKS");
			// Loads the bundled raw keystore resource with the shared password.
			ks.load(ctx.getResources().openRawResource(R.raw.tcks_bks), PASSWORD.toCharArray());
		
			kmf.init(ks, PASSWORD.toCharArray());
			
			
			tmf = TrustManagerFactory.getInstance(ALGORITHM);
			tmf.init(ks); //certificate
			SSLContext sslc = SSLContext.getInstance("TLS");
			// A null SecureRandom makes the context use its default randomness source.
			sslc.init(kmf.getKeyManagers(), new TrustManager[] {new InternalTrustManager(tmf)}, null);
			
			SocketFactory sslsocketfactory = sslc.getSocketFactory();
		
			return sslsocketfactory;

		} catch (KeyManagementException e) {
			fail = e;
		} catch (NoSuchAlgorithmException e) {
			fail = e;
		}

		catch (KeyStoreException e) {
			fail = e;
		} catch (CertificateException e) {
			fail = e;
		} catch (FileNotFoundException e) {
			// Must be caught before IOException, its superclass, or the later catch would not
			// compile; the rewrapped exception keeps only the message.
			fail = new Exception("SSL Certificate not found on " + e.getMessage());
		} catch (UnrecoverableKeyException e) {
			fail = e;
		} catch (IOException e) {
			fail = e;
		} finally {
			if (sucess) {
				TLog.error(TAG, TLog.getStackTraceString(fail));
				fail.printStackTrace();
				throw new ConnectionException(fail.getMessage(), ConnectionException.SOCKET_ERROR);
			}
		}

		if (fail != null) {
			TLog.error(TAG, TLog.getStackTraceString(fail));
			fail.printStackTrace();
			throw new ConnectionException(fail.getMessage(), ConnectionException.SOCKET_ERROR);
		}

		return null;
	}
	
	/**
	 * Same keystore and trust setup as the client factory, but returns a server socket factory, so
	 * the server side presents the same key material.
	 */
	public static ServerSocketFactory getServerSocketFactorySSL(Context ctx) throws ConnectionException {
		KeyStore ks;
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;
		Exception fail = null;
		boolean sucess = false;
		try {
			kmf = KeyManagerFactory.getInstance(ALGORITHM);
			ks = KeyStore.getInstance("BKS");
			ks.load(ctx.getResources().openRawResource(R.raw.tcks_bks), PASSWORD.toCharArray());

			kmf.init(ks, PASSWORD.toCharArray());
			
			
			tmf = TrustManagerFactory.getInstance(ALGORITHM);
			tmf.init(ks); //certificate
			SSLContext sslc = SSLContext.getInstance("TLS");
			sslc.init(kmf.getKeyManagers(), new TrustManager[] {new InternalTrustManager(tmf)}, null);
			
			ServerSocketFactory sslsocketfactory = sslc.getServerSocketFactory();
			
			return sslsocketfactory;

		} catch (KeyManagementException e) {
			fail = e;
		} catch (NoSuchAlgorithmException e) {
			fail = e;
		}

		catch (KeyStoreException e) {
			fail = e;
		} catch (CertificateException e) {
			fail = e;
		} catch (FileNotFoundException e) {
			fail = new Exception("SSL Certificate not found on " + e.getMessage());
		} catch (UnrecoverableKeyException e) {
			fail = e;
		} catch (IOException e) {
			fail = e;
		} finally {
			if (sucess) {
				TLog.error(TAG, TLog.getStackTraceString(fail));
				fail.printStackTrace();
				throw new ConnectionException(fail.getMessage(), ConnectionException.SOCKET_ERROR);
			}
		}

		if (fail != null) {
			TLog.error(TAG, TLog.getStackTraceString(fail));
			fail.printStackTrace();
			throw new ConnectionException(fail.getMessage(), ConnectionException.SOCKET_ERROR);
		}

		return null;
	}
	
	/**
	 * Logs every registered security provider with its sorted property keys, then the default
	 * keystore type.
	 */
	private void listProviders() {
		StringBuffer sb = new StringBuffer();

		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			sb.append("\nProvider : " + providers[i].toString() + "\n");
			Set<Object> s = providers[i].keySet();
			Object[] o = s.toArray();
			Arrays.sort(o);
			for (int j = 1; j < o.length; j++) {
				sb.append(o[j].toString() + ", ");
			}
		}
		
		TLog.info(TAG, sb.toString());
		TLog.info(TAG, "KeyStore -> " + KeyStore.getDefaultType());
	}

	
	/**
	 * queueThread is shared and static, so each call overwrites it and it refers only to the most
	 * recently started thread.
	 */
	public static class ThreadUtil {

		private static Thread queueThread;

		/**
		 * Blocks the caller until the runnable finishes; if interrupted, the trace is printed and
		 * the method returns while the thread keeps running.
		 */
		public static void startAndWait(Runnable j) {
			queueThread = new Thread(j);
			queueThread.start();

			try {
				queueThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}

		/**
		 * Starts the runnable on a new thread and returns at once, without waiting.
		 */
		public static void run(Runnable j) {
			queueThread = new Thread(j);
			queueThread.start();

		}
	}

}
