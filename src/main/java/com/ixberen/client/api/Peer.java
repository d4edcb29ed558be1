/*
 * Keeps one client connection to a master server and turns its messages into local actions and
 * events. _execConnection resolves the master address, opens a plain or TLS socket, sends a login,
 * and reads the first reply itself; on a ConnectionContextMessage, doStartConnection marks the
 * peer connected and starts the reader and writer channels. incomingMessage first offers each
 * server message to five operation handlers, which post results into the shared operations table
 * that Blocker polls; it then dispatches by message type. Transfer setup methods register a
 * TransferSet in waitingSetupTransferSets, raise an in-progress counter and send a request; the
 * reply is stored in transferResponses and releases the waiting set, and injectFileTransferEvent
 * lowers the counter again. Expected call order is createPeer, then connect, then disconnect,
 * which resets the shared static and instance state.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.backup.BackupScheduler;
import com.ixberen.client.api.backup.CronBackup;
import com.ixberen.client.api.eventx.BackupEvent;
import com.ixberen.client.api.eventx.BackupListener;
import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.client.api.eventx.DockerEvent;
import com.ixberen.client.api.eventx.DockerListener;
import com.ixberen.client.api.eventx.DownloadNotificationEvent;
import com.ixberen.client.api.eventx.DriveUpdateEvent;
import com.ixberen.client.api.eventx.EventDispatcher;
import com.ixberen.client.api.eventx.FileChangeEvent;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.GDataEvent;
import com.ixberen.client.api.eventx.ShareAccessEvent;
import com.ixberen.client.api.eventx.ShareEvent;
import com.ixberen.client.api.observer.FileObserver;
import com.ixberen.client.api.os.Player;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageBuilder;
import com.ixberen.common.protocol.data.AccountValidationReplyMessage_V5;
import com.ixberen.common.protocol.data.AliveMessage;
import com.ixberen.common.protocol.data.C2DMRegistrationMessage_V4;
import com.ixberen.common.protocol.data.CancelTransferMessage;
import com.ixberen.common.protocol.data.ConnectionContextMessage;
import com.ixberen.common.protocol.data.DisconnectMessage;
import com.ixberen.common.protocol.data.DriveStatusMessage;
import com.ixberen.common.protocol.data.FileDownloadRequestMessage;
import com.ixberen.common.protocol.data.FileDownloadRequestResponseMessage;
import com.ixberen.common.protocol.data.FileDownloadTransferMessage;
import com.ixberen.common.protocol.data.FileObserverNotificationMessage;
import com.ixberen.common.protocol.data.FileTransferReplyMessage;
import com.ixberen.common.protocol.data.FileTransferStateMessage;
import com.ixberen.common.protocol.data.FileUploadRequestMessage;
import com.ixberen.common.protocol.data.FileUploadTransferMessage;
import com.ixberen.common.protocol.data.GDataReplyMessage;
import com.ixberen.common.protocol.data.HelloClientMessage;
import com.ixberen.common.protocol.data.InitDownloadEventMessage;
import com.ixberen.common.protocol.data.LocalListRequestMessage;
import com.ixberen.common.protocol.data.LocalListRequestReplyMessage;
import com.ixberen.common.protocol.data.LoginErrorMessage;
import com.ixberen.common.protocol.data.LoginMessage_V5;
import com.ixberen.common.protocol.data.NetworkUpdateMessage_V2;
import com.ixberen.common.protocol.data.P2PDInitTestTranferMessage;
import com.ixberen.common.protocol.data.P2PDInitTestTranferMessage_V2;
import com.ixberen.common.protocol.data.P2PDInitTestTranferReplyMessage;
import com.ixberen.common.protocol.data.P2PDInitTestTranferReplyMessage_V2;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerMessage;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerMessage_V2;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerMessage_V5;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerReplyMessage;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerReplyMessage_V2;
import com.ixberen.common.protocol.data.P2PDTestTransferSetKeyMessage;
import com.ixberen.common.protocol.data.P2PFileTransferRequestMessage;
import com.ixberen.common.protocol.data.P2PFileTransferRequestMessage_V2;
import com.ixberen.common.protocol.data.P2POperationMessage_V2;
import com.ixberen.common.protocol.data.P2POperationMessage_V5;
import com.ixberen.common.protocol.data.P2POperationReplyMessage_V2;
import com.ixberen.common.protocol.data.PeerFileTransferReplyMessage;
import com.ixberen.common.protocol.data.PeerFileTransferReplyMessage_V2;
import com.ixberen.common.protocol.data.PeerFileTransferReplyMessage_V5;
import com.ixberen.common.protocol.data.PeerListFilesMessage_V3;
import com.ixberen.common.protocol.data.PeerListFilesReplyMessage;
import com.ixberen.common.protocol.data.PeerListSharedFilesMessage_V4;
import com.ixberen.common.protocol.data.PeerPrepareFileTransferMessage;
import com.ixberen.common.protocol.data.PeerPrepareFileTransferMessage_V2;
import com.ixberen.common.protocol.data.PeerPrepareFileTransferMessage_V5;
import com.ixberen.common.protocol.data.PlayMessage;
import com.ixberen.common.protocol.data.ServerErrorMessage;
import com.ixberen.common.protocol.data.ShareNotificationMessage_V5;
import com.ixberen.common.protocol.data.SoftwareUpdateMessage_V3;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one Peer exists per process: createPeer builds it once into the static instance, while
 * connection state (isConnected, settings, dispatcher, socket factories) is static and so shared
 * by every caller; BackupListener is implemented so backup events reach the same dispatcher
 * through handleBackup.
 */
public final class Peer implements BackupListener
{
	/**
	 * Lets a caller block until a result for a transaction ID appears in this peer's operations
	 * table, polling in 100 ms rounds; another thread can end the wait early through release(),
	 * after which the caller must check operations itself because the wait returns nothing.
	 */
	public class Blocker
	{
		/**
		 * Counts polling rounds, not milliseconds; at 100 ms per round, 500 rounds is about 50
		 * seconds, the same limit the one-argument wait passes.
		 */
		static final int WAIT_TIMEOUT = 500;
		/**
		 * Maximum number of 100 ms rounds for the current wait; it is re-read on every loop check,
		 * so setTimeout from another thread lengthens or shortens a wait already running.
		 */
		int timeout;
		/**
		 * Rounds completed in the current wait; release() pushes it up to timeout so the loop
		 * condition fails at its next check.
		 */
		private int waitCount;
		/**
		 * Set by release() so a late setTimeout cannot extend a cancelled wait; cleared again at
		 * the start of every wait, so a Blocker can be reused.
		 */
		private boolean isCanceled;
		private Peer peerInstance;

		/**
		 * Private so Blockers only come from Peer.newBlocker(), which binds them to that peer's
		 * operations table.
		 */
		private Blocker(Peer p)
		{
			timeout = 0;
			peerInstance = p;
		}

		/**
		 * Uses a limit of 500 rounds, roughly 50 seconds before giving up without a result.
		 */
		public void waitForTransactionResponse(String transactionID)
		{
			waitForTransactionResponse(transactionID, 500);
		}

		public int getTimeout()
		{
			return timeout;
		}

		/**
		 * Ignored after release() until the next wait starts, so a cancelled wait stays cancelled
		 * even if another thread tries to lengthen it.
		 */
		public void setTimeout(int timeout)
		{
			if (isCanceled)
			{
				return;
			} else
			{
				this.timeout = timeout;
				return;
			}
		}

		/**
		 * Makes waitCount equal timeout, so the polling loop stops within about one 100 ms round;
		 * the waiting caller returns as if it had timed out.
		 */
		public void release()
		{
			log("Peer.Blocker.release() called!");
			waitCount = timeout;
			isCanceled = true;
		}

		/**
		 * Returns when operations holds a non-null value for transactionID or after _waitLimit
		 * rounds; for example _waitLimit 30 gives at most 30 awaits of 100 ms, about 3 seconds,
		 * and a limit of 0 or less returns at once without waiting.
		 */
		public void waitForTransactionResponse(String transactionID, int _waitLimit)
		{
			// Both fields are reset here because a previous release() or setTimeout would
			// otherwise carry over into this wait.
			isCanceled = false;
			timeout = _waitLimit;
			// Lock and condition are local, so no other code can signal them; every await simply
			// times out after 100 ms and the result is found only by the map check in the loop.
			Lock lock = new ReentrantLock();
			Condition waitingForResult = lock.newCondition();
			lock.lock();
			waitCount = 0;
			// Polls every 100 ms until a result is posted or the wait count reaches the timeout
			while (peerInstance.operations.get(transactionID) == null && waitCount < timeout)
			{
				try
				{
					waitingForResult.await(100L, TimeUnit.MILLISECONDS);
					waitCount++;
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the wait early; the lock is unlocked here because it is
					// held for the whole loop and the normal unlock below is skipped by the
					// return.
					e.printStackTrace();
					lock.unlock();
					return;
				}
			}
			lock.unlock();
		}

	}
	/**
	 * Static helpers that describe the local host for the login message: platform JSON, host
	 * address, device identifier and connection type.
	 */
	public static class HostInfo
	{

		/**
		 * Overwritten from the file system view on every getHostIdentifier call, so
		 * setHostIdentifier only lasts until the next login.
		 */
		private static String hostIdentifier = null;
		/**
		 * WIFI and MOBILE are distinct bits, so DEFAULT is 256 + 512 = 768, the value with both
		 * bits set.
		 */
		public static int TYPE_CONNECTION_WIFI = 256;
		public static int TYPE_CONNECTION_MOBILE = 512;
		public static int TYPE_CONNECTION_DEFAULT = TYPE_CONNECTION_WIFI + TYPE_CONNECTION_MOBILE;
		/**
		 * Sent with each login by attemptLogin; the static block below starts it at
		 * TYPE_CONNECTION_DEFAULT.
		 */
		private static int connectionType;

