package standin;

import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Namespace;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.CacheUpdateMessage;
import com.ixberen.common.protocol.data.CancelTransferMessage;
import com.ixberen.common.protocol.data.CloudListRequestMessage;
import com.ixberen.common.protocol.data.CloudListRequestReplyMessage;
import com.ixberen.common.protocol.data.DriveOperationMessage;
import com.ixberen.common.protocol.data.DriveOperationReplyMessage;
import com.ixberen.common.protocol.data.DriveStatusMessage;
import com.ixberen.common.protocol.data.FileDownloadTransferMessage;
import com.ixberen.common.protocol.data.FileRequestMessage;
import com.ixberen.common.protocol.data.FileRequestReplyMessage;
import com.ixberen.common.protocol.data.FileSessionMessage;
import com.ixberen.common.protocol.data.FileTransferReplyMessage;
import com.ixberen.common.protocol.data.FileTransferStateMessage;
import com.ixberen.common.protocol.data.FileUploadTransferMessage;
import com.ixberen.common.protocol.data.MimeMessage;
import com.ixberen.common.protocol.data.MimeReplyMessage;
import com.ixberen.common.protocol.data.NamespaceRequestMessage;
import com.ixberen.common.protocol.data.NamespaceRequestReplyMessage;
import com.ixberen.common.protocol.data.NodePreviewUIDRequestMessage;
import com.ixberen.common.protocol.data.NodePreviewUIDRequestReplyMessage;
import com.ixberen.common.protocol.data.SearchMessage;
import com.ixberen.common.protocol.data.SearchReplyMessage;
import com.ixberen.common.protocol.data.SingleFileRequestMessage;
import com.ixberen.common.protocol.data.SingleFileRequestReplyMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's cloud drive, its file server and its web host. Each account's drive is the folder
 * <data>/<login>/drive: its top folders are the account's namespaces, below them real folders and files. Folders and
 * files get ids kept with the server's (a rename or move keeps them); a file has one version, whose id is the file's.
 * Uploads and downloads go through a file-server socket of its own; those not finished are held for the server's life,
 * so that a client resumes them after logging in again. The web host (the HTTP port told to clients) serves a file's
 * bytes for a preview cookie or a version id.
 */
class Drive {

	static final long QUOTA = 2L << 30;

	/** What an upload or a download is doing; paused and cancelled are the states the client is told. */
	static class Transfer {
		final boolean upload;
		final long id;
		final String cookie = UUID.randomUUID().toString();
		final File file;
		final File part;
		final long size;
		final int node;
		Session session;
		String uid;
		long lastModified;
		volatile Socket socket;
		volatile int end;

		Transfer(boolean upload, long id, File file, File part, long size, int node) {
			this.upload = upload;
			this.id = id;
			this.file = file;
			this.part = part;
			this.size = size;
			this.node = node;
		}
	}

	private final Server server;
	private final ServerSocket files;
	private final HttpServer web;
	private final AtomicLong nextTransfer = new AtomicLong(System.currentTimeMillis());
	private final Map<Long, Transfer> transfers = new ConcurrentHashMap<Long, Transfer>();
	private final Map<String, Transfer> cookies = new ConcurrentHashMap<String, Transfer>();
	/** preview cookie → the file it shows */
	private final Map<String, File> previews = new ConcurrentHashMap<String, File>();
	/** bytes a second the file server takes of an upload, or gives of a download; 0 as they come */
	volatile int uploadRate, downloadRate;

	Drive(Server server, int httpPort) throws IOException {
		this.server = server;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		files = new ServerSocket(0, 50, loopback);
		web = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		web.createContext("/transfer", this::transfer);
		server.on(102, d -> new NamespaceRequestMessage(), this::namespaces);
		server.on(121, d -> new SingleFileRequestMessage(), this::lookup);
		server.on(99, d -> new CloudListRequestMessage(), this::list);
		server.on(116, d -> new DriveOperationMessage(), this::operation);
		server.on(75, d -> new SearchMessage(), this::search);
		server.on(88, d -> new MimeMessage(), this::mimes);
		server.on(17, d -> new NodePreviewUIDRequestMessage(), this::preview);
		server.on(10, d -> new FileUploadTransferMessage(), this::upload);
		server.on(120, d -> new FileDownloadTransferMessage(), this::download);
		server.on(118, d -> new CancelTransferMessage(), this::cancel);
	}

