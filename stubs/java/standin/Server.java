package standin;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.AccountValidationMessage_V5;
import com.ixberen.common.protocol.data.AccountValidationReplyMessage_V5;
import com.ixberen.common.protocol.data.AliveMessage;
import com.ixberen.common.protocol.data.ConnectionContextMessage;
import com.ixberen.common.protocol.data.LoginErrorMessage;
import com.ixberen.common.protocol.data.LoginMessage_V5;
import com.ixberen.common.protocol.data.PeerUIDRequestMessage_V5;
import com.ixberen.common.protocol.data.PeerUIDResponseMessage;
import com.ixberen.common.protocol.data.RedirectionServerMessage;
import com.ixberen.common.protocol.data.RedirectionServerReplyMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service's redirection and master servers, so that the client library and the app run against this
 * machine: accounts from a text file, the devices of each account and the messages between them (Devices), transfers
 * between them (P2P), the cloud drive as folders under the data directory (Drive), and the persons, shares and
 * relations (Shares). It listens on loopback only and speaks the project's own protocol with its classes' read() and
 * write(). Further parts register their message types with on().
 * <p>
 * Run: java standin.Server [redirection port (38000)] [accounts file] [data directory] [HTTP port reported to clients]
 */
public class Server {

	static final int REPLY_DELAY = 150;

	interface Reader {
		Message create(short descriptor) throws IOException;
	}

	interface Handler {
		void handle(Session session, Message message) throws IOException;
	}

	static class Route {
		final Reader reader;
		final Handler handler;
		final boolean beforeLogin;

		Route(Reader reader, Handler handler, boolean beforeLogin) {
			this.reader = reader;
			this.handler = handler;
			this.beforeLogin = beforeLogin;
		}
	}

	final File dataDir;
	final String clientDomain;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Timer timer = new Timer(true);
	final Devices devices;
	final Drive drive;
	final P2P p2p;
	final Shares shares;
	private final Map<Byte, Route> routes = new HashMap<Byte, Route>();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private final Properties ids = new Properties();
	private final ServerSocket redirector;
	private final ServerSocket master;