		/**
		 * Produces a JSON object with "os" and "jvm" keys from the two getters below; on a
		 * JSONException the stack trace is printed and an empty string is returned instead.
		 */
		public static String getJSONRepresentaion()
		{
			String joS = "";
			try
			{
				JSONObject jo = new JSONObject();
				jo.put("os", getOSVersion());
				jo.put("jvm", getJvmVersion());
				joS = jo.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return joS;
		}

		/**
		 * Stores the textual local address into Peer.HOST_ADDRESS, which getHostAddress then
		 * prefers over a fresh local-host lookup.
		 */
		protected static void setHostAddress(InetAddress inetAddress)
		{
			Peer.HOST_ADDRESS = inetAddress.getHostAddress();
		}

		/**
		 * Diagnostic entry point: logs the display name of each network interface, then the
		 * interface bound to the local host address; output goes through Peer.log, so it prints
		 * only when the log flag is true.
		 */
		public static void main(String args[])
		{
			try
			{
				java.util.Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
				Peer.log("ALL: ");
				do
				{
					if (!networkInterfaces.hasMoreElements())
						break;
					NetworkInterface netInf = (NetworkInterface)networkInterfaces.nextElement();
					Peer.log((new StringBuilder()).append("NetInterface: ").append(netInf.getDisplayName()).toString());
				} while (true);
				try
				{
					NetworkInterface netInf = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
					Peer.log((new StringBuilder()).append("InetAddress.getLocalHost(): ").append(netInf.getDisplayName()).toString());
				}
				catch (UnknownHostException e)
				{
					e.printStackTrace();
				}
			}
			catch (SocketException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Yields "name,arch,version"; when java.vendor contains "Android" the name part is
		 * "Android", otherwise it is the os.name property.
		 */
		public static String getOSVersion()
		{
			String vendor_OS = System.getProperty("java.vendor");
			if (vendor_OS != null && vendor_OS.indexOf("Android") > -1)
				vendor_OS = "Android";
			else
				vendor_OS = System.getProperty("os.name");
			return (new StringBuilder()).append(vendor_OS).append(",").append(System.getProperty("os.arch")).append(",").append(System.getProperty("os.version")).toString();
		}

		/**
		 * Yields "version,vendor" from the java.version and java.vendor properties.
		 */
		public static String getJvmVersion()
		{
			return (new StringBuilder()).append(System.getProperty("java.version")).append(",").append(System.getProperty("java.vendor")).toString();
		}

		/**
		 * Asks the file system view for the device identifier on each call; with identifier X and
		 * address Y it returns "X;Y", and with a null identifier just Y.
		 */
		public String getHostIdentifier()
		{
			hostIdentifier = PeerFactory.getFileSystemView().getDeviceIdentifier();
			Peer.log((new StringBuilder()).append("HostInfo:getHostnameIdentifier(): ").append(hostIdentifier).toString());
			return hostIdentifier == null ? getHostAddress() : (new StringBuilder()).append(hostIdentifier).append(";").append(getHostAddress()).toString();
		}

		public static void setHostIdentifier(String id)
		{
			hostIdentifier = id;
		}

		/**
		 * Prefers HOST_ADDRESS recorded by createSocket; otherwise looks up the local host on
		 * every call and falls back to "none" when the lookup fails or yields no address.
		 */
		public static String getHostAddress()
		{
			String dummyReturn;
			if (Peer.HOST_ADDRESS != null)
			{
				dummyReturn = Peer.HOST_ADDRESS;
			} else
			{
				dummyReturn = "none";
				try
				{
					InetAddress ia = InetAddress.getLocalHost();
					dummyReturn = ia == null ? dummyReturn : ia.getHostAddress() == null ? dummyReturn : ia.getHostAddress();
				}
				catch (UnknownHostException e)
				{
					e.printStackTrace();
				}
			}
			return dummyReturn;
		}

		public static int getConnectionType()
		{
			return connectionType;
		}

		/**
		 * Must be set before connect to take effect, because attemptLogin reads the value when
		 * building the login message.
		 */
		public static void setConnectionType(int connectionType)
		{
			HostInfo.connectionType = connectionType;
		}

		/**
		 * Runs after the field initializers above, so TYPE_CONNECTION_DEFAULT already holds 768
		 * when it is copied here.
		 */
		static 
		{
			connectionType = TYPE_CONNECTION_DEFAULT;
		}
	}

	/**
	 * Credentials from a social login; connect(SocialContext) copies the three fields into the
	 * login message, while a null context means a plain login with settings credentials only.
	 */
	public static class SocialContext
	{

		public String socialUserID;
		public String socialProvider;
		public String socialAccessToken;

		/**
		 * Fields end up holding the arguments exactly as given, nulls included; the earlier null
		 * assignments are overwritten immediately.
		 */
		public SocialContext(String socialUserID, String socialProvider, String socialAccessToken)
		{
			this.socialUserID = null;
			this.socialProvider = null;
			this.socialAccessToken = null;
			this.socialUserID = socialUserID;
			this.socialProvider = socialProvider;
			this.socialAccessToken = socialAccessToken;
		}
	}

	/**
	 * When set, getSocketFactory returns it for every SSL socket and skips loading the keystore;
	 * plain sockets still use the default factory. Must be set before connect to affect the master
	 * connection.
	 */
	public static void setSocketFactory(SocketFactory _sf)
	{
		sf = _sf;
	}

	/**
	 * When set, getServerSocketFactory returns it for SSL server sockets; that method also stores
	 * its own keystore-built factory here, so the field becomes non-null after the first SSL
	 * server socket.
	 */
	public static void setServerSocketFactory(ServerSocketFactory _ssf)
	{
		ssf = _ssf;
	}

	/**
	 * Static; with no logger, socket errors go only to printStackTrace and log(tag, message) falls
	 * back to console output.
	 */
	public static void setLogger(LoggerIntf l)
	{
		logger = l;
	}

	public LoggerIntf getLogger()
	{
		return logger;
	}

	/**
	 * Private so only createPeer constructs it; every file system and service object and each
	 * tracking table starts fresh and empty, and the three in-progress counters start at zero.
	 */
	private Peer()
	{
		UPLOADS_IN_PROGRESS = 0;
		DOWNLOADS_IN_PROGRESS = 0;
		P2P_IN_PROGRESS = 0;
		serverSslConnection = false;
		imageLoader = new ImageLoader();
		imgLoaderOper = new ImageLoaderOperatios();
		fileSystem = new FileSystem();
		fsOp = new FileSystemOperations();
		trfFileSystem = new TRFFileSystem();
		trfFsOp = new TRFFileSystemOperations();
		peerFileSystem = new PeerFileSystem();
		gdataFilesystem = new GDataFileSystem();
		gdataFsOp = new GDataFileSystemOperations();
		shareService = new ShareService();
		shSvrOp = new ShareServiceOperations();
		waitingSetupTransferSets = new Hashtable<String, TransferSet>();
		transferSets = new Hashtable<Long, TransferSet>();
		transferResponses = new Hashtable<Object, Object>();
		operations = new Hashtable<Object, Object>();
		System.out.println((new StringBuilder()).append("Ixberen client Software/API version ").append("5.2").toString());
		System.out.println("Copyright 2003-2009 (c) Example Corp.");
	}

	public static EventDispatcher getEventDispatcher()
	{
		return eventDispatcher;
	}

	/**
	 * The dispatcher is static, so the persistence store applies to every listener and survives
	 * disconnect.
	 */
	public static void setEventStore(com.ixberen.client.api.eventx.DockerEvent.PersistenceStore persistenceStore)
	{
		eventDispatcher.setPersistenceStore(persistenceStore);
	}

	public static FileObserver getFileObserver()
	{
		return fileObserver;
	}

	public static void setFileObserver(FileObserver fo)
	{
		fileObserver = fo;
	}

	public PeerSettings getSettings()
	{
		return settings;
	}

	public ConnectionData getConnectionData()
	{
		return connectionData;
	}

	/**
	 * connectionData is null until the first successful login reaches doStartConnection, so this
	 * and the other limit getters below throw NullPointerException before then.
	 */
	public Date getConnectionDate()
	{
		return connectionData.getConnectionDate();
	}

	public int getMaxDownloads()
	{
		return connectionData.getMaxDownloads();
	}

	/**
	 * Returns the max-downloads figure; setupPeerTransferSession also checks P2P_IN_PROGRESS
	 * against that same figure.
	 */
	public int getMaxP2PTransfers()
	{
		return connectionData.getMaxDownloads();
	}

	public int getMaxFileSize()
	{
		return connectionData.getMaxFileSize();
	}

	public int getMaxUploads()
	{
		return connectionData.getMaxUploads();
	}

	public long getQuota()
	{
		return connectionData.getQuota();
	}

	/**
	 * Called for a DriveStatusMessage; updates the existing ConnectionData in place and sends that
	 * same object in the DriveUpdateEvent, so listeners and later getters see the new limits.
	 */
	void updateSystemInfo(int maxFileSize, int maxUploads, int maxDownloads, long quota, long used)
	{
		connectionData.setMaxDownloads(maxDownloads);
		connectionData.setMaxFileSize(maxFileSize);
		connectionData.setMaxUploads(maxUploads);
		connectionData.setQuota(quota);
		connectionData.setUsed(used);
		handleEvent(new DriveUpdateEvent(connectionData));
	}

	/**
	 * Settings and redirect addresses are replaced on every call even when the instance already
	 * exists, so a later call retargets the next connect; the Peer object itself is built once.
	 */
	protected static Peer createPeer(Address ra[], PeerSettings ps)
	{
		settings = ps;
		redirAddresses = ra;
		if (instance == null)
			instance = new Peer();
		return instance;
	}

	/**
	 * Each factory passes this peer and the static settings, so transfer sets share the settings
	 * object with the peer.
	 */
	public FileTransferSet createFileTransferSet()
	{
		return new FileTransferSetImpl(this, settings);
	}

	public StreamTransferSet createStreamTransferSet()
	{
		return new StreamTransferSetImpl(this, settings);
	}

	public BufferTransferSet createBufferTransferSet()
	{
		return new BufferTransferSetImpl(this, settings);
	}

	/**
	 * Background threads use this to send replies; it throws NOT_CONNECTED unless a login has
	 * completed and no disconnect has run since.
	 */
	public static Peer getRunningInstance()
		throws ConnectionException
	{
		if (!isConnected)
			throw new ConnectionException("Peer not connected", ConnectionException.NOT_CONNECTED);
		else
			return instance;
	}

	public String getAuthenticationURL(boolean secure)
		throws ConnectionException
	{
		if (!isConnected)
			throw new ConnectionException("Peer not connected", ConnectionException.NOT_CONNECTED);
		String addr = connectionData.getClientDomain();
		if (addr.indexOf(":") != -1)
			addr = addr.split(":")[0];
		return (new StringBuilder()).append(secure ? "https://" : "http://").append(addr).append("/engine?").append("x=").append(settings.getSessionUID()).append("&y=").append(settings.getPeerUID())
				.append("&z=").append(System.currentTimeMillis()).append("&xaction=dlogin").toString();
	}

	/**
	 * Returns the live table, not a copy; callers that change it change the peer's tracking state.
	 */
	public Hashtable<Long, TransferSet> getTransferences()
	{
		return transferSets;
	}

	public Hashtable<String, TransferSet> getWaitingSetupTransferences()
	{
		return waitingSetupTransferSets;
	}

	public boolean connect(SocialContext socialContext)
		throws ConnectionException
	{
		return _execConnection(socialContext);
	}

	public boolean connect()
		throws ConnectionException
	{
		return _execConnection(null);
	}

	/**
	 * Order is fixed: resolve the master address from redirAddresses, open the socket, then log
	 * in. Failures come back as ConnectionException, so the returned isConnected is true whenever
	 * this method returns normally.
	 */
	public boolean _execConnection(SocialContext socialContext)
		throws ConnectionException
	{
		if (isConnected)
			throw new ConnectionException("Already connected. Use disconnect() first", 7);
		ServerResolver sr = new ServerResolver();
		Address masterAddress = sr.requestMasterServerAddress(redirAddresses);
		connectToMasterServer(masterAddress);
		attemptLogin(socialContext);
		return isConnected;
	}

	/**
	 * Only creates the channels; the reader is started later by doStartConnection, because
	 * attemptLogin reads the login reply straight from serverInput and a running reader would
	 * compete for it.
	 */
	private void connectToMasterServer(Address address)
		throws ConnectionException
	{
		try
		{
			// Recorded for later transfer replies that carry no SSL flag of their own;
			// incomingMessage copies it into their ResponseData.
			serverSslConnection = address.isSSL();
			serverSocket = createSocket(address.getHost(), address.getPort(), address.isSSL());
			serverInput = new DataInputStream(new BufferedInputStream(serverSocket.getInputStream()));
			serverOutput = new DataOutputStream(serverSocket.getOutputStream());
			serverReader = new InputChannel(serverInput, this);
			serverWriter = new OutputChannel(serverOutput, this);
		}
		catch (IOException e)
		{
			// Fires CONNECTION_FAILED so listeners learn of the failure even if the caller ignores
			// the exception.
			isConnected = false;
			String message = (new StringBuilder()).append("Erro conectando-se ao servidor ").append(address.getHost()).append(":").append(address.getPort()).append(" isSSL: ").append(address.isSSL()).append(". O seguinte erro foi encontrado: ")
					.append(e.getMessage()).toString();
			ConnectionEvent ce = new ConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
			handleEvent(ce);
			throw new ConnectionException(message, ConnectionException.CONNECTION_FAILED);
		}
	}

	/**
	 * Goes through sendMessage, so it throws NOT_CONNECTED before a login completes.
	 */
	public void sendC2DMRegistationId(String registrationId)
		throws ConnectionException
	{
		C2DMRegistrationMessage_V4 crm = new C2DMRegistrationMessage_V4();
		crm.setRegistrationId(registrationId);
		crm.setOperation(C2DMRegistrationMessage_V4.REGISTRATION);
		sendMessage(crm);
	}

	/**
	 * Tags the notification with this peer's UID from settings so receivers can tell which device
	 * changed.
	 */
	public void sendFileObserverNotification(int event, String parentPath, String objectPath, String addedContent)
		throws ConnectionException
	{
		FileObserverNotificationMessage notificationMessage = new FileObserverNotificationMessage();
		notificationMessage.setParentPath(parentPath);
		notificationMessage.setObjectPath(objectPath);
		notificationMessage.setPeerID(getSettings().getPeerUID());
		notificationMessage.setEvent(event);
		notificationMessage.setAddedContent(addedContent);
		sendMessage(notificationMessage);
	}

	/**
	 * Sends the login through sendNotConnMessage, since isConnected is still false and sendMessage
	 * would refuse, then reads exactly one reply synchronously. Success stores the server-issued
	 * IDs and starts the connection; every other reply disconnects first and then throws a code
	 * that tells the caller why.
	 */
	private void attemptLogin(SocialContext socialContext)
		throws ConnectionException
	{
		String login = settings.getUserLogin();
		byte hash[] = settings.getHash();
		LoginMessage_V5 loginMessage = new LoginMessage_V5();
		loginMessage.setLogin(login);
		loginMessage.setMiddleclientVersion("5.2");
		hostInfo = new HostInfo();
		// The client IP field carries the "identifier;address" string built by getHostIdentifier,
		// or the address alone.
		loginMessage.setClientIP(hostInfo.getHostIdentifier());
		loginMessage.setClientHostName(settings.getDeviceName());
		loginMessage.setLang(settings.getLang());
		loginMessage.setMd5Hash(hash);
		loginMessage.setFsCode((new StringBuilder()).append(PeerFactory.getFileSystemView().getFsCode()).toString());
		// The stored user ID must be a decimal string; anything else throws NumberFormatException,
		// which is not turned into a ConnectionException.
		loginMessage.setUserID(Integer.parseInt(settings.getUserID()));
		loginMessage.setPeerID(settings.getPeerUID());
		new HostInfo();
		// Platform data is the JSON string with "os" and "jvm" keys, or an empty string if
		// building it failed.
		loginMessage.setPlatformData(HostInfo.getJSONRepresentaion());
		loginMessage.setConnectionType(com.ixberen.client.api.Peer.HostInfo.getConnectionType());
		if (socialContext != null)
		{
			loginMessage.setSocialUserID(socialContext.socialUserID);
			loginMessage.setSocialProvider(socialContext.socialProvider);
			loginMessage.setSocialAccessToken(socialContext.socialAccessToken);
		}
		try
		{
			sendNotConnMessage(loginMessage);
			MessageBuilder mBuilder = new MessageBuilder();
			Message message = mBuilder.buildMessage(serverInput);
			if (message instanceof ConnectionContextMessage)
			{
				ConnectionContextMessage ccm = (ConnectionContextMessage)message;
				// The server may assign new peer, user and session IDs; they replace the local
				// ones before anything else uses settings.
				settings.setPeerUID(ccm.getPeerUID());
				settings.setUserID((new StringBuilder()).append(ccm.getUserID()).toString());
				settings.setSessionUID(ccm.getSessionUID());
				settings.setUserLogin(settings.getUserLogin());
				// Display form "login on systemName", using the system name sent by the server.
				settings.setUserLoginWithServer((new StringBuilder()).append(settings.getUserLogin()).append(" on ").append(ccm.getSystemName()).toString());
				// Settings are persisted before the connection starts, so the stored copy carries
				// the server-issued IDs.
				SettingsManager.createPeerSettings(settings);
				doStartConnection(ccm);
				return;
			} else
			if (message instanceof LoginErrorMessage)
			{
				// Disconnect runs before the throw, so the socket and streams are closed whatever
				// the caller does with the exception.
				disconnect();
				LoginErrorMessage errM = (LoginErrorMessage)message;
				// Only PEER_LIMIT_EXCEEDED gets its own code; every other login error code is
				// reported as invalid user or password.
				if (errM.getError() == LoginErrorMessage.PEER_LIMIT_EXCEEDED)
					throw new ConnectionException("Sorry, the number of simultaneous connected devices exceeded limit for your account.", ConnectionException.PEER_LIMIT_EXCEEDED);
				else
					throw new ConnectionException((new StringBuilder()).append("Invalid user or pass for ").append(login).toString(), ConnectionException.INVALID_USERPASS);
			} else
			if (message instanceof SoftwareUpdateMessage_V3)
			{
				SoftwareUpdateMessage_V3 m = (SoftwareUpdateMessage_V3)message;
				disconnect();
				SoftwareUpdateData data = ObjectBuilder.buildSoftwareUpdateData(m.getData());
				// The update data built from the message rides along in the exception, so the
				// caller can show its message and act on it.
				throw new ConnectionException(data.message, ConnectionException.DEPRECATED_PEER_VERSION, data);
			} else
			if (message instanceof DisconnectMessage)
			{
				log("DisconnectMessage received!");
				DisconnectMessage m = (DisconnectMessage)message;
				disconnect();
				// Code 9 marks a server-initiated disconnect during login; the text is the reason
				// sent by the server.
				throw new ConnectionException(m.getReasonDesc(), 9);
			} else
			{
				log((new StringBuilder()).append("Unknow message:: attemptLogin(): ").append(message).toString());
				disconnect();
				throw new ConnectionException("Unknow error trying login", ConnectionException.UNKNOW);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached only after an IOException while sending the login or reading the reply; every
		// other path has already returned or thrown.
		throw new ConnectionException("Unknow error trying login", ConnectionException.UNKNOW);
	}

	/**
	 * True when any registered transfer set reports that it is transferring, otherwise whether
	 * local file server instances exist; sets still waiting for setup are not consulted.
	 */
	public boolean isTransfering()
	{
		boolean transferring;
		Enumeration<TransferSet> trans = transferSets.elements();
		do
		{
			if (!trans.hasMoreElements())
				break;
			TransferSet t = trans.nextElement();
			if (t.isTransfering())
			{
				return true;
			}
		} while (true);
		transferring = LocalFileServer_V2.FileServerFactory.hasInstances();
		return transferring;
	}

	public JSONObject getExtraMetadata()
	{
		return extraMetadata;
	}

	/**
	 * A null or empty string keeps the previous extraMetadata, and malformed JSON also leaves it
	 * unchanged after printing the error.
	 */
	private void saveMetadata(Integer userID, String metadata)
	{
		if (metadata != null && !metadata.equals(""))
			try
			{
				extraMetadata = new JSONObject(metadata);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Synchronized and guarded by isConnected so it runs once per connection. Metadata is parsed
	 * before ShareManager reads it, the reader starts only now because the login reply is already
	 * consumed, and the CONNECTED event is sent only when the static events flag is true.
	 */
	private synchronized void doStartConnection(ConnectionContextMessage m)
	{
		if (!isConnected)
		{
			isConnected = true;
			connectionData = new ConnectionData(m.getMaxDownloads(), m.getMaxUploads(), m.getMaxFileSize(), m.getQuota(), m.getUsed(), m.getClientDomain(), m.getSystemName(), m.getBackupNamespace(), m.getSessionUID(),
					m.getExternalIP());
			saveMetadata(m.getUserID(), m.getExtraMetadata());
			ShareManager.loadDeviceShareData(extraMetadata);
			// Start time for getElapsedTime.
			connectionTimestamp = System.currentTimeMillis();
			serverReader.start();
			serverWriter.setCanPing(true);
			serverWriter.setTimer();
			// Runs before the download directory is cleared and before the CONNECTED event, so
			// pending transfers are reconciled before listeners react.
			updatePendingTransferData(m.getTransferData());
			clearUserDownloadDir();
			ConnectionEvent ce = new ConnectionEvent(ConnectionEvent.CONNECTED);
			if (events)
				handleEvent(ce);
		}
	}

	/**
	 * The server's JSON object is keyed by transference ID; every unfinished local transference
	 * whose key exists has its transfer set requested, and one whose key is missing makes
	 * JSONObject.get throw, so it is removed. With keys {"42"} and unfinished 42 and 43, 42 is
	 * kept and 43 removed; malformed data becomes an empty object, so all unfinished transferences
	 * are removed.
	 */
	private void updatePendingTransferData(String transferData)
	{
		Object jsonTransData;
		try
		{
			jsonTransData = new JSONObject(transferData);
		}
		catch (JSONException e1)
		{
			jsonTransData = new JSONObject();
			e1.printStackTrace();
		}
		TransferenceManager tm = TransferenceManager.getInstance();
		log("Peer::updatePendingTransferData(String transferData)");
		try
		{
			Transference ts[] = tm.getUnfinished();
			Transference as[];
			int j = (as = ts).length;
			for (int i = 0; i < j; i++)
			{
				Transference t = as[i];
				try
				{
					// Keys are compared as decimal strings of the transference ID, so ID 42
					// matches key "42".
					if (((JSONObject) (jsonTransData)).get((new StringBuilder()).append("").append(t.getTransferenceID()).toString()) != null)
					{
						log("Peer::updatePendingTransferData:  getting transfers");
						t.getTransferSet();
					}
					continue;
				}
				catch (JSONException e)
				{
					tm.remove(t);
					e.printStackTrace();
				}
				continue;
			}

		}
		catch (ConnectionException e)
		{
			// A ConnectionException from the manager calls aborts the loop, leaving any later
			// transferences unchecked.
			e.printStackTrace();
		}
	}

	/**
	 * Listeners live on the static dispatcher, so they survive disconnect until removeListener or
	 * removeListeners is called.
	 */
	public static void addListener(DockerListener agl)
	{
		eventDispatcher.addListener(agl);
	}

	public static void removeListener(DockerListener agl)
	{
		eventDispatcher.removeListener(agl);
	}

	/**
	 * Resolves to the download directory plus the user login, for example "/d" and "u1" give
	 * "/d/u1", creating it and any missing parents when absent.
	 */
	public File getUserDownloadDir()
	{
		File uDir = new File((new StringBuilder()).append(getSettings().getDownloadDirectory()).append(File.separator).append(getSettings().getUserLogin()).toString());
		if (!uDir.exists())
			uDir.mkdirs();
		return uDir;
	}

	/**
	 * Deletes only plain files directly inside the user directory; subdirectories and their
	 * contents stay. listFiles returns null when the directory cannot be listed, which leaves
	 * nothing to delete.
	 */
	public void clearUserDownloadDir()
	{
		File list[] = getUserDownloadDir().listFiles();
		if (list != null)
		{
			File as[];
			int j = (as = list).length;
			for (int i = 0; i < j; i++)
			{
				File f = as[i];
				if (f.isFile())
					f.delete();
			}

		}
	}

	/**
	 * Dispatches one server message. The five operation handlers get first refusal and receive the
	 * shared operations table that Blocker polls; a true result from postResult means the message
	 * was consumed. After that the first matching instanceof branch wins, so reordering the tests
	 * changes which branch a message matching several of them reaches.
	 */
	protected void incomingMessage(Message incoming)
		throws Throwable
	{
		if (fsOp.postResult(incoming, operations, fileSystem));
		else
		if (imgLoaderOper.postResult(incoming, operations, imageLoader));
		else
		if (trfFsOp.postResult(incoming, operations, trfFileSystem));
		else
		if (peerFileSystem.peerFsOp.postResult(incoming, operations, peerFileSystem));
		else
		if (shSvrOp.postResult(incoming, operations, shareService));
		else
		if (incoming instanceof ServerErrorMessage)
			disconnect();
		else
		if (incoming instanceof PlayMessage)
		{
			PlayMessage m = (PlayMessage)incoming;
			Player.play(m.getPath());
		} else
		if ((incoming instanceof AliveMessage) || (incoming instanceof HelloClientMessage));
		else
		if (incoming instanceof DriveStatusMessage)
		{
			DriveStatusMessage m = (DriveStatusMessage)incoming;
			updateSystemInfo((int)m.getMaxFileSize(), m.getMaxUploads(), m.getMaxDownloads(), m.getQuota(), m.getUsed());
		} else
		if (incoming instanceof FileTransferStateMessage)
		{
			FileTransferStateMessage ftsm = (FileTransferStateMessage)incoming;
			log((new StringBuilder()).append("ID/UID-----------------> ").append(ftsm.getTransferenceID()).append(" / ").append(ftsm.getTransferUID()).append(" messageType: ").append(ftsm.getState()).toString());
			FileSystemCache fsCache = FileSystemCache.getInstance();
			// Transfer sets are keyed by transference ID; ts is null for an unknown ID, and then
			// each state branch except TRANSFERING does nothing.
			TransferSet ts = transferSets.get(new Long(ftsm.getTransferenceID()));
			log((new StringBuilder()).append(" TRANSFER SET -----------------> ").append(ts).toString());
			if (ftsm.getState() == FileTransferStateMessage.TRANSFERING)
			{
				// Only the one node hash from the message is invalidated, so the next listing of
				// that node reloads instead of using the cache.
				int hashes[] = new int[1];
				hashes[0] = ftsm.getNodeHash();
				int as[];
				int j = (as = hashes).length;
				for (int i = 0; i < j; i++)
				{
					int hash = as[i];
					fsCache.invalidate(hash);
				}

			} else
			if (ftsm.getState() == FileTransferStateMessage.FINISHED)
			{
				if (ts != null)
					ts.notifyFinished();
			} else
			if (ftsm.getState() == FileTransferStateMessage.INTERRUPTED)
			{
				if (ts != null)
					ts.notifyInterrupted();
			} else
			if (ftsm.getState() == FileTransferStateMessage.ERROR || ftsm.getState() == FileTransferStateMessage.CHECKSUM_ERR)
			{
				log("Peer: Notify error!");
				if (ts != null)
					ts.notifyError();
			} else
			if (ftsm.getState() == FileTransferStateMessage.PAUSED && ts != null)
			{
				// The notify wakes a thread blocked in stopTransference, which sent the cancel and
				// waits on this same monitor; it must be called while holding ts.
				synchronized (ts)
				{
					ts.notify();
					ts.notifyPaused();
				}
			}
		} else
		if (incoming instanceof InitDownloadEventMessage)
		{
			DownloadNotificationEvent de = new DownloadNotificationEvent();
			de.setVersionID(((InitDownloadEventMessage)incoming).getVersionID());
			handleEvent(de);
		} else
		if (incoming instanceof FileTransferReplyMessage)
		{
			// Reply to setupUploadSession or setupDownloadSession: the waiting set is taken out by
			// transfer UID and the response stored under the same UID in transferResponses before
			// setSetupDone, so the set finds its data once released. Transfer type is fixed at 13
			// and the SSL flag copies the master connection.
			FileTransferReplyMessage transferReplyMessage = (FileTransferReplyMessage)incoming;
			TransferSet caller = waitingSetupTransferSets.remove(transferReplyMessage.getTransferUID());
			TransferSetImpl.ResponseData rd = new TransferSetImpl.ResponseData();
			rd.cookie = transferReplyMessage.getCookie();
			rd.status = transferReplyMessage.getStatus();
			rd.port = transferReplyMessage.getPort();
			rd.ip = transferReplyMessage.getIp();
			rd.versionID = transferReplyMessage.getFileID();
			rd.transferenceID = transferReplyMessage.getTransferenceID();
			rd.isSSL = serverSslConnection;
			rd.transferType = 13;
			// A non-zero old transference ID names a superseded transference, which is removed
			// from the manager; a failure there is printed and the reply is still processed.
			if (transferReplyMessage.getOldTransferenceID() != 0L)
				try
				{
					TransferenceManager.getInstance().remove(transferReplyMessage.getOldTransferenceID());
				}
				catch (ConnectionException e)
				{
					e.printStackTrace();
				}
			transferResponses.put(transferReplyMessage.getTransferUID(), rd);
			caller.setSetupDone(true);
		} else
		if (incoming instanceof PeerFileTransferReplyMessage_V2)
		{
			log("PeerFileTransferReplyMessage_V2 received");
			PeerFileTransferReplyMessage_V2 transferReplyMessage = (PeerFileTransferReplyMessage_V2)incoming;
			TransferSet caller = waitingSetupTransferSets.remove(transferReplyMessage.getTransferUID());
			TransferSetImpl.ResponseData rd = new TransferSetImpl.ResponseData();
			rd.cookie = transferReplyMessage.getCookie();
			rd.status = transferReplyMessage.getStatus();
			rd.port = transferReplyMessage.getPort();
			rd.ip = transferReplyMessage.getAddress();
			rd.transferenceID = transferReplyMessage.getTransferenceID();
			// Unlike the base reply, this version carries its own SSL flag, where 1 means SSL and
			// any other value means plain.
			rd.isSSL = transferReplyMessage.getUseSsl() == 1;
			rd.transferType = transferReplyMessage.getTransferType();
			rd.fileSystemPath = transferReplyMessage.getFileSystemPath();
			rd.streamMethod = transferReplyMessage.getStreamMethod();
			rd.transferLentgh = transferReplyMessage.getTransferLength();
			transferResponses.put(transferReplyMessage.getTransferUID(), rd);
			caller.setSetupDone(true);
		} else
		if (incoming instanceof PeerFileTransferReplyMessage_V5)
		{
			log("PeerFileTransferReplyMessage_V2 received");
			PeerFileTransferReplyMessage_V5 transferReplyMessage = (PeerFileTransferReplyMessage_V5)incoming;
			TransferSet caller = waitingSetupTransferSets.remove(transferReplyMessage.getTransferUID());
			TransferSetImpl.ResponseData rd = new TransferSetImpl.ResponseData();
			rd.cookie = transferReplyMessage.getCookie();
			rd.status = transferReplyMessage.getStatus();
			rd.port = transferReplyMessage.getPort();
			rd.ip = transferReplyMessage.getAddress();
			rd.transferenceID = transferReplyMessage.getTransferenceID();
			rd.isSSL = transferReplyMessage.getUseSsl() == 1;
			rd.transferType = transferReplyMessage.getTransferType();
			rd.fileSystemPath = transferReplyMessage.getFileSystemPath();
			rd.streamMethod = transferReplyMessage.getStreamMethod();
			rd.transferLentgh = transferReplyMessage.getTransferLength();
			// Adds the resource type to the fields of the V2 reply.
			rd.resourceType = transferReplyMessage.getResourceType();
			transferResponses.put(transferReplyMessage.getTransferUID(), rd);
			caller.setSetupDone(true);
		} else
		if (incoming instanceof PeerFileTransferReplyMessage)
		{
			log("PeerFileTransferReplyMessage received");
			PeerFileTransferReplyMessage transferReplyMessage_V1 = (PeerFileTransferReplyMessage)incoming;
			TransferSet caller = waitingSetupTransferSets.remove(transferReplyMessage_V1.getTransferUID());
			TransferSetImpl.ResponseData rd = new TransferSetImpl.ResponseData();
			rd.cookie = transferReplyMessage_V1.getCookie();
			rd.status = transferReplyMessage_V1.getStatus();
			rd.port = transferReplyMessage_V1.getPort();
			rd.ip = transferReplyMessage_V1.getAddress();
			rd.transferenceID = transferReplyMessage_V1.getTransferenceID();
			// The base reply has no SSL flag, so the master connection's setting is used.
			rd.isSSL = serverSslConnection;
			rd.transferType = transferReplyMessage_V1.getTransferType();
			transferResponses.put(transferReplyMessage_V1.getTransferUID(), rd);
			caller.setSetupDone(true);
		} else
		if (incoming instanceof PeerPrepareFileTransferMessage_V5)
		{
			PeerPrepareFileTransferMessage_V5 peerTransferMessage = (PeerPrepareFileTransferMessage_V5)incoming;
			log((new StringBuilder()).append("PeerPrepareFileTransferMessage_V5 received: + ").append(peerTransferMessage.getResourceType()).toString());
			TransferSetImpl.ResponseData rd = new TransferSetImpl.ResponseData();
			rd.cookie = peerTransferMessage.getCookie();
			rd.status = peerTransferMessage.getStatus();
			rd.port = peerTransferMessage.getPort();
			rd.ip = peerTransferMessage.getAddress();
			String compositePath = peerTransferMessage.getFileSystemPath();
			if (compositePath.indexOf(";") > -1)
			{
				String parts[] = compositePath.split(";");
				rd.fileSystemPath = parts[0];
				rd.virtualSystemPath = parts[1];
			} else
			{
				rd.fileSystemPath = compositePath;
			}
			rd.streamMethod = peerTransferMessage.getStreamMethod();
			rd.isSSL = serverSslConnection;
			rd.transferLentgh = peerTransferMessage.getTransferLength();
			rd.resourceType = peerTransferMessage.getResourceType();
			LocalFileServer_V2 fs = new LocalFileServer_V2();
			fs.handleProxynessTransfer(rd);
		} else
		if (incoming instanceof PeerPrepareFileTransferMessage_V2)
		{
			PeerPrepareFileTransferMessage_V2 peerTransferMessage = (PeerPrepareFileTransferMessage_V2)incoming;
			TransferSetImpl.ResponseData rd = new TransferSetImpl.ResponseData();
			rd.cookie = peerTransferMessage.getCookie();
			rd.status = peerTransferMessage.getStatus();
			rd.port = peerTransferMessage.getPort();
			rd.ip = peerTransferMessage.getAddress();
			String compositePath = peerTransferMessage.getFileSystemPath();
			if (compositePath.indexOf(";") > -1)
			{
				String parts[] = compositePath.split(";");
				rd.fileSystemPath = parts[0];
				rd.virtualSystemPath = parts[1];
			} else
			{
				rd.fileSystemPath = compositePath;
			}
			rd.streamMethod = peerTransferMessage.getStreamMethod();
			rd.isSSL = serverSslConnection;
			rd.transferLentgh = peerTransferMessage.getTransferLength();
			LocalFileServer_V2 fs = new LocalFileServer_V2();
			fs.handleProxynessTransfer(rd);
		} else
		if (incoming instanceof PeerPrepareFileTransferMessage)
		{
			PeerPrepareFileTransferMessage peerTransferMessage_V1 = (PeerPrepareFileTransferMessage)incoming;
			TransferSetImpl.ResponseData rd = new TransferSetImpl.ResponseData();
			rd.cookie = peerTransferMessage_V1.getCookie();
			rd.status = peerTransferMessage_V1.getStatus();
			rd.port = peerTransferMessage_V1.getPort();
			rd.ip = peerTransferMessage_V1.getAddress();
			rd.fileSystemPath = peerTransferMessage_V1.getFilename();
			rd.isSSL = serverSslConnection;
			// The base message uses the older LocalFileServer, which serves the plain filename
			// with no split.
			LocalFileServer fs = new LocalFileServer();
			fs.serveFile(rd);
		} else
		if (incoming instanceof LocalListRequestMessage)
		{
			LocalListRequestMessage llrm = (LocalListRequestMessage)incoming;
			// Listing type 0 and paging values of -1 are passed, with retrieveFiles as the hiding
			// flag; the reply always goes through the master server, never direct.
			JSONArray result = ObjectBuilder.buildPFilesJSonArray(buildLocalList((byte)0, llrm.getParent(), llrm.getTransactionID(), llrm.getIsRoot(), llrm.retrieveFiles(), -1, -1, -1), false);
			LocalListRequestReplyMessage plfrm = new LocalListRequestReplyMessage();
			plfrm.setList(result.toString());
			plfrm.setTransactionID(llrm.getTransactionID());
			sendMessage(plfrm);
		} else
		if (incoming instanceof PeerListFilesMessage_V3)
		{
			PeerListFilesMessage_V3 plfm = (PeerListFilesMessage_V3)incoming;
			// Paged listing with thumbnail kind; attemptDirect 1 lets sendLocalList try a direct
			// connection first.
			PFile result[] = buildLocalList(plfm.getListingType(), plfm.getPath(), plfm.getTransactionID(), plfm.getIsRoot(), true, plfm.getStart(), plfm.getAmount(), plfm.getThumbKind());
			sendLocalList(result, plfm.getTransactionID(), plfm.getAttemptDirect() == 1);
		} else
		if (incoming instanceof PeerListSharedFilesMessage_V4)
		{
			PeerListSharedFilesMessage_V4 plsfm = (PeerListSharedFilesMessage_V4)incoming;
			// The hash list, requesting user and visitor details decide which shared entries
			// buildSharedList returns.
			PFile result[] = buildSharedList(plsfm.getListingType(), plsfm.getHashes(), plsfm.getRequestingSystemUserID(), plsfm.getPath(), plsfm.getThumbKind(), plsfm.getVisitorName(), plsfm.getVisitorEmail(), plsfm.getUserUID());
			sendLocalList(result, plsfm.getTransactionID(), plsfm.getAttemptDirect() == 1);
		} else
		if (incoming instanceof FileUploadRequestMessage)
		{
			FileUploadRequestMessage furm = (FileUploadRequestMessage)incoming;
			handleWebUploadRequest(furm);
		} else
		if (incoming instanceof P2POperationMessage_V5)
		{
			log("Peer:incomig: P2POperationMessage received");
			P2POperationMessage_V5 p2pom = (P2POperationMessage_V5)incoming;
			// Alien requests are refused with status 1 and a JSON null param, without touching the
			// file system.
			if (p2pom.isAlien())
			{
				log("Peer:incomig: P2POperationMessage alien command received. Permission denied");
				P2POperationReplyMessage_V2 reply = new P2POperationReplyMessage_V2();
				reply.setOperation(p2pom.getOperation());
				reply.setTransactionID(p2pom.getTransactionID());
				reply.setStatus((byte)1);
				reply.setParam(JSONObject.NULL.toString());
				reply.setPeerRequestUID(p2pom.getPeerRequestUID());
				sendMessage(reply);
			} else
			if (p2pom.getOperation() == P2POperationMessage_V5.CREATE_OPERATION)
			{
				log((new StringBuilder()).append("Peer:incomig: P2POperationMessage path: ").append(p2pom.getStringParam()).toString());
				File newFolder = PeerFactory.getFileSystemView().createFileObject(p2pom.getStringParam());
				P2POperationReplyMessage_V2 reply;
				if (newFolder == null)
				{
					reply = new P2POperationReplyMessage_V2();
					reply.setOperation(p2pom.getOperation());
					reply.setTransactionID(p2pom.getTransactionID());
					reply.setStatus((byte)1);
					reply.setParam(JSONObject.NULL.toString());
					reply.setPeerRequestUID(p2pom.getPeerRequestUID());
				} else
				{
					PFile newPFile = new PFile(newFolder);
					JSONObject joFile = ObjectBuilder.encodePFile(newPFile, false);
					reply = new P2POperationReplyMessage_V2();
					reply.setOperation(p2pom.getOperation());
					reply.setTransactionID(p2pom.getTransactionID());
					reply.setStatus((byte)0);
					reply.setParam(joFile.toString());
					reply.setPeerRequestUID(p2pom.getPeerRequestUID());
					log((new StringBuilder()).append("Peer:incomig: P2POperationMessage joFile ").append(joFile.toString()).toString());
				}
				sendMessage(reply);
			} else
			if (p2pom.getOperation() == P2POperationMessage_V5.DELETE_OPERATION)
			{
				// DELETE reports status 0 when the view says the entry was deleted, otherwise 1,
				// with no param.
				boolean deleted = PeerFactory.getFileSystemView().delete(new PFile(new File(p2pom.getStringParam())));
				P2POperationReplyMessage_V2 reply = new P2POperationReplyMessage_V2();
				reply.setOperation(p2pom.getOperation());
				reply.setTransactionID(p2pom.getTransactionID());
				reply.setStatus(deleted ? (byte)0 : (byte)1);
				reply.setPeerRequestUID(p2pom.getPeerRequestUID());
				sendMessage(reply);
			}
		} else
		if (incoming instanceof P2POperationMessage_V2)
		{
			log("Peer:incomig: P2POperationMessage received");
			P2POperationMessage_V2 p2pom = (P2POperationMessage_V2)incoming;
			// Same CREATE and DELETE handling as the V5 branch, but with no alien check.
			if (p2pom.getOperation() == P2POperationMessage_V2.CREATE_OPERATION)
			{
				log((new StringBuilder()).append("Peer:incomig: P2POperationMessage path: ").append(p2pom.getStringParam()).toString());
				File newFolder = PeerFactory.getFileSystemView().createFileObject(p2pom.getStringParam());
				P2POperationReplyMessage_V2 reply;
				if (newFolder == null)
				{
					reply = new P2POperationReplyMessage_V2();
					reply.setOperation(p2pom.getOperation());
					reply.setTransactionID(p2pom.getTransactionID());
					reply.setStatus((byte)1);
					reply.setParam(JSONObject.NULL.toString());
					reply.setPeerRequestUID(p2pom.getPeerRequestUID());
				} else
				{
					PFile newPFile = new PFile(newFolder);
					JSONObject joFile = ObjectBuilder.encodePFile(newPFile, false);
					reply = new P2POperationReplyMessage_V2();
					reply.setOperation(p2pom.getOperation());
					reply.setTransactionID(p2pom.getTransactionID());
					reply.setStatus((byte)0);
					reply.setParam(joFile.toString());
					reply.setPeerRequestUID(p2pom.getPeerRequestUID());
					log((new StringBuilder()).append("Peer:incomig: P2POperationMessage joFile ").append(joFile.toString()).toString());
				}
				sendMessage(reply);
			} else
			if (p2pom.getOperation() == P2POperationMessage_V2.DELETE_OPERATION)
			{
				boolean deleted = PeerFactory.getFileSystemView().delete(new PFile(new File(p2pom.getStringParam())));
				P2POperationReplyMessage_V2 reply = new P2POperationReplyMessage_V2();
				reply.setOperation(p2pom.getOperation());
				reply.setTransactionID(p2pom.getTransactionID());
				reply.setStatus(deleted ? (byte)0 : (byte)1);
				reply.setPeerRequestUID(p2pom.getPeerRequestUID());
				sendMessage(reply);
			}
		} else
		if (incoming instanceof FileDownloadRequestMessage)
		{
			FileDownloadRequestMessage fdrm = (FileDownloadRequestMessage)incoming;
			// The response is sent from the finally block, so the server gets status 0 on success
			// and 1 on a TransferenceException; a ConnectionException from setup or from sending
			// the response is only printed.
			int status = 0;
			try
			{
				try
				{
					setupDownloadSession(fdrm);
					status = 0;
				}
				catch (TransferenceException e)
				{
					e.printStackTrace();
					status = 1;
				}
				finally
				{
					FileDownloadRequestResponseMessage response = new FileDownloadRequestResponseMessage(status);
					sendMessage(response);
				}
			}
			catch (ConnectionException e)
			{
				e.printStackTrace();
			}
		} else
		if (incoming instanceof AccountValidationReplyMessage_V5)
		{
			// Any account validation reply ends the connection.
			disconnect();
		} else
		if (incoming instanceof FileObserverNotificationMessage)
		{
			log("###############################################");
			log("RECEIVED FileObserverNotificationMessage!!!");
			log("###############################################");
			FileObserverNotificationMessage fonm = (FileObserverNotificationMessage)incoming;
			// Added content is decoded only when the sending device is known; otherwise the event
			// carries null for the added file.
			PFile added = null;
			if (fonm.getAddedContent() != null)
			{
				Device d = Device.getDeviceById(fonm.getPeerID());
				if (d != null)
					added = ObjectBuilder.decodePFile(new JSONObject(fonm.getAddedContent()), d);
			}
			log((new StringBuilder()).append("RECEIVED new file via Observer: ").append(fonm.getAddedContent()).toString());
			handleEvent(new FileChangeEvent(fonm.getParentPath(), fonm.getObjectPath(), fonm.getEvent(), fonm.getPeerID(), added));
		} else
		if (incoming instanceof NetworkUpdateMessage_V2)
		{
			NetworkUpdateMessage_V2 num = (NetworkUpdateMessage_V2)incoming;
			log("###############################################");
			log((new StringBuilder()).append("RECEIVED NetworkUpdateMessage_V2!!! --> ").append((int)num.getStatus()).toString());
			log("###############################################");
			// The event is injected into Device before it is dispatched, so listeners see the
			// updated network state.
			NetworkUpdateEvent nue = new NetworkUpdateEvent(new Integer(num.getPeerList()), num.getStatus(), num.getMajorProtocolVersion());
			Device.injectNetworkEvent(nue);
			handleEvent(nue);
		} else
		if (incoming instanceof ShareNotificationMessage_V5)
		{
			log("###############################################");
			log("RECEIVED ShareNoticiationMessage_V5!!!");
			log("###############################################");
			ShareNotificationMessage_V5 sm = (ShareNotificationMessage_V5)incoming;
			Device d = Device.getDeviceById(sm.getPeerID());
			// Privileges of a known device are updated before the share event is dispatched; an
			// unknown device still produces the event.
			if (d != null)
				d.privileges = sm.getPrivilegies();
			handleEvent(com.ixberen.client.api.eventx.ShareEvent.parseToEvent(sm));
		} else
		if (incoming instanceof DisconnectMessage)
		{
			// The DISCONNECTED event is queued before disconnect clears state.
			handleEvent(new ConnectionEvent(ConnectionEvent.DISCONNECTED));
			disconnect();
		} else
		if (incoming instanceof GDataReplyMessage)
		{
			GDataReplyMessage m = (GDataReplyMessage)incoming;
			com.ixberen.client.api.eventx.GDataEvent.GDataResult result = new com.ixberen.client.api.eventx.GDataEvent.GDataResult();
			result.gdataID = m.getGdataID();
			result.status = m.getStatus();
			result.transactionID = m.getTransactionID();
			result.versionID = m.getVersionID();
			result.formerNodeHash = m.getFormerNodeHash();
			result.captchaURL = m.getCaptchaURL();
			result.captchaToken = m.getCaptchToken();
			GDataEvent gEvent;
			// Status 1 is an error whose text comes from "errorMessage" in the data JSON, or
			// "none" if that cannot be read; every other status counts as finished.
			if (m.getStatus() == 1)
			{
				try
				{
					JSONObject data = new JSONObject(m.getData());
					result.errorMessage = data.getString("errorMessage");
				}
				catch (JSONException e)
				{
					result.errorMessage = "none";
				}
				gEvent = new GDataEvent(GDataEvent.ERROR, new Exception("Error executing gdata operation"), result);
			} else
			{
				gEvent = new GDataEvent(GDataEvent.FINISHED, result);
			}
			FileSystemCache fsCache = FileSystemCache.getInstance();
			// The former node's cache entry is invalidated in both the error and finished cases,
			// before listeners receive the event.
			fsCache.invalidate(result.formerNodeHash);
			handleEvent(gEvent);
		} else
		if (incoming instanceof P2PDTestTransferInitServerMessage_V5)
		{
			log("P2PDTestTransferInitServerMessage received");
			P2PDTestTransferInitServerMessage_V5 pttm = (P2PDTestTransferInitServerMessage_V5)incoming;
			LocalFileServer_V2 server = LocalFileServer_V2.FileServerFactory.createServerInstance(pttm.getTransferUID());
			P2PDTestTransferInitServerReplyMessage_V2 initServerReplyMesg = new P2PDTestTransferInitServerReplyMessage_V2();
			initServerReplyMesg.setRequestingPeerID(pttm.getRequestingPeerID());
			initServerReplyMesg.setTransferUID(pttm.getTransferUID());
			try
			{
				log("Server will prepare listening");
				server.startListening(pttm.getPort(), pttm.getUseSsl() == 1);
				initServerReplyMesg.setStatus(P2PDTestTransferInitServerReplyMessage_V2.LISTENING);
				// The port actually bound is reported, which need not equal the requested port.
				initServerReplyMesg.setPort(server.connectedPort);
				String targetPath;
				String virtualTargetPath = null;
				// The target path follows the same "real;virtual" rule as the prepare messages.
				if (pttm.getTargetFileSystemPath().indexOf(";") > -1)
				{
					String parts[] = pttm.getTargetFileSystemPath().split(";");
					targetPath = parts[0];
					virtualTargetPath = parts[1];
				} else
				{
					targetPath = pttm.getTargetFileSystemPath();
				}
				server.startLocalServer(pttm.getTransferUID(), pttm.getKey(), targetPath, pttm.getTestOnly() == 1, pttm.getStreamMethod(), pttm.getTransferLength(), pttm.getResourceType(),
						virtualTargetPath);
				log("Releasing method flow for incoming P2PDTestTransferInitServerMessage_V2");
			}
			catch (Exception e2)
			{
				initServerReplyMesg.setStatus(P2PDTestTransferInitServerReplyMessage_V2.COULD_NOT_LISTEN);
				e2.printStackTrace();
			}
			sendMessage(initServerReplyMesg);
		} else
		if (incoming instanceof P2PDTestTransferInitServerMessage_V2)
		{
			log("P2PDTestTransferInitServerMessage received");
			P2PDTestTransferInitServerMessage_V2 pttm = (P2PDTestTransferInitServerMessage_V2)incoming;
			LocalFileServer_V2 server = LocalFileServer_V2.FileServerFactory.createServerInstance(pttm.getTransferUID());
			P2PDTestTransferInitServerReplyMessage_V2 initServerReplyMesg = new P2PDTestTransferInitServerReplyMessage_V2();
			initServerReplyMesg.setRequestingPeerID(pttm.getRequestingPeerID());
			initServerReplyMesg.setTransferUID(pttm.getTransferUID());
			try
			{
				log("Server will prepare listening");
				server.startListening(pttm.getPort(), pttm.getUseSsl() == 1);
				initServerReplyMesg.setStatus(P2PDTestTransferInitServerReplyMessage_V2.LISTENING);
				initServerReplyMesg.setPort(server.connectedPort);
				// The V2 message has no resource type or virtual path, so 10 and null are passed.
				server.startLocalServer(pttm.getTransferUID(), pttm.getKey(), pttm.getTargetFileSystemPath(), pttm.getTestOnly() == 1, pttm.getStreamMethod(), pttm.getTransferLength(), 10, null);
				log("Releasing method flow for incoming P2PDTestTransferInitServerMessage_V2");
			}
			catch (Exception e2)
			{
				initServerReplyMesg.setStatus(P2PDTestTransferInitServerReplyMessage_V2.COULD_NOT_LISTEN);
				e2.printStackTrace();
			}
			sendMessage(initServerReplyMesg);
		} else
		if (incoming instanceof P2PDTestTransferInitServerMessage)
		{
			// The V1 server socket is always SSL, the reply status reflects only the socket step,
			// and startLocalServer runs after the try whatever its outcome.
			P2PDTestTransferInitServerMessage pttm_V1 = (P2PDTestTransferInitServerMessage)incoming;
			LocalFileServer server = LocalFileServer.FileServerFactory.createServerInstance(pttm_V1.getTransferUID());
			P2PDTestTransferInitServerReplyMessage initServerReplyMesg = new P2PDTestTransferInitServerReplyMessage();
			initServerReplyMesg.setTransferUID(pttm_V1.getTransferUID());
			try
			{
				server.createServerSocket(pttm_V1.getPort(), true);
				initServerReplyMesg.setStatus(P2PDTestTransferInitServerReplyMessage.LISTENING);
				initServerReplyMesg.setPort(server.connectedPort);
			}
			catch (Exception e2)
			{
				initServerReplyMesg.setStatus(P2PDTestTransferInitServerReplyMessage.COULD_NOT_LISTEN);
				e2.printStackTrace();
			}
			server.startLocalServer(pttm_V1.getKey(), pttm_V1.getFilePath(), pttm_V1.getTestOnly() == 1);
			sendMessage(initServerReplyMesg);
		} else
		if (incoming instanceof P2PDInitTestTranferMessage_V2)
		{
			// Fields are copied into locals so the anonymous thread can use them; the outgoing
			// connect runs on a new thread so message dispatch is not held for up to 18 seconds.
			// The reply status is 11 on success and 12 on any failure.
			P2PDInitTestTranferMessage_V2 ittm = (P2PDInitTestTranferMessage_V2)incoming;
			boolean useSsl = ittm.getUseSsl() == 1;
			String peerAdresses[] = ittm.getAddress().split(",");
			int port = ittm.getPort();
			String transferUID = ittm.getTransferUID();
			String key = ittm.getKey();
			int testOnly = ittm.getTestOnly();
			boolean isSsl = useSsl;
			(new Thread(new Runnable()
			{

				// Passed as createSocket's timeout, which then serves as both the connect and the
				// read timeout; 18000 means 18 seconds for each.
				final int timeOut;
				private Socket peerSocket;

				public void run()
				{
					boolean error;
					error = false;
					try
					{
						peerSocket = null;
						try
						{
							// Event firing is off, so a failed attempt to reach another peer does
							// not raise CONNECTION_FAILED as if the master link had dropped.
							peerSocket = Peer.createSocket(peerAdresses[0], port, isSsl, false, timeOut);
						}
						catch (ConnectionException e1)
						{
							// The address field is a comma-separated list; only the first two
							// entries are ever tried, the second only after the first fails.
							if (peerAdresses.length > 1)
							{
								try
								{
									peerSocket = Peer.createSocket(peerAdresses[1], port, isSsl, false, timeOut);
								}
								catch (ConnectionException e)
								{
									error = true;
									e.printStackTrace();
								}
							} else
							{
								error = true;
								if (peerSocket != null && !peerSocket.isClosed())
									peerSocket.close();
							}
						}
						if (peerSocket != null && !error)
						{
							// 64 KiB buffers, larger than the 10 KiB send and 32 KiB receive sizes
							// createSocket sets.
							peerSocket.setReceiveBufferSize(65536);
							peerSocket.setSendBufferSize(65536);
							DataOutputStream dOut = new DataOutputStream(peerSocket.getOutputStream());
							DataInputStream dIn = new DataInputStream(new BufferedInputStream(peerSocket.getInputStream()));
							// Handshake: send the transfer UID, read the peer's set-key reply and
							// accept only if its key equals the key the server sent.
							P2PDTestTransferSetKeyMessage setKeyMessage = new P2PDTestTransferSetKeyMessage();
							setKeyMessage.setTransferUID(transferUID);
							setKeyMessage.write(dOut);
							MessageBuilder builder = new MessageBuilder();
							P2PDTestTransferSetKeyMessage setKeyMessageResponse = (P2PDTestTransferSetKeyMessage)builder.buildMessage(dIn);
							String returnedKey = setKeyMessageResponse.getKey();
							if (returnedKey.equals(key))
							{
								// A test-only run closes the socket once the key matches; a real
								// transfer hands the socket to the set waiting under the transfer
								// UID, which then owns it and must close it.
								if (testOnly == 1)
								{
									error = false;
									peerSocket.close();
								} else
								{
									TransferSet trasnferSet = waitingSetupTransferSets.get(transferUID);
									if (trasnferSet != null)
									{
										trasnferSet.injectTransferSocket(peerSocket);
										error = false;
									} else
									{
										error = true;
									}
								}
							} else
							{
								error = true;
							}
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						error = true;
					}
					P2PDInitTestTranferReplyMessage_V2 pdittm = new P2PDInitTestTranferReplyMessage_V2();
					pdittm.setTransferUID(transferUID);
					pdittm.setStatus(error ? 12 : 11);
					try
					{
						// Sent through getRunningInstance, so a disconnect during the attempt
						// shows up as a printed ConnectionException and no reply is sent.
						Peer.getRunningInstance().sendMessage(pdittm);
					}
					catch (ConnectionException e1)
					{
						e1.printStackTrace();
					}
				}

				{
					timeOut = 18000;
				}
			})).start();
		} else
		if (incoming instanceof P2PDInitTestTranferMessage)
			(new Thread(new Runnable()
			{

				final int timeOut;
				private Socket peerSocket;

				public void run()
				{
					P2PDInitTestTranferMessage ittm = (P2PDInitTestTranferMessage)incoming;
					boolean error = false;
					try
					{
						String peerAdresses[] = ittm.getAddress().split(",");
						peerSocket = null;
						try
						{
							peerSocket = Peer.createSocket(peerAdresses[0], ittm.getPort(), true, false, timeOut);
						}
						catch (ConnectionException e1)
						{
							if (peerAdresses.length > 1)
							{
								try
								{
									peerSocket = Peer.createSocket(peerAdresses[1], ittm.getPort(), true, false, timeOut);
								}
								catch (ConnectionException e)
								{
									error = true;
									e.printStackTrace();
								}
							} else
							{
								error = true;
								if (peerSocket != null && !peerSocket.isClosed())
									peerSocket.close();
							}
						}
						if (peerSocket != null && !error)
						{
							peerSocket.setReceiveBufferSize(65536);
							peerSocket.setSendBufferSize(65536);
							DataOutputStream dOut = new DataOutputStream(peerSocket.getOutputStream());
							DataInputStream dIn = new DataInputStream(new BufferedInputStream(peerSocket.getInputStream()));
							P2PDTestTransferSetKeyMessage setKeyMessage = new P2PDTestTransferSetKeyMessage();
							setKeyMessage.setTransferUID(ittm.getTransferUID());
							setKeyMessage.write(dOut);
							MessageBuilder builder = new MessageBuilder();
							P2PDTestTransferSetKeyMessage setKeyMessageResponse = (P2PDTestTransferSetKeyMessage)builder.buildMessage(dIn);
							String returnedKey = setKeyMessageResponse.getKey();
							if (returnedKey.equals(ittm.getKey()))
							{
								if (ittm.getTestOnly() == 1)
								{
									error = false;
									peerSocket.close();
								} else
								{
									TransferSet trasnferSet = waitingSetupTransferSets.get(ittm.getTransferUID());
									if (trasnferSet != null)
									{
										trasnferSet.injectTransferSocket(peerSocket);
										error = false;
									} else
									{
										error = true;
									}
								}
							} else
							{
								error = true;
							}
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						error = true;
					}
					P2PDInitTestTranferReplyMessage pdittm = new P2PDInitTestTranferReplyMessage();
					pdittm.setTransferUID(ittm.getTransferUID());
					pdittm.setStatus(error ? 12 : 11);
					try
					{
						sendMessage(pdittm);
					}
					catch (ConnectionException e1)
					{
						e1.printStackTrace();
					}
				}

				{
					timeOut = 10000;
				}
			})).start();
	}

	/**
	 * The full reply carries a JSON file list plus a vector of per-file extra data in the same
	 * order as the list. With attemptDirect, a per-transaction local server serves the full reply
	 * and only a small setup message with address and port goes through the master; any failure
	 * there, or attemptDirect false, sends the full reply through the master instead.
	 */
	private void sendLocalList(PFile result[], String transactionID, boolean attemptDirect)
		throws ConnectionException
	{
		JSONArray jsonArrayResult = ObjectBuilder.buildPFilesJSonArray(result, false);
		PeerListFilesReplyMessage plfrm = new PeerListFilesReplyMessage();
		plfrm.setP2PConnection(false);
		plfrm.setTransactionID(transactionID);
		log((new StringBuilder()).append("Sending list: ").append(jsonArrayResult.toString()).toString());
		plfrm.setFileList(jsonArrayResult.toString());
		Vector<byte[]> extraData = new Vector<byte[]>();
		PFile as[];
		int j = (as = result).length;
		for (int i = 0; i < j; i++)
		{
			PFile p = as[i];
			extraData.add(p.getExtraData());
		}

		plfrm.setExtraData(extraData);
		boolean sendThroughServer = false;
		if (attemptDirect)
			try
			{
				LocalFileServer_V2 server = LocalFileServer_V2.FileServerFactory.createServerInstance(plfrm.getTransactionID());
				log("Server will prepare listening for send P2P file list request");
				// 30000 is the requested port; the setup message advertises server.connectedPort,
				// the port actually bound.
				int port = 30000;
				server.startListening(port, false);
				server.serveMessage(plfrm);
				log((new StringBuilder()).append("Releasing method flow for incoming P2PDTestTransferInitServerMessage_V2").append(HostInfo.getHostAddress()).append(", ").append(server.connectedPort).toString());
				PeerListFilesReplyMessage plfrmSetup = new PeerListFilesReplyMessage();
				plfrmSetup.setTransactionID(transactionID);
				plfrmSetup.setP2PConnection(true);
				plfrmSetup.setPort(server.connectedPort);
				// The advertised address is the one recorded from the master socket, or a fresh
				// local-host lookup, or "none".
				plfrmSetup.setAddress(HostInfo.getHostAddress());
				try
				{
					// A failure to send the setup message is only printed; it does not trigger the
					// fallback send.
					sendMessage(plfrmSetup);
				}
				catch (ConnectionException e)
				{
					e.printStackTrace();
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				sendThroughServer = true;
			}
		else
		{
			log("Error on server startup");
			sendThroughServer = true;
		}
		if (sendThroughServer)
		{
			log("Sending through master server...");
			sendMessage(plfrm);
		}
	}

	/**
	 * Timeout -1 selects the defaults in the five-argument version: 90 seconds to connect and 60
	 * seconds for reads, with the failure event enabled.
	 */
	protected static Socket createSocket(String address, int port, boolean isSSL) throws ConnectionException
	{
		return createSocket(address, port, isSSL, true, -1);
	}

	protected static Socket createSocket(String address, int port, boolean isSSL, boolean fireConectionEvent) throws ConnectionException
	{
		return createSocket(address, port, isSSL, fireConectionEvent, -1);
	}

	/**
	 * Connects with a timeout, then sets the read timeout and buffers of 10 KiB send and 32 KiB
	 * receive; timeout 18000 gives 18000 ms for both, while -1 gives 90000 and 60000.
	 * UnknownHostException maps to UNKNOW_HOST and other I/O errors to CONNECTION_FAILED, and the
	 * finally block fires CONNECTION_FAILED before the exception leaves when fireConectionEvent is
	 * true.
	 */
	protected static Socket createSocket(String address, int port, boolean isSSL, boolean fireConectionEvent, int timeout)
		throws ConnectionException
	{
		boolean failed = false;
		ConnectionException exception = null;
		Socket socket;
		// The factory is fetched before the try, so a keystore failure throws SOCKET_ERROR without
		// firing a connection event.
		SocketFactory socketFactory = getSocketFactory(isSSL);
		int definedConnTimeout = timeout == -1 ? 90000 : timeout;
		try
		{
			int soTimeout = timeout == -1 ? 60000 : timeout;
			socket = socketFactory.createSocket();
			log(address);
			InetSocketAddress socketAddress = new InetSocketAddress(address, port);
			log(socketAddress.toString());
			socket.connect(socketAddress, definedConnTimeout);
			socket.setSoTimeout(soTimeout);
			socket.setSendBufferSize(10240);
			socket.setReceiveBufferSize(32768);
			// Only the first successful socket records the local address; disconnect resets it so
			// the next connection records it again.
			if (HOST_ADDRESS == null)
				HostInfo.setHostAddress(socket.getLocalAddress());
			log("##########################################");
			log((new StringBuilder()).append("HOST_ADDRESS: ").append(HOST_ADDRESS).toString());
			log("##########################################");
		}
		catch (UnknownHostException e)
		{
			if (logger != null)
				logger.error("peer", e.getMessage(), e);
			failed = true;
			exception = new ConnectionException((new StringBuilder()).append("UnknownHostException on peer:createSocket() ").append(e.getMessage()).toString(), ConnectionException.UNKNOW_HOST);
			throw exception;
		}
		catch (SocketException e)
		{
			if (logger != null)
				logger.error("peer", e.getMessage(), e);
			failed = true;
			exception = new ConnectionException((new StringBuilder()).append("SocketException ").append(e.getMessage()).toString(), ConnectionException.CONNECTION_FAILED);
			e.printStackTrace();
			throw exception;
		}
		catch (IOException e)
		{
			if (logger != null)
				logger.error("peer", e.getMessage(), e);
			failed = true;
			exception = new ConnectionException((new StringBuilder()).append("IOException ").append(e.getMessage()).toString(), ConnectionException.CONNECTION_FAILED);
			throw exception;
		}
		finally
		{
			if (failed)
			{
				log((new StringBuilder()).append("Peer: ").append(exception.getMessage()).toString());
				if (fireConectionEvent)
				{
					ConnectionEvent event = new ConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
					handleEvent(event);
				}
			}
		}
		return socket;
	}

	/**
	 * Plain sockets use the default factory. For SSL an injected factory wins; otherwise a TLS
	 * context is built once from the JKS keystore, with key and trust managers from that same
	 * file, and cached in sslc. The method is static and synchronized, so one thread builds the
	 * context; every checked failure is rethrown as SOCKET_ERROR.
	 */
	private static synchronized SocketFactory getSocketFactory(boolean isSSL)
		throws ConnectionException
	{
		SocketFactory factory;
		if (!isSSL)
		{
			factory = SocketFactory.getDefault();
		} else
		{
		if(sf != null)
			return sf;
			// The system property overrides the keystore path here only; getServerSocketFactory
			// always reads KEYSTORE_FILE.
			String certLoc = System.getProperty("com.ixberen.client.api.certLocation", KEYSTORE_FILE);
			File keyFile = new File(certLoc);
			log((new StringBuilder()).append("Keystore: ").append(keyFile.getAbsolutePath()).toString());
			KeyManagerFactory kmf = null;
			KeyStore ks = null;
			TrustManagerFactory tmf = null;
			boolean failed = false;
			Exception exception = null;
			try
			{
					// sslc is shared with getServerSocketFactory, so whichever method builds it
					// first fixes the keystore for both, and later calls skip the file entirely.
					if (sslc == null)
				{
					kmf = KeyManagerFactory.getInstance("sunx509");
					ks = KeyStore.getInstance("JKS");
					FileInputStream fis = new FileInputStream(keyFile);
					ks.load(fis, PASSWORD.toCharArray());
					kmf.init(ks, PASSWORD.toCharArray());
					tmf = TrustManagerFactory.getInstance("sunx509");
					tmf.init(ks);
					sslc = SSLContext.getInstance("TLS");
					sslc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
					fis.close();
				}
				return sslc.getSocketFactory();
			}
			catch (KeyManagementException e)
			{
				failed = true;
				exception = e;
			}
			catch (NoSuchAlgorithmException e)
			{
				failed = true;
				exception = e;
			}
			catch (KeyStoreException e)
			{
				failed = true;
				exception = e;
			}
			catch (CertificateException e)
			{
				failed = true;
				exception = e;
			}
			catch (FileNotFoundException e)
			{
				failed = true;
				// A missing keystore file gets its own message naming the location, replacing the
				// raw exception.
				exception = new Exception((new StringBuilder()).append("SSL Certificate not found on ").append(e.getMessage()).toString());
			}
			catch (UnrecoverableKeyException e)
			{
				failed = true;
				exception = e;
			}
			catch (IOException e)
			{
				failed = true;
				exception = e;
			}
			finally
			{
				if (failed)
				{
					exception.printStackTrace();
					throw new ConnectionException(exception.getMessage(), ConnectionException.SOCKET_ERROR);
				}
			}
			factory = null;
		}
		return factory;
	}

	/**
	 * Same keystore logic as getSocketFactory, but the resulting server factory is stored in ssf,
	 * so later SSL calls return it directly through the branch above.
	 */
	private static synchronized ServerSocketFactory getServerSocketFactory(boolean isSSL) throws ConnectionException
	{
		ServerSocketFactory factory;
		if (!isSSL)
		{
			factory = ServerSocketFactory.getDefault();
		} else if(ssf != null){
			return ssf;
		} else {
			File keyFile = new File(KEYSTORE_FILE);
			KeyManagerFactory kmf = null;
			KeyStore ks = null;
			TrustManagerFactory tmf = null;
			boolean failed = false;
			Exception exception = null;
			try
			{
				if (sslc == null)
				{
					kmf = KeyManagerFactory.getInstance("sunx509");
					ks = KeyStore.getInstance("JKS");
					FileInputStream fis = new FileInputStream(keyFile);
					ks.load(fis, PASSWORD.toCharArray());
					kmf.init(ks, PASSWORD.toCharArray());
					tmf = TrustManagerFactory.getInstance("sunx509");
					tmf.init(ks);
					sslc = SSLContext.getInstance("TLS");
					sslc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
					fis.close();
				}
				return ssf = sslc.getServerSocketFactory();
			}
			catch (KeyManagementException e)
			{
				failed = true;
				exception = e;
			}
			catch (NoSuchAlgorithmException e)
			{
				failed = true;
				exception = e;
			}
			catch (KeyStoreException e)
			{
				failed = true;
				exception = e;
			}
			catch (CertificateException e)
			{
				failed = true;
				exception = e;
			}
			catch (FileNotFoundException e)
			{
				failed = true;
				exception = new Exception((new StringBuilder()).append("SSL Certificate not found on ").append(e.getMessage()).toString());
			}
			catch (UnrecoverableKeyException e)
			{
				failed = true;
				exception = e;
			}
			catch (IOException e)
			{
				failed = true;
				exception = e;
			}
			finally
			{
				if (failed)
				{
					exception.printStackTrace();
					throw new ConnectionException(exception.getMessage(), ConnectionException.SOCKET_ERROR);
				}
			}
			factory = null;}
		return factory;
	}

	/**
	 * Binds the port with a 60 second accept timeout. The finally block runs before any exception
	 * leaves, appending ": port" to its message, so a bind failure on 30000 reads "SocketException
	 * <message>: 30000".
	 */
	protected static ServerSocket createServerSocket(int port, boolean isSSL)
		throws ConnectionException
	{
		boolean failed = false;
		ConnectionException exception = null;
		ServerSocket socket;
		// This local variable hides the static ssf field for the rest of the method.
		ServerSocketFactory ssf = getServerSocketFactory(isSSL);
		try
		{
			socket = ssf.createServerSocket(port);
			socket.setSoTimeout(60000);
			log((new StringBuilder()).append("Peer, createServerSocket()  listening on ").append(socket).append(",").append(port).append(", ssl? ").append(isSSL).toString());
		}
		catch (UnknownHostException e)
		{
			if (logger != null)
				logger.error("peer", e.getMessage(), e);
			failed = true;
			exception = new ConnectionException((new StringBuilder()).append("UnknownHostException on peer:createSocket() ").append(e.getMessage()).toString(), ConnectionException.UNKNOW_HOST);
			throw exception;
		}
		catch (SocketException e)
		{
			if (logger != null)
				logger.error("peer", e.getMessage(), e);
			failed = true;
			exception = new ConnectionException((new StringBuilder()).append("SocketException ").append(e.getMessage()).toString(), ConnectionException.CONNECTION_FAILED);
			throw exception;
		}
		catch (IOException e)
		{
			if (logger != null)
				logger.error("peer", e.getMessage(), e);
			failed = true;
			exception = new ConnectionException((new StringBuilder()).append("IOException ").append(e.getMessage()).toString(), ConnectionException.CONNECTION_FAILED);
			throw exception;
		}
		finally
		{
			if (failed)
			{
				if (logger != null)
					logger.error("peer", exception.getMessage(), exception);
				exception.setMessage((new StringBuilder()).append(exception.getMessage()).append(": ").append(port).toString());
				exception.printStackTrace();
			}
		}
		return socket;
	}

	/**
	 * Sends the cancel and blocks on the transfer set's monitor until the PAUSED branch of
	 * incomingMessage calls notify on it; the wait has no time limit.
	 */
	protected void stopTransference(CancelTransferMessage ctm, TransferSet ts)
		throws ConnectionException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		else
		{
			try
			{
				// Sent under the lock, so the paused reply's notify can't come before the wait.
				synchronized (ts)
				{
					sendMessage(ctm);
					ts.wait();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Runs the web upload on its own thread; exceptions from it are only printed, so the caller
	 * learns nothing of a failure.
	 */
	protected void initUpload(final FileTransferSet transferSet, final IFile ifile, final String filename, final String UID)
	{
		(new Thread()
		{

			public void run()
			{
				try
				{
					transferSet.webUploadFile(ifile, filename, UID);
				}
				catch (TransferenceException e)
				{
					e.printStackTrace();
				}
				catch (ConnectionException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Asks the server for a direct-transfer test between two peers: placeholder paths "none",
	 * proxy not forced, SSL off, and the transaction ID used as transfer UID. Throws when not
	 * connected because it goes through getRunningInstance.
	 */
	public void canReach_V2(NetworkConnectivity nc, Integer thisPeerUID, Integer otherPeerUID, String transactionID)
		throws ConnectionException
	{
		Peer peer = getRunningInstance();
		P2PFileTransferRequestMessage_V2 pftm = new P2PFileTransferRequestMessage_V2();
		pftm.setDestinationPeerID(otherPeerUID);
		pftm.setRequestingPeerID(thisPeerUID);
		pftm.setFileSourcePath("none");
		pftm.setSavePath("none");
		pftm.setTransferUID(transactionID);
		pftm.setForceProxy(0);
		pftm.setTestDirectTransfer(1);
		pftm.setUseSSL(0);
		peer.sendMessage(pftm);
	}

	/**
	 * A non-zero transference ID that maps to a paused set resumes that set; in every other case a
	 * new set is created with a parent file that carries only its ID and is queued on the
	 * uploader.
	 */
	protected void handleWebUploadRequest(FileUploadRequestMessage furm)
		throws ConnectionException, TransferenceException
	{
		FileTransferSet transferSet = null;
		if (furm.getTransferenceID() != 0L)
			transferSet = (FileTransferSet)transferSets.get(furm.getTransferenceID());
		if (transferSet != null && transferSet.isPaused())
		{
			UploaderThread.getInstance().resumeTransferenceSet(transferSet, furm.getTransferUID());
		} else
		{
			transferSet = createFileTransferSet();
			IFile dummyIFile = IFile.createIDOnlyIFile(furm.getParentID());
			UploaderThread.getInstance().addTransferenceSet(transferSet, dummyIFile, furm.getFileName(), furm.getTransferUID());
		}
	}

	/**
	 * Synchronized, so the limit check and the increment cannot interleave between threads. A
	 * maximum of 0 means unlimited; with maximum 2 and 2 in progress it throws. The set is
	 * registered under its UID before sending so the reply branch can find it, and the count is
	 * lowered later by injectFileTransferEvent.
	 */
	protected synchronized void setupUploadSession(FileUploadTransferMessage ftm, TransferSet ts)
		throws ConnectionException, TransferenceException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		if (UPLOADS_IN_PROGRESS >= connectionData.getMaxUploads() && connectionData.getMaxUploads() != 0)
		{
			throw new TransferenceException((new StringBuilder()).append("Max uploads permited reached ").append(UPLOADS_IN_PROGRESS).append(" of ").append(connectionData.getMaxUploads()).toString(), TransferenceException.MAX_UPLOADS);
		} else
		{
			UPLOADS_IN_PROGRESS++;
			waitingSetupTransferSets.put(ts.getTransferSetUID(), ts);
			sendMessage(ftm);
			return;
		}
	}

	/**
	 * Same limit rule as uploads, applied to downloads, plus a check that rejects a transfer that
	 * is already running and not paused; the counter rises before the request is sent.
	 */
	protected void setupDownloadSession(FileDownloadTransferMessage ftm, TransferSet ts)
		throws ConnectionException, TransferenceException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		if (DOWNLOADS_IN_PROGRESS >= connectionData.getMaxDownloads() && connectionData.getMaxDownloads() != 0)
			throw new TransferenceException((new StringBuilder()).append("Max downloads permited reached ").append(DOWNLOADS_IN_PROGRESS).append(" of ").append(connectionData.getMaxDownloads()).toString(), TransferenceException.MAX_DOWNLOADS);
		if (transferSets.containsKey(ts.getTransferSetUID()) && !transferSets.get(ts.getTransferenceID()).isPaused())
		{
			throw new TransferenceException("Already transfering", TransferenceException.ALREADY_TRANSFERING);
		} else
		{
			DOWNLOADS_IN_PROGRESS++;
			waitingSetupTransferSets.put(ts.getTransferSetUID(), ts);
			sendMessage(ftm);
			return;
		}
	}

	/**
	 * Download requested by the server: the limit check runs, then a file object carrying only the
	 * ID is filled with length, name, version and type 1 and queued on the downloader; this method
	 * does not change the counter itself.
	 */
	protected void setupDownloadSession(FileDownloadRequestMessage furm)
		throws ConnectionException, TransferenceException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		if (DOWNLOADS_IN_PROGRESS >= connectionData.getMaxDownloads() && connectionData.getMaxDownloads() != 0)
		{
			throw new TransferenceException((new StringBuilder()).append("Max downloads permited reached ").append(DOWNLOADS_IN_PROGRESS).append(" of ").append(connectionData.getMaxDownloads()).toString(), TransferenceException.MAX_DOWNLOADS);
		} else
		{
			FileTransferSet transferSet = createFileTransferSet();
			IFile dummyIFile = IFile.createIDOnlyIFile(furm.getVersionID());
			dummyIFile.length = furm.getLength();
			dummyIFile.name = furm.getName();
			dummyIFile.type = 1;
			dummyIFile.versionUID = furm.getVersionID();
			dummyIFile.versionNumber = furm.getVersionNumber();
			DownloaderThread.getInstance().addTransferenceSet(transferSet, dummyIFile, furm.getDestPath(), furm.getTransferUID());
			return;
		}
	}

	/**
	 * Registers the set and raises P2P_IN_PROGRESS before sending, after the usual already-running
	 * check.
	 */
	protected void setupPeerTransferSession_V2(P2PFileTransferRequestMessage_V2 pftm, TransferSet ts)
		throws ConnectionException, TransferenceException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		if (P2P_IN_PROGRESS >= connectionData.getMaxDownloads())
			connectionData.getMaxDownloads();
		if (transferSets.containsKey(ts.getTransferSetUID()) && !transferSets.get(ts.getTransferenceID()).isPaused())
		{
			throw new TransferenceException("Already transfering", TransferenceException.ALREADY_TRANSFERING);
		} else
		{
			P2P_IN_PROGRESS++;
			waitingSetupTransferSets.put(ts.getTransferSetUID(), ts);
			sendMessage(pftm);
			return;
		}
	}

	/**
	 * URL-based variant: registers and sends without touching any in-progress counter.
	 */
	protected void setupURLPeerTransferSession_V2(P2PFileTransferRequestMessage_V2 pftm, TransferSet ts)
		throws ConnectionException, TransferenceException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		if (transferSets.containsKey(ts.getTransferSetUID()) && !transferSets.get(ts.getTransferenceID()).isPaused())
		{
			throw new TransferenceException("Already transfering", TransferenceException.ALREADY_TRANSFERING);
		} else
		{
			waitingSetupTransferSets.put(ts.getTransferSetUID(), ts);
			sendMessage(pftm);
			return;
		}
	}

	/**
	 * The P2P limit is checked against the max-downloads figure, with 0 meaning unlimited, and
	 * breaching it throws MAX_P2P_TRANS.
	 */
	protected void setupPeerTransferSession(P2PFileTransferRequestMessage pftm, TransferSet ts)
		throws ConnectionException, TransferenceException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		if (P2P_IN_PROGRESS >= connectionData.getMaxDownloads() && connectionData.getMaxDownloads() != 0)
			throw new TransferenceException((new StringBuilder()).append("Max downloads permited reached ").append(P2P_IN_PROGRESS).append(" of ").append(connectionData.getMaxDownloads()).toString(), TransferenceException.MAX_P2P_TRANS);
		if (transferSets.containsKey(ts.getTransferSetUID()) && !transferSets.get(ts.getTransferenceID()).isPaused())
		{
			throw new TransferenceException("Already transfering", TransferenceException.ALREADY_TRANSFERING);
		} else
		{
			P2P_IN_PROGRESS++;
			waitingSetupTransferSets.put(ts.getTransferSetUID(), ts);
			sendMessage(pftm);
			return;
		}
	}

	/**
	 * Skips the isConnected check and the lock; meant for the login message, which is sent before
	 * the connection counts as started.
	 */
	private void sendNotConnMessage(Message outgoing)
	{
		serverWriter.process(outgoing);
	}

	/**
	 * Synchronized on the peer, so replies from the dispatch path and from background threads
	 * reach the writer one at a time; throws NOT_CONNECTED after disconnect.
	 */
	protected synchronized void sendMessage(Message outgoing)
		throws ConnectionException
	{
		if (!isConnected)
			throw new ConnectionException("Not connected", ConnectionException.NOT_CONNECTED);
		else
			serverWriter.process(outgoing);
	}

	/**
	 * Listing type 2 returns shared roots for the visitor's hash list and fires a BROWSING access
	 * event; type 3 lists shared files under a directory, or a single thumbnail of kind 11 for a
	 * file; other types and any failure yield an empty array. A null array is never returned,
	 * though a null thumbnail can sit inside the one-element array.
	 */
	private PFile[] buildSharedList(byte listingType, String hashList, int systemUserID, String parent, int thumbKind, String visitorName, String visitorEmail, String userUID)
	{
		log((new StringBuilder()).append("SHARE: Peer:buildSharedList(): listingType-> ").append(listingType).append(", thumbKind -> ").append(thumbKind).toString());
		PFile rawFileList[] = null;
		try
		{
			JSONArray jaHashList = new JSONArray(hashList);
			FileSystemView fileSystemView = PeerFactory.getFileSystemView();
			boolean listRoots = false;
			if (listingType == 2)
			{
				listRoots = true;
				try
				{
					rawFileList = fileSystemView.getSharedRoots(systemUserID, RemoteShareData.toNativeCollection(jaHashList));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					rawFileList = new PFile[0];
				}
			} else
			if (listingType == 3)
			{
				File theFile = new File(parent);
				if (theFile.isDirectory())
				{
					try
					{
						rawFileList = fileSystemView.getSharedFiles(systemUserID, RemoteShareData.toNativeCollection(jaHashList), parent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						rawFileList = new PFile[0];
					}
				} else
				{
					log("SHARE: Peer:buildSharedList(): Preparing to send a single thumbnail image");
					File thumbFile = theFile;
					// A path that does not exist returns an empty array at once; the finally block
					// below still runs but changes nothing.
					if (!thumbFile.exists())
						return new PFile[0];
					else
					{
						RemoteShareData.toNativeCollection(jaHashList);
						PFile thumb = fileSystemView.getThumbnail(thumbFile, 11, false);
						rawFileList = (new PFile[] {
							thumb
						});
					}
				}
			}
			// The access event is fired only for root listings, after the roots were requested.
			if (listRoots)
				handleEvent(new ShareAccessEvent(visitorName, visitorEmail, ShareAccessEvent.BROWSING, userUID));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (rawFileList == null)
				rawFileList = new PFile[0];
		}
		finally
		{
			if (rawFileList == null)
				rawFileList = new PFile[0];
		}
		return rawFileList;
	}

	/**
	 * Roots come from the file system view when isRoot is set; otherwise an unreadable path yields
	 * an empty array, a file yields its thumbnail of thumbKind (or nothing), and a directory is
	 * listed with the start and amount window, passing the negated hiding flag.
	 */
	private PFile[] buildLocalList(byte listingType, String parent, String transactionID, boolean isRoot, boolean useFileHiding, int start, int amount, int thumbKind)
	{
		PFile rawFileList[];
		if (isRoot)
		{
			rawFileList = PeerFactory.getFileSystemView().getFilteredRoots();
		} else
		{
			log((new StringBuilder()).append("Peer::buildLocalList: Requested parent: ").append(parent).toString());
			File parentFile = new File(parent);
			log((new StringBuilder()).append("Peer: sendLocalList() ").append(parentFile.getAbsolutePath()).toString());
			if (!parentFile.canRead())
				rawFileList = new PFile[0];
			else
			if (parentFile.isFile())
			{
				log((new StringBuilder()).append("Peer: getThumbnail() ").append(parentFile.getAbsolutePath()).toString());
				PFile thumb = PeerFactory.getFileSystemView().getThumbnail(parentFile, thumbKind, true);
				if (thumb == null)
					rawFileList = new PFile[0];
				else
					rawFileList = (new PFile[] {
						thumb
					});
			} else
			{
				rawFileList = PeerFactory.getFileSystemView().getFilteredFiles(parentFile, !useFileHiding, start, amount);
			}
		}
		return rawFileList;
	}

	/**
	 * Clears every listener on the static dispatcher, including ones added by other parts of the
	 * program.
	 */
	public static void removeListeners()
	{
		log("###REMOVED LISTENERS!!!!");
		eventDispatcher.removeAllListeners();
	}

	/**
	 * Static so that static code such as createSocket can also raise events; it queues the event
	 * on the shared dispatcher.
	 */
	protected static void handleEvent(DockerEvent ae)
	{
		eventDispatcher.addEvent(ae);
	}

	/**
	 * Console output appears only when the static log flag is true, which it is not by default.
	 */
	public static void log(String message)
	{
		if (log)
			System.out.println(message);
	}

	public static void log(Object message)
	{
		log((new StringBuilder()).append("").append(message).toString());
	}

	/**
	 * Uses the injected logger at debug level when present, otherwise the console log as
	 * "tag,message".
	 */
	public void log(String tag, String message)
	{
		if (logger != null)
			logger.debug(tag, message);
		else
			log((new StringBuilder()).append(tag).append(",").append(message).toString());
	}

	/**
	 * Wakes every thread waiting on any of the five service monitors; disconnect calls it right
	 * after clearing isConnected, so woken waiters see the connection as gone.
	 */
	protected void notifyAllFileSystems()
	{
		synchronized (fileSystem)
		{
			fileSystem.notifyAll();
		}
		synchronized (peerFileSystem)
		{
			peerFileSystem.notifyAll();
		}
		synchronized (trfFileSystem)
		{
			trfFileSystem.notifyAll();
		}
		synchronized (gdataFilesystem)
		{
			gdataFilesystem.notifyAll();
		}
		synchronized (shareService)
		{
			shareService.notifyAll();
		}
	}

	/**
	 * isConnected is cleared first so sendMessage refuses new writes while teardown runs. Caches,
	 * device data, local file servers, permissions, share info, metadata, counters and the host
	 * address are reset before the socket and channels are closed, and the transfer tables are
	 * emptied last. Listeners, settings and the instance itself are kept for the next connect.
	 */
	public void disconnect()
	{
		isConnected  = false;

		notifyAllFileSystems();
		Device.network = null;
		Device._thisDevice = null;
		FileSystemCache.getInstance().clear();
		LocalFileServer_V2.FileServerFactory.clear();
		FileSystemView.Permissions.getInstance().unloadResources();
		PeerFactory.getFileSystemView().clear();
		ShareManager.deviceShareInfo.clear();
		extraMetadata = null;
		UPLOADS_IN_PROGRESS = 0;
		DOWNLOADS_IN_PROGRESS = 0;
		P2P_IN_PROGRESS = 0;
		HOST_ADDRESS = null;
		log("Peer:disconnect() 3");
		try
		{
			serverSocket.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			if (serverWriter != null)
			{
				serverWriter.close();
				serverWriter = null;
			}
			if (serverReader != null)
			{
				serverReader.close();
				serverReader = null;
			}
			serverOutput.close();
			serverInput.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		log("Peer:disconnect() 4");
		transferSets.entrySet();
		transferResponses.clear();
		transferSets.clear();
		waitingSetupTransferSets.clear();
		log("Peer:disconnect() 5");
	}

	/**
	 * Splits the seconds since connectionTimestamp into days, hours, minutes and seconds; 0x15180
	 * is 86400, the seconds in a day. For 90061 seconds: 1 day leaves 3661, 1 hour leaves 61, 1
	 * minute leaves 1 second. Before any connection the timestamp is 0, so the count runs from the
	 * epoch.
	 */
	public ElapsedTime getElapsedTime()
	{
		long snapshot = (System.currentTimeMillis() - connectionTimestamp) / 1000L;
		int oneDay = 0x15180;
		long days = Math.abs(snapshot / (long)oneDay);
		if (days > 0L)
			snapshot -= (long)oneDay * days;
		int oneHour = 3600;
		long hours = Math.abs(snapshot / (long)oneHour);
		if (hours > 0L)
			snapshot -= (long)oneHour * hours;
		long minutes = Math.abs(snapshot / 60L);
		if (minutes > 0L)
			snapshot -= 60L * minutes;
		long seconds = snapshot;
		ElapsedTime elap = new ElapsedTime();
		elap.days = days;
		elap.hours = hours;
		elap.minutes = minutes;
		elap.seconds = seconds;
		return elap;
	}

	protected void injectFileTransferEvent(FileTransferEvent event)
	{
		// Finish, interruption, error, loss and pause each end an active transfer, so each lowers
		// the matching counter, clamped at zero so duplicate events cannot push it negative.
		if (event.getEventType() == FileTransferEvent.TRANSFER_FINISH || event.getEventType() == FileTransferEvent.TRANSFER_INTERRUPTED  || event.getEventType() == FileTransferEvent.TRANSFER_ERROR || event.getEventType() == FileTransferEvent.TRANSFER_LOST ||event.getEventType() == FileTransferEvent.TRANSFER_PAUSED)
		{
			if (event.getTransferType() == Transference.UPLOAD)
			{
				UPLOADS_IN_PROGRESS--;
				if (UPLOADS_IN_PROGRESS < 0)
					UPLOADS_IN_PROGRESS = 0;
			} else
			if (event.getTransferType() == Transference.DOWNLOAD)
			{
				DOWNLOADS_IN_PROGRESS--;
				if (DOWNLOADS_IN_PROGRESS < 0)
					DOWNLOADS_IN_PROGRESS = 0;
				// Printed directly, whatever the log flag says.
				System.out.println((new StringBuilder()).append("/** injectFileTransferEvent **/ ").append(DOWNLOADS_IN_PROGRESS).toString());
			} else
			if (event.getTransferType() == Transference.P2P)
			{
				P2P_IN_PROGRESS--;
				if (P2P_IN_PROGRESS < 0)
					P2P_IN_PROGRESS = 0;
			}
			// Error, interruption and loss also unregister the set, from transferSets when it has
			// a transference ID or from the waiting table otherwise; finished and paused sets stay
			// registered, which lets handleWebUploadRequest find a paused set and resume it.
			if (event.getEventType() == FileTransferEvent.TRANSFER_ERROR || event.getEventType() == FileTransferEvent.TRANSFER_INTERRUPTED || event.getEventType() == FileTransferEvent.TRANSFER_LOST)
				if (event.getTransferSet().getTransferenceID() != null)
					transferSets.remove(event.getTransferSet().getTransferenceID());
				else
					waitingSetupTransferSets.remove(event.getTransferSet().getTransferSetUID());
		}
	}

	public static boolean isConnected()
	{
		return isConnected;
	}

	/**
	 * Delegates to the static scheduler, so schedules do not depend on the connection state.
	 */
	public void addBackup(CronBackup data)
	{
		BackupScheduler.schedule(data);
	}

	public void scheduleAllBackups()
	{
		BackupScheduler.scheduleAll();
	}

	/**
	 * Callback from the backup side; forwards the event to the shared dispatcher like any other
	 * event.
	 */
	public void handleBackup(BackupEvent ce)
	{
		handleEvent(ce);
	}

	public boolean isServerSslConnection()
	{
		return serverSslConnection;
	}

	/**
	 * Each call returns a new Blocker that polls this peer's operations table.
	 */
	protected Blocker newBlocker()
	{
		return new Blocker(this);
	}

	/**
	 * The same algorithm name appears literally in both factory methods for the key and trust
	 * managers.
	 */
	static final String ALGORITHM = "sunx509";
	/**
	 * Set once by createPeer and kept across disconnects.
	 */
	private static Peer instance;
	private static FileObserver fileObserver;
	/**
	 * TLS context built lazily by whichever factory method runs first and reused by both
	 * afterwards.
	 */
	static SSLContext sslc;
	/**
	 * Used both to open the keystore and to unlock its keys.
	 */
	static final String PASSWORD = "<KEYSTORE_PASSWORD>";
	/**
	 * Relative path "cert" + separator + "tcks", resolved against the working directory; assigned
	 * in the static block.
	 */
	static final String KEYSTORE_FILE;
	static final String CERT_LOC_PROP = "com.ixberen.client.api.certLocation";
	static final int FILE = 1;
	static final int FOLDER = 0;
	/**
	 * Handed to ServerResolver on each connect; replaced by every createPeer call.
	 */
	private static Address redirAddresses[];
	/**
	 * 0x15f90 is 90000 ms and 0xea60 below is 60000 ms, the same values createSocket uses as
	 * default connect and read timeouts.
	 */
	static final int CONN_TIMEOUT_LENGTH = 0x15f90;
	static final int READ_TIMEOUT_LENGTH = 0xea60;
	/**
	 * Local address of the first socket after a disconnect; reset to null by disconnect.
	 */
	protected static String HOST_ADDRESS = null;
	static SocketFactory sf;
	static ServerSocketFactory ssf;
	private static LoggerIntf logger;
	/**
	 * Whether the master link uses SSL; copied into transfer replies that carry no SSL flag.
	 */
	private boolean serverSslConnection;
	private long connectionTimestamp;
	/**
	 * Public counters, zeroed by the constructor and disconnect, raised by the setup methods and
	 * lowered by injectFileTransferEvent.
	 */
	public int UPLOADS_IN_PROGRESS;
	public int DOWNLOADS_IN_PROGRESS;
	public int P2P_IN_PROGRESS;
	/**
	 * Static and shared with every transfer set this peer creates; attemptLogin writes the
	 * server-issued IDs into it.
	 */
	static PeerSettings settings;
	protected HostInfo hostInfo;
	/**
	 * Null until the first doStartConnection, then replaced on each new connection; disconnect
	 * does not clear it.
	 */
	ConnectionData connectionData;
	DataInputStream serverInput;
	DataOutputStream serverOutput;
	Socket serverSocket;
	/**
	 * Reader started only in doStartConnection; the writer is used earlier for the login. Both are
	 * closed and nulled by disconnect and rebuilt by connectToMasterServer.
	 */
	protected InputChannel serverReader;
	protected OutputChannel serverWriter;
	static String AUTO_LOGIN = "true";
	static String NO_AUTO_LOGIN = "false";
	/**
	 * Static and created in the static block, so listeners and the persistence store outlive any
	 * single connection.
	 */
	protected static EventDispatcher eventDispatcher;
	/**
	 * True from doStartConnection until disconnect; gates sendMessage, getRunningInstance and the
	 * setup methods.
	 */
	protected static boolean isConnected;
	/**
	 * Only the CONNECTED event in doStartConnection checks this flag; all other events are
	 * dispatched regardless.
	 */
	public static boolean events = true;
	public static boolean log = false;
	private JSONObject extraMetadata;
	ImageLoader imageLoader;
	ImageLoaderOperatios imgLoaderOper;
	/**
	 * These service objects are both the targets passed to postResult and the monitors woken by
	 * notifyAllFileSystems.
	 */
	FileSystem fileSystem;
	FileSystemOperations fsOp;
	TRFFileSystem trfFileSystem;
	TRFFileSystemOperations trfFsOp;
	PeerFileSystem peerFileSystem;
	GDataFileSystem gdataFilesystem;
	GDataFileSystemOperations gdataFsOp;
	ShareService shareService;
	ShareServiceOperations shSvrOp;
	/**
	 * Keyed by transfer set UID: setup methods add entries, and reply messages, the P2P handshake
	 * threads and failure events look them up or remove them.
	 */
	protected Hashtable<String, TransferSet> waitingSetupTransferSets;
	/**
	 * Keyed by transference ID; this class reads, removes and clears entries, and isTransfering
	 * scans it.
	 */
	protected Hashtable<Long, TransferSet> transferSets;
	/**
	 * Keyed by transfer UID; each reply branch stores the ResponseData built from the server's
	 * answer here before releasing the waiting set.
	 */
	protected Hashtable<Object, Object> transferResponses;
	/**
	 * Shared result table handed to every postResult call; Blocker polls it by transaction ID.
	 */
	protected Hashtable<Object, Object> operations;

	/**
	 * Runs at class initialization, so the dispatcher exists and isConnected is false before any
	 * static method such as addListener can run.
	 */
	static 
	{
		KEYSTORE_FILE = (new StringBuilder()).append("cert").append(File.separator).append("tcks").toString();
		sf = null;
		ssf = null;
		logger = null;
		eventDispatcher = new EventDispatcher();
		isConnected = false;
	}

}