	int httpPort() {
		return web.getAddress().getPort();
	}

	void start() {
		web.start();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = files.accept();
					new Thread(() -> serve(socket)).start();
				}
			} catch (IOException e) {
				// stopped
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	void stop() throws IOException {
		files.close();
		web.stop(0);
	}

	/**
	 * A new account's drive starts with one namespace, "My Documents".
	 */
	File root(Account a) {
		File root = new File(server.dataDir, a.login + File.separator + "drive");
		if (!root.exists()) {
			new File(root, "My Documents").mkdirs();
		}
		return root;
	}

	String[] namespaceNames(Account a) {
		String[] names = root(a).list((dir, name) -> new File(dir, name).isDirectory());
		Arrays.sort(names);
		return names;
	}

	/**
	 * "name:id:icon", as ObjectBuilder.buildNamespaces reads it.
	 */
	private String entry(Account a, String name) throws IOException {
		return name + ":" + server.id("namespace/" + a.login + "/" + name) + ":folder";
	}

	String backupNamespace(Account a) {
		String[] names = namespaceNames(a);
		return names.length > 0 ? names[0] : "none";
	}

	long used(Account a) throws IOException {
		try (Stream<Path> files = Files.walk(root(a).toPath())) {
			return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
	}

	/* ---- folders and files, their ids and their JSON ---- */

	/** "My Documents/Work/a.txt" for a file of the drive */
	private String rel(Account a, File f) {
		return root(a).toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	private String key(Account a, File f) {
		return "drive/" + a.login + "/" + rel(a, f);
	}

	private int id(Account a, File f) throws IOException {
		return server.id(key(a, f));
	}

	private boolean isNamespace(Account a, File f) {
		return root(a).equals(f.getParentFile());
	}

	private int namespaceId(Account a, File f) throws IOException {
		return server.id("namespace/" + a.login + "/" + rel(a, f).split("/")[0]);
	}

	/**
	 * The folder or file with this id (prefix "drive/"), or the namespace (prefix "namespace/"); null when none.
	 */
	File node(Account a, String prefix, int id) {
		String start = prefix + a.login + "/";
		for (Map.Entry<Object, Object> e : server.ids().entrySet()) {
			String key = (String) e.getKey();
			if (key.startsWith(start) && e.getValue().equals(id + "")) {
				File f = new File(root(a), key.substring(start.length()));
				return f.exists() ? f : null;
			}
		}
		return null;
	}

	/** A folder or namespace's node hash, as the client's cache keys it. */
	private int hash(Account a, File f) throws IOException {
		if (isNamespace(a, f)) {
			return Namespace.hashBuilder(namespaceId(a, f), 2);
		}
		return f.isDirectory() ? IFile.hashBuilder(id(a, f), 0) : IFile.hashBuilder(id(a, f), 1);
	}

	/**
	 * One item of a listing, with the keys ObjectBuilder.buildFolderIFile and buildFileIFile read.
	 */
	JSONObject item(Account a, File f) throws IOException, JSONException {
		int id = id(a, f);
		JSONObject item = new JSONObject();
		item.put("n", f.getName());
		item.put("lm", f.lastModified());
		File parent = f.getParentFile();
		int parentId = isNamespace(a, parent) ? namespaceId(a, parent) : id(a, parent);
		if (f.isDirectory()) {
			item.put("sc", server.shares.count(a, 0, id));
			item.put("type", 0);
			item.put("foi", id);
			item.put("p", parentId);
			item.put("ni", namespaceId(a, f));
			item.put("c", comment(a, id));
			return item;
		}
		item.put("type", 1);
		item.put("foi", parentId);
		item.put("at", mime(f).startsWith("image/"));
		item.put("ag", Shares.isDocument(f));
		item.put("lv", 1);
		JSONObject version = new JSONObject();
		version.put("ic", true);
		version.put("fi", id);
		version.put("vi", id);
		version.put("fs", f.length());
		version.put("lm", f.lastModified());
		version.put("vn", 1);
		version.put("tu", "none");
		version.put("osc", 0);
		version.put("sc", server.shares.count(a, 1, id));
		version.put("tid", 0);
		version.put("chk", "none");
		version.put("c", comment(a, id));
		version.put("gi", server.shares.gdataID(id) == null ? JSONObject.NULL : server.shares.gdataID(id));
		item.put("v", new JSONArray().put(version));
		return item;
	}

	/**
	 * {"path": the folder's path, "items": [...]}, as ObjectBuilder.buildJSONIFiles reads it.
	 */
	private String listing(Account a, File folder, List<File> items) throws IOException {
		try {
			JSONArray list = new JSONArray();
			for (File f : items) {
				list.put(item(a, f));
			}
			return new JSONObject().put("path", "/" + rel(a, folder)).put("items", list).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String mime(File f) {
		String mime = URLConnection.guessContentTypeFromName(f.getName());
		return mime == null ? "application/octet-stream" : mime;
	}

	private File commentsFile(Account a) {
		return new File(server.dataDir, a.login + File.separator + "comments.properties");
	}

	private Properties comments(Account a) throws IOException {
		Properties comments = new Properties();
		if (commentsFile(a).exists()) {
			try (InputStream in = new FileInputStream(commentsFile(a))) {
				comments.load(in);
			}
		}
		return comments;
	}

	private synchronized Object comment(Account a, int id) throws IOException {
		String comment = comments(a).getProperty(id + "");
		return comment == null ? JSONObject.NULL : comment;
	}

	private synchronized void setComment(Account a, int id, String comment) throws IOException {
		Properties comments = comments(a);
		if (comment == null || comment.equals("null")) {
			comments.remove(id + "");
		} else {
			comments.setProperty(id + "", comment);
		}
		try (OutputStream out = new FileOutputStream(commentsFile(a))) {
			comments.store(out, "comments of folders and files, by id");
		}
	}

	private static boolean validName(String name) {
		return name != null && !name.trim().isEmpty() && !name.equals(".") && !name.equals("..") && name.indexOf('/') == -1
				&& name.indexOf('\\') == -1;
	}

	private static List<File> children(File folder, boolean withFiles) {
		List<File> list = new ArrayList<File>();
		File[] all = folder.listFiles();
		if (all != null) {
			Arrays.sort(all);
			for (File f : all) {
				if (f.isDirectory() || withFiles) {
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * Tells the account's devices, but the one that made the change, that the listings of these folders changed.
	 */
	private void changed(Account a, Session except, int... hashes) {
		CacheUpdateMessage update = new CacheUpdateMessage(a.userID);
		update.setOperationType(0xA);
		update.setNodeHashCode(hashes);
		server.toAccount(a, except, update);
	}

	/* ---- requests ---- */

	private void namespaces(Session s, Message m) throws IOException {
		StringBuilder list = new StringBuilder();
		for (String name : namespaceNames(s.account)) {
			list.append(list.length() > 0 ? "/" : "").append(entry(s.account, name));
		}
		NamespaceRequestReplyMessage reply = new NamespaceRequestReplyMessage();
		reply.setNamespaceList(list.toString());
		s.send(reply);
	}

	/**
	 * Types 2 and 3 look a namespace up by its name; 0 and 1 a folder or file by its path, or else by its id (a folder
	 * id for 0, a version id for 1). "none" when there is no such thing.
	 */
	private void lookup(Session s, Message m) throws IOException {
		SingleFileRequestMessage request = (SingleFileRequestMessage) m;
		SingleFileRequestReplyMessage reply = new SingleFileRequestReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		reply.setType(request.getType());
		reply.setFile("none");
		if (request.getType() == 2 || request.getType() == 3) {
			String name = request.getPath().replace("/", "").trim();
			if (Arrays.asList(namespaceNames(s.account)).contains(name)) {
				reply.setFile(entry(s.account, name));
			}
		} else {
			File f = request.getPath().isEmpty() ? node(s.account, "drive/", request.getID())
					: new File(root(s.account), request.getPath());
			if (f != null && f.exists() && !isNamespace(s.account, f) && !f.equals(root(s.account))
					&& f.getCanonicalPath().startsWith(root(s.account).getCanonicalPath() + File.separator)) {
				reply.setFile(listing(s.account, f.getParentFile(), Arrays.asList(f)));
			}
		}
		s.sendLater(reply);
	}

	/**
	 * A namespace lists its folders; a folder its folders, and its files when asked.
	 */
	private void list(Session s, Message m) throws IOException {
		CloudListRequestMessage request = (CloudListRequestMessage) m;
		File folder = node(s.account, request.getIsRoot() == 0 ? "namespace/" : "drive/", request.getParentID());
		CloudListRequestReplyMessage reply = new CloudListRequestReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		if (folder == null || !folder.isDirectory()) {
			reply.setStatus(1);
		} else {
			reply.setList(listing(s.account, folder, children(folder, request.getIsRoot() == 1 && request.retrieveFiles())));
		}
		s.send(reply);
	}

	private static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty() && !id.equals("null")) {
				ids.add(Integer.parseInt(id.trim()));
			}
		}
		return ids;
	}

	/**
	 * Create folder (5), rename (1), move (2), copy (8), delete (3) and comments (7). Folders are named by their ids,
	 * files by their version ids; a move or copy goes into the folder named by the parameter, or else into the
	 * namespace.
	 */
	private void operation(Session s, Message m) throws IOException {
		DriveOperationMessage request = (DriveOperationMessage) m;
		Account a = s.account;
		DriveOperationReplyMessage reply = new DriveOperationReplyMessage();
		reply.setOperation(request.getOperation());
		reply.setTransactionID(request.getTransactionID());
		// the message gives null for an empty field
		String namespace = request.getNamespace() == null ? "" : request.getNamespace();
		String param = request.getStringParam() == null ? "" : request.getStringParam();
		List<File> nodes = new ArrayList<File>();
		for (int id : ids(request.getFolders() + "," + request.getFiles())) {
			nodes.add(node(a, "drive/", id));
		}
		List<Integer> touched = new ArrayList<Integer>();
		String error = null;
		try {
			if (nodes.contains(null)) {
				error = "Not found";
			} else if (request.getOperation() == 5) {
				File parent = namespace.isEmpty() ? nodes.get(0) : node(a, "namespace/", Integer.parseInt(namespace));
				JSONObject data = new JSONObject(param);
				File made = parent == null ? null : new File(parent, data.getString("name"));
				if (made == null || !validName(made.getName())) {
					error = "Invalid folder";
				} else if (made.exists() && !(made.isDirectory() && data.optBoolean("createOrRetrieve"))) {
					error = "A folder or file of that name exists";
				} else {
					boolean created = made.mkdir();
					if (created && !data.isNull("comments")) {
						setComment(a, id(a, made), data.getString("comments"));
					}
					reply.setParam(listing(a, parent, Arrays.asList(made)));
					touched.add(hash(a, parent));
				}
			} else if (request.getOperation() == 1) {
				File from = nodes.get(0);
				File to = new File(from.getParentFile(), param);
				if (!validName(to.getName()) || to.exists()) {
					error = "Cannot rename to " + param;
				} else {
					touched.add(hash(a, from.getParentFile()));
					touched.add(hash(a, from));
					String key = key(a, from);
					Files.move(from.toPath(), to.toPath());
					server.moveIds(key, key(a, to));
				}
			} else if (request.getOperation() == 2 || request.getOperation() == 8) {
				File target = param.isEmpty() ? node(a, "namespace/", Integer.parseInt(namespace))
						: node(a, "drive/", Integer.parseInt(param));
				error = target == null || !target.isDirectory() ? "Target not found" : null;
				for (int i = 0; error == null && i < nodes.size(); i++) {
					File from = nodes.get(i);
					File to = new File(target, from.getName());
					if (to.exists() || to.toPath().startsWith(from.toPath())) {
						error = "Cannot " + (request.getOperation() == 2 ? "move " : "copy ") + from.getName() + " there";
					} else if (request.getOperation() == 2) {
						touched.add(hash(a, from.getParentFile()));
						touched.add(hash(a, from));
						String key = key(a, from);
						Files.move(from.toPath(), to.toPath());
						server.moveIds(key, key(a, to));
					} else {
						copy(from.toPath(), to.toPath());
					}
				}
				if (target != null) {
					touched.add(hash(a, target));
				}
			} else if (request.getOperation() == 3) {
				for (File f : nodes) {
					touched.add(hash(a, f.getParentFile()));
					touched.add(hash(a, f));
					String key = key(a, f);
					delete(f.toPath());
					server.moveIds(key, null);
				}
			} else if (request.getOperation() == 7) {
				File f = nodes.get(0);
				setComment(a, id(a, f), param);
				touched.add(hash(a, f.getParentFile()));
			} else {
				error = "Operation " + request.getOperation() + " is not known";
			}
		} catch (JSONException | IOException | RuntimeException e) {
			error = e.toString();
		}
		reply.setStatus((byte) (error == null ? 0 : 1));
		if (error != null) {
			reply.setParam(error);
		}
		s.sendLater(reply);
		if (!touched.isEmpty()) {
			changed(a, s, touched.stream().mapToInt(Integer::intValue).toArray());
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Files.copy(p, to.resolve(from.relativize(p)), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	private static void delete(Path path) throws IOException {
		try (Stream<Path> all = Files.walk(path)) {
			for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	/**
	 * Names that match the criteria, "*" standing for any text, case aside; in one namespace when it is given.
	 */
	private void search(Session s, Message m) throws IOException {
		SearchMessage request = (SearchMessage) m;
		StringBuilder regex = new StringBuilder();
		for (String part : request.getCriteria().split("\\*", -1)) {
			regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
		}
		Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		JSONArray found = new JSONArray();
		try (Stream<Path> all = Files.walk(root(s.account).toPath())) {
			for (Path p : (Iterable<Path>) all.sorted()::iterator) {
				File f = p.toFile();
				if (f.equals(root(s.account)) || isNamespace(s.account, f) || !pattern.matcher(f.getName()).matches()
						|| (request.getNamespaceID() != 0 && namespaceId(s.account, f) != request.getNamespaceID())) {
					continue;
				}
				found.put(new JSONObject(listing(s.account, f.getParentFile(), Arrays.asList(f))));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		SearchReplyMessage reply = new SearchReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		reply.setList(found.toString());
		s.sendLater(reply);
	}

	/**
	 * The kinds of file a namespace holds: [{name, extension, mimeID}].
	 */
	private void mimes(Session s, Message m) throws IOException {
		MimeMessage request = (MimeMessage) m;
		File namespace = node(s.account, "namespace/", request.getNamespaceID());
		Map<String, String> kinds = new TreeMap<String, String>();
		if (namespace != null) {
			try (Stream<Path> all = Files.walk(namespace.toPath())) {
				all.filter(Files::isRegularFile).forEach(p -> {
					String name = p.getFileName().toString();
					kinds.put(name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "", mime(p.toFile()));
				});
			}
		}
		JSONArray list = new JSONArray();
		try {
			for (Map.Entry<String, String> kind : kinds.entrySet()) {
				list.put(new JSONObject().put("name", kind.getValue()).put("extension", kind.getKey())
						.put("mimeID", server.id("mime/" + kind.getValue())));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		MimeReplyMessage reply = new MimeReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		reply.setJsonMimes(list.toString());
		s.sendLater(reply);
	}

	/**
	 * A cookie under which the web host serves the version (a thumbnail of an image is the image itself).
	 */
	private void preview(Session s, Message m) {
		NodePreviewUIDRequestMessage request = (NodePreviewUIDRequestMessage) m;
		File f = node(s.account, "drive/", request.getVersionUID());
		NodePreviewUIDRequestReplyMessage reply = new NodePreviewUIDRequestReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		if (f != null && f.isFile()) {
			String cookie = UUID.randomUUID().toString();
			previews.put(cookie, f);
			reply.setCookieUID(cookie);
		}
		s.send(reply);
	}

	/**
	 * GET /transfer?s=&p=&c=<cookie>[&thumbnail=yes] or /transfer?id=<version id>[&thumbnail=yes]: the file's bytes.
	 */
	private void transfer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new TreeMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		File f = query.containsKey("c") ? previews.get(query.get("c")) : null;
		if (f == null && query.containsKey("id")) {
			try {
				f = byVersion(Integer.parseInt(query.get("id")));
			} catch (NumberFormatException e) {
			}
		}
		try {
			if (f == null || !f.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", mime(f));
			exchange.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		} finally {
			exchange.close();
		}
	}

	private File byVersion(int id) {
		for (Account a : server.accounts.values()) {
			File f = node(a, "drive/", id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/* ---- transfers ---- */

	private FileTransferReplyMessage transferReply(String uid, Transfer t, int status) {
		FileTransferReplyMessage reply = new FileTransferReplyMessage();
		reply.setTransferUID(uid);
		reply.setStatus((byte) status);
		reply.setIp("127.0.0.1");
		reply.setPort(files.getLocalPort());
		reply.setCookie(t == null ? "" : t.cookie);
		if (t != null) {
			reply.setFileID(t.node);
			reply.setTransferenceID(t.id);
			reply.setResumeOffset(t.upload ? t.part.length() : 0);
		}
		return reply;
	}

	private void register(Transfer t, Session s, String uid) {
		t.session = s;
		t.uid = uid;
		t.end = 0;
		transfers.put(t.id, t);
		cookies.put(t.cookie, t);
	}

	/**
	 * An upload into a folder; one with the id of a paused upload goes on from the bytes received before.
	 */
	private void upload(Session s, Message m) throws IOException {
		FileUploadTransferMessage request = (FileUploadTransferMessage) m;
		Account a = s.account;
		Transfer t = transfers.get(request.getTransferenceID());
		int status = 0;
		if (t == null || t.session.account != a || !t.upload) {
			t = null;
			File folder = node(a, "drive/", request.getParentFolder());
			File target = folder == null ? null : new File(folder, request.getFileName());
			if (target == null || !folder.isDirectory() || !validName(request.getFileName())) {
				status = 16;
			} else if (used(a) + request.getFileSize() > QUOTA) {
				status = 10;
			} else if (target.exists() && (target.isDirectory() || request.getVersioning() == 0)) {
				status = target.isDirectory() ? 21 : 3;
			} else {
				long id = nextTransfer.getAndIncrement();
				File part = new File(server.dataDir, a.login + File.separator + "uploads" + File.separator + id);
				part.getParentFile().mkdirs();
				part.delete();
				t = new Transfer(true, id, target, part, request.getFileSize(), id(a, target));
				t.lastModified = request.getLocalLastModified();
			}
		}
		if (t != null) {
			register(t, s, request.getTransferUID());
		}
		s.send(transferReply(request.getTransferUID(), t, status));
	}

	/**
	 * A download of a version; one with the UID of a download not finished goes on under its id (the client tells the
	 * offset).
	 */
	private void download(Session s, Message m) throws IOException {
		FileDownloadTransferMessage request = (FileDownloadTransferMessage) m;
		File f = node(s.account, "drive/", request.getVersionID());
		Transfer t = null;
		for (Transfer held : transfers.values()) {
			if (!held.upload && held.session.account == s.account && held.uid.equals(request.getTransferUID())) {
				t = held;
			}
		}
		if (t == null && f != null && f.isFile()) {
			t = new Transfer(false, nextTransfer.getAndIncrement(), f, null, f.length(), request.getVersionID());
		}
		if (t != null) {
			register(t, s, request.getTransferUID());
		}
		s.send(transferReply(request.getTransferUID(), t, t == null ? 16 : 0));
	}

	/**
	 * The login reply's transferData: the account's uploads and downloads not finished nor cancelled, by id (with 0 for
	 * an upload, 1 for a download), whose records the client then keeps to resume them.
	 */
	String unfinished(Account a) throws IOException {
		JSONObject held = new JSONObject();
		try {
			for (Transfer t : transfers.values()) {
				if (t.session.account == a) {
					held.put(t.id + "", t.upload ? 0 : 1);
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return held.toString();
	}

	/**
	 * Pause (1) keeps what an upload received for a resume; cancel (0) drops it.
	 */
	private void cancel(Session s, Message m) {
		CancelTransferMessage request = (CancelTransferMessage) m;
		Transfer t = transfers.get(request.getTransferenceID());
		if (t == null || t.session.account != s.account) {
			return;
		}
		boolean pause = request.getOperation() == CancelTransferMessage.PAUSE;
		t.end = pause ? 11 : 12;
		if (!pause) {
			transfers.remove(t.id);
			cookies.remove(t.cookie);
		}
		close(t.socket);
		if (!pause && t.upload) {
			t.part.delete();
		}
		FileTransferStateMessage state = new FileTransferStateMessage(t.uid, t.end);
		state.setTransferenceID(t.id);
		s.send(state);
	}

	private static void close(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * One connection to the file server: FileSession (login, cookie) → FileRequest (size, id, resume offset), then an
	 * upload's bytes from the offset, or, after the client's FileRequestReply, a download's bytes from its offset.
	 */
	private void serve(Socket socket) {
		Transfer t = null;
		boolean done = false;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			FileSessionMessage session = new FileSessionMessage();
			session.read(in);
			t = cookies.get(session.getCookie());
			if (t == null || !t.session.account.login.equals(session.getLogin())) {
				return;
			}
			t.socket = socket;
			FileRequestMessage request = new FileRequestMessage();
			request.setFileSize(t.size);
			request.setFileID(t.node);
			request.setResumeOffset(t.upload ? t.part.length() : 0);
			request.write(out);
			out.flush();
			if (t.upload) {
				receive(t, in);
				done = t.end == 0 && t.part.length() == t.size;
			} else {
				FileRequestReplyMessage reply = new FileRequestReplyMessage();
				reply.read(in);
				try (InputStream file = new FileInputStream(t.file)) {
					file.skip(reply.getResumeOffset());
					byte[] buffer = new byte[8192];
					long start = System.currentTimeMillis();
					long sent = 0;
					for (int n; (n = file.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						pace(downloadRate, start, sent += n);
					}
				}
				out.flush();
				done = t.end == 0;
			}
		} catch (IOException e) {
			// closed by the client, or by a pause or cancel
		} finally {
			close(socket);
		}
		if (done) {
			try {
				finish(t);
			} catch (IOException e) {
				Server.log("upload of " + t.file + " not stored: " + e);
			}
		}
	}

	private void receive(Transfer t, DataInputStream in) throws IOException {
		long start = System.currentTimeMillis();
		long got = 0;
		try (OutputStream part = new FileOutputStream(t.part, true)) {
			byte[] buffer = new byte[8192];
			for (int n; t.part.length() < t.size && (n = in.read(buffer)) > 0;) {
				part.write(buffer, 0, n);
				pace(uploadRate, start, got += n);
			}
		}
	}

	/** Waits until bytes moved since start are due at the rate (bytes a second; 0: at once). */
	private static void pace(int rate, long start, long bytes) throws InterruptedIOException {
		long due = rate == 0 ? 0 : start + bytes * 1000 / rate - System.currentTimeMillis();
		if (due > 0) {
			try {
				Thread.sleep(due);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
	}

	/**
	 * A transfer has all its bytes: an upload takes its place in its folder, the account's devices hear that the folder
	 * changed, and the client that made it that it is finished, with the drive's figures.
	 */
	private void finish(Transfer t) throws IOException {
		transfers.remove(t.id);
		cookies.remove(t.cookie);
		Account a = t.session.account;
		int hash = IFile.hashBuilder(t.node, 1);
		if (t.upload) {
			Files.move(t.part.toPath(), t.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (t.lastModified > 0) {
				t.file.setLastModified(t.lastModified);
			}
			changed(a, null, hash(a, t.file.getParentFile()), hash);
		}
		FileTransferStateMessage state = new FileTransferStateMessage(t.uid, 10);
		state.setTransferenceID(t.id);
		state.setNodeHash(hash);
		// a download's client may still be reading its last bytes
		t.session.sendLater(state);
		DriveStatusMessage status = new DriveStatusMessage();
		status.setUsed(used(a));
		status.setQuota(QUOTA);
		t.session.sendLater(status);
	}
}