	public Server(int port, File accountsFile, File dataDir, int httpPort) throws IOException {
		this.dataDir = dataDir;
		dataDir.mkdirs();
		for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
			// tabs separate the columns where there are any, so that a display name may hold spaces
			String[] columns = line.trim().split(line.indexOf('\t') != -1 ? "\t+" : "\\s+");
			if (columns.length >= 2 && !columns[0].startsWith("#")) {
				accounts.put(columns[0], new Account(columns, accounts.size() + 1));
			}
		}
		File idFile = new File(dataDir, "ids.properties");
		if (idFile.exists()) {
			try (InputStream in = new FileInputStream(idFile)) {
				ids.load(in);
			}
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		redirector = new ServerSocket(port, 50, loopback);
		master = new ServerSocket(0, 50, loopback);
		on(64, d -> new RedirectionServerMessage(), this::redirect, true);
		on(112, d -> new AccountValidationMessage_V5(), this::finger, true);
		on(104, d -> new PeerUIDRequestMessage_V5(), this::resolve, true);
		on(84, d -> new LoginMessage_V5(), this::login, true);
		on(67, d -> new AliveMessage(), (s, m) -> s.send(new AliveMessage()), true);
		devices = new Devices(this);
		drive = new Drive(this, httpPort);
		clientDomain = "127.0.0.1:" + drive.httpPort();
		p2p = new P2P(this);
		shares = new Shares(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 38000;
		File accounts = new File(args.length > 1 ? args[1] : "stubs/accounts.txt");
		File data = new File(args.length > 2 ? args[2] : "target/standin-data");
		int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 8080;
		new Server(port, accounts, data, httpPort).start();
	}

	public void start() {
		log("redirection server on 127.0.0.1:" + getPort() + ", master server on 127.0.0.1:" + master.getLocalPort() + ", web host on "
				+ clientDomain + ", " + accounts.size() + " accounts, data in " + dataDir.getAbsolutePath());
		listen(redirector);
		listen(master);
		drive.start();
	}

	/**
	 * Bytes a second that the file server takes of an upload (0, as at the start: as they come), so that an upload can
	 * be seen under way.
	 */
	public void setUploadRate(int bytesPerSecond) {
		drive.uploadRate = bytesPerSecond;
	}

	/** The same for the bytes that the file server gives of a download. */
	public void setDownloadRate(int bytesPerSecond) {
		drive.downloadRate = bytesPerSecond;
	}

	public int getPort() {
		return redirector.getLocalPort();
	}

	public void stop() throws IOException {
		redirector.close();
		master.close();
		drive.stop();
		p2p.stop();
		for (Session s : sessions) {
			s.close();
		}
	}

	/**
	 * Registers the class that reads a message type and the handler for it; types other than those marked beforeLogin
	 * are taken only on a connection that has logged in.
	 */
	void on(int type, Reader reader, Handler handler, boolean beforeLogin) {
		routes.put((byte) type, new Route(reader, handler, beforeLogin));
	}

	void on(int type, Reader reader, Handler handler) {
		on(type, reader, handler, false);
	}

	/**
	 * A type that a later part of the stand-in serves: read, so that the connection stays in step, and left unanswered.
	 */
	void notServed(int type, Reader reader, String what) {
		on(type, reader, (s, m) -> log(what + " are not served yet (message type " + type + ")"));
	}

	Route route(byte type, boolean loggedIn) {
		Route route = routes.get(type);
		return route != null && (loggedIn || route.beforeLogin) ? route : null;
	}

	private void listen(final ServerSocket listener) {
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = listener.accept();
					Session s = new Session(this, socket);
					sessions.add(s);
					new Thread(s).start();
				}
			} catch (IOException e) {
				// stopped
			}
		}).start();
	}

	void closed(Session s) {
		sessions.remove(s);
		devices.offline(s);
	}

	/**
	 * A number for the key that stays the same across restarts (device and namespace ids).
	 */
	synchronized int id(String key) throws IOException {
		String id = ids.getProperty(key);
		if (id == null) {
			id = Integer.parseInt(ids.getProperty("next", "1")) + "";
			ids.setProperty(key, id);
			ids.setProperty("next", (Integer.parseInt(id) + 1) + "");
			saveIds();
		}
		return Integer.parseInt(id);
	}

	/**
	 * Moves the id kept under a key, and those under it ("key/..."), to another key (to null: drops them), as when a
	 * folder is renamed or deleted.
	 */
	synchronized void moveIds(String from, String to) throws IOException {
		for (String key : ids.stringPropertyNames()) {
			if (key.equals(from) || key.startsWith(from + "/")) {
				if (to != null) {
					ids.setProperty(to + key.substring(from.length()), ids.getProperty(key));
				}
				ids.remove(key);
			}
		}
		saveIds();
	}

	private void saveIds() throws IOException {
		try (OutputStream out = new FileOutputStream(new File(dataDir, "ids.properties"))) {
			ids.store(out, "stand-in ids");
		}
	}

	/**
	 * Sends a message to each device of the account that is online, but the one given.
	 */
	void toAccount(Account a, Session except, Message m) {
		for (Session s : sessions) {
			if (s.account == a && s.device != null && s != except) {
				s.send(m);
			}
		}
	}

	Set<Session> sessions() {
		return sessions;
	}

	synchronized Properties ids() {
		return (Properties) ids.clone();
	}

	private void redirect(Session s, Message m) {
		RedirectionServerReplyMessage reply = new RedirectionServerReplyMessage();
		reply.setHost("127.0.0.1");
		reply.setPort(master.getLocalPort());
		reply.setSSL(false);
		s.send(reply);
	}

	private Account account(String login, byte[] hash) {
		Account a = accounts.get(login);
		return a != null && a.checks(hash) ? a : null;
	}

	/**
	 * The account that a sign-in service's identity is joined to, or null. The service's access token is taken as
	 * given: there is no sign-in service here to ask.
	 */
	private Account social(String socialUserID) {
		for (Account a : accounts.values()) {
			if (isSocial(socialUserID) && socialUserID.equals(a.socialUserID)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Messages give an empty social id, which some of their getters turn into null, for a login with a password.
	 */
	private static boolean isSocial(String socialUserID) {
		return socialUserID != null && !socialUserID.isEmpty();
	}

	private void finger(Session s, Message m) {
		AccountValidationMessage_V5 request = (AccountValidationMessage_V5) m;
		boolean isSocial = isSocial(request.getSocialUserID());
		Account a = isSocial ? social(request.getSocialUserID()) : account(request.getLogin(), request.getMd5Hash());
		AccountValidationReplyMessage_V5 reply = new AccountValidationReplyMessage_V5();
		// 8: an identity joined to no account
		reply.setStatus((byte) (a != null ? 1 : isSocial ? 8 : 0));
		if (a != null) {
			reply.setUserID(a.userID);
			reply.setLogin(a.login);
			reply.setSocialUserID(a.socialUserID);
		}
		s.send(reply);
	}

	private void resolve(Session s, Message m) throws IOException {
		PeerUIDRequestMessage_V5 request = (PeerUIDRequestMessage_V5) m;
		boolean isSocial = isSocial(request.getSocialUserID());
		Account a = isSocial ? social(request.getSocialUserID()) : accounts.get(request.getLogin());
		if (a == null || !isSocial && !a.password.equals(request.getPassword())) {
			log("device id refused for " + request.getLogin());
			s.close();
			return;
		}
		PeerUIDResponseMessage reply = new PeerUIDResponseMessage();
		reply.setPeerUID(devices.register(a, request.getComputerName(), request.getFsCode()).id);
		s.send(reply);
	}

	private void login(Session s, Message m) throws IOException {
		LoginMessage_V5 request = (LoginMessage_V5) m;
		Account a = isSocial(request.getSocialUserID()) ? social(request.getSocialUserID()) : account(request.getLogin(), request.getMd5Hash());
		if (a == null) {
			log("login refused for " + request.getLogin());
			LoginErrorMessage refused = new LoginErrorMessage();
			refused.setError((byte) 3);
			s.send(refused);
			s.close();
			return;
		}
		s.account = a;
		ConnectionContextMessage context = new ConnectionContextMessage();
		context.setLoginString(a.login);
		context.setUserID(a.userID);
		context.setQuota(Drive.QUOTA);
		context.setUsed(drive.used(a));
		context.setClientDomain(clientDomain);
		context.setSystemName("stand-in");
		context.setBackupNamespace(drive.backupNamespace(a));
		context.setSessionUID(UUID.randomUUID().toString());
		context.setExtraMetadata(shares.metadata(a, request.getPeerID()));
		context.setTransferData(drive.unfinished(a));
		synchronized (devices) {
			// the client reads its context first: no other device's online news may come before it
			devices.online(s, request);
			context.setPeerUID(s.device.id);
			context.setExternalIP(s.device.externalIP);
			s.send(context);
		}
		log(a.login + " logged in from " + s.device.name + " (peer " + s.device.id + ")");
	}

	static void log(String message) {
		System.out.println("standin: " + message);
	}
}
