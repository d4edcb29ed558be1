package standin;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.FileUploadTransferMessage;
import com.ixberen.common.protocol.data.NamespaceRequestMessage;
import com.ixberen.common.protocol.data.NamespaceRequestReplyMessage;
import com.ixberen.common.protocol.data.SingleFileRequestMessage;
import com.ixberen.common.protocol.data.SingleFileRequestReplyMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Stand-in for the service's cloud drive: each account's drive is the folder <data>/<login>/drive, and its top folders
 * are the account's namespaces.
 */
class Drive {

	static final long QUOTA = 2L << 30;

	private final Server server;

	Drive(Server server) {
		this.server = server;
		server.on(102, d -> new NamespaceRequestMessage(), this::namespaces);
		server.on(121, d -> new SingleFileRequestMessage(), this::lookup);
		server.notServed(10, d -> new FileUploadTransferMessage(), "uploads to the cloud drive");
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
		try (Stream<java.nio.file.Path> files = Files.walk(root(a).toPath())) {
			return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
	}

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
	 * Types 2 and 3 look a namespace up by its name; "none" when there is no such namespace.
	 */
	private void lookup(Session s, Message m) throws IOException {
		SingleFileRequestMessage request = (SingleFileRequestMessage) m;
		String name = request.getPath().replace("/", "").trim();
		boolean found = (request.getType() == 2 || request.getType() == 3) && Arrays.asList(namespaceNames(s.account)).contains(name);
		SingleFileRequestReplyMessage reply = new SingleFileRequestReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		reply.setType(request.getType());
		reply.setFile(found ? entry(s.account, name) : "none");
		s.sendLater(reply);
	}
}
