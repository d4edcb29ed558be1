package standin;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.FileRequestMessage;
import com.ixberen.common.protocol.data.FileRequestReplyMessage;
import com.ixberen.common.protocol.data.FileSessionMessage;
import com.ixberen.common.protocol.data.FileTransferStateMessage;
import com.ixberen.common.protocol.data.P2PDInitTestTranferMessage_V2;
import com.ixberen.common.protocol.data.P2PDInitTestTranferReplyMessage_V2;
import com.ixberen.common.protocol.data.P2PDTestOnlyResponseMessage;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerMessage_V5;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerReplyMessage_V2;
import com.ixberen.common.protocol.data.P2PFileTransferRequestMessage_V2;
import com.ixberen.common.protocol.data.PeerFileTransferReplyMessage_V5;
import com.ixberen.common.protocol.data.PeerPrepareFileTransferMessage_V5;
import com.ixberen.common.protocol.data.PeerReadyToTransferMessage_V2;
import com.ixberen.common.protocol.data.PeerStartProxyTransferMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the service's transfers between two devices of an account (P2PFileTransferRequestMessage_V2): the
 * reachability test; the direct path, where the serving device listens and the requesting one connects to it; the
 * proxy path, where both connect here and the bytes pass through; and streams of a device's file by HTTP, from the
 * serving device's embedded server or from this proxy's GET /d?x=<transfer>. protocol.md 3.2 has the exchange.
 */
class P2P {

	/** what the requesting device asks for (requestingPeerMethod) */
	static final int PUT = 10, GET = 11, STREAM = 12;
	/**
	 * The serving device listens on this port + rand(3000): the range the devices use for their direct listings, above
	 * the ports that need privileges.
	 */
	static final int DIRECT_PORT = 30000;
	/** how long the proxy waits for the other side of a transfer */
	static final int PROXY_WAIT = 60000;

	static class Transfer {
		final P2PFileTransferRequestMessage_V2 request;
		final Session requester;
		final Session serving;
		final long id;
		final String key = UUID.randomUUID().toString();
		int port;
		/** the serving device's connection to the proxy, once it is ready */
		Socket ready;

		Transfer(P2PFileTransferRequestMessage_V2 request, Session requester, Session serving, long id) {
			this.request = request;
			this.requester = requester;
			this.serving = serving;
			this.id = id;
		}

		int method() {
			return request.getRequestingPeerMethod();
		}

		boolean testOnly() {
			return request.getIsDirectTransferTestOnly() == 1;
		}

		/**
		 * The file the serving device opens: the source, or for a push the source's name in the folder to save in.
		 */
		String servingPath() {
			return method() != PUT ? request.getFileSourcePath()
					: request.getSavePath() + "/" + new File(request.getFileSourcePath().split(";")[0]).getName();
		}

		/**
		 * The serving device sends the file for a pull or a stream (10), and receives it for a push (11).
		 */
		int servingMethod() {
			return method() == PUT ? GET : method() == GET ? PUT : STREAM;
		}

		/**
		 * The requesting device receives the file unless it pushes it.
		 */
		int requestingMethod() {
			return method() == PUT ? PUT : method() == GET ? GET : STREAM;
		}
	}

	private final Devices devices;
	private final AtomicLong transferenceIDs = new AtomicLong(System.currentTimeMillis());
	/** A's transfer UID (the transaction id of a reachability test) → the transfer */
	private final Map<String, Transfer> transfers = new ConcurrentHashMap<String, Transfer>();
	/** the proxy path's cookie → the transfer */
	private final Map<String, Transfer> cookies = new ConcurrentHashMap<String, Transfer>();
	private final ServerSocket proxy;

	P2P(Server server) throws IOException {
		this.devices = server.devices;
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		server.on(23, d -> new P2PFileTransferRequestMessage_V2(), this::request);
		server.on(25, d -> new P2PDTestTransferInitServerReplyMessage_V2(), this::serverReady);
		server.on(33, d -> new P2PDInitTestTranferReplyMessage_V2(), this::tested);
		server.on(6, d -> new FileTransferStateMessage(), this::ended);
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = proxy.accept();
					new Thread(() -> relay(socket)).start();
				}
			} catch (IOException e) {
				// stopped
			}
		}).start();
	}

	/**
	 * A device tells that a transfer failed on its side (state 13).
	 */
	private void ended(Session s, Message m) {
		FileTransferStateMessage state = (FileTransferStateMessage) m;
		Server.log("transfer " + state.getTransferUID() + " ended in state " + state.getState());
	}

	void stop() throws IOException {
		proxy.close();
	}

	/**
	 * A device asks for a file of another device of its account, or to push one to it, or for a stream, or whether it
	 * can reach it directly. Unless it forces the proxy, the direct path is tried first.
	 */
	private void request(Session s, Message m) {
		P2PFileTransferRequestMessage_V2 request = (P2PFileTransferRequestMessage_V2) m;
		Devices.Device d = devices.own(s, request.getDestinationPeerID());
		Session serving = d == null ? null : devices.online(d.id);
		Transfer t = new Transfer(request, s, serving, transferenceIDs.incrementAndGet());
		if (serving == null) {
			Server.log("transfer " + request.getTransferUID() + ": peer " + request.getDestinationPeerID() + " is not online");
			fail(t);
			return;
		}
		transfers.put(request.getTransferUID(), t);
		String verb = t.method() == PUT ? " pushes " : t.method() == GET ? " pulls " : " streams ";
		String what = t.testOnly() ? " tests its path to "
				: verb + request.getFileSourcePath() + (t.method() == PUT ? " to " : " from ");
		Server.log("transfer " + request.getTransferUID() + ": " + s.device.name + what + d.name
				+ (request.getForceProxy() == 1 ? " through the proxy" : ""));
		if (t.testOnly() || request.getForceProxy() == 0) {
			P2PDTestTransferInitServerMessage_V5 init = new P2PDTestTransferInitServerMessage_V5();
			init.setTransferUID(request.getTransferUID());
			init.setTransferenceID(t.id);
			// a stream is served by the device's embedded HTTP server, which takes no key
			init.setKey(t.method() == STREAM && !t.testOnly() ? "nokey" : t.key);
			init.setPort(DIRECT_PORT);
			init.setTargetFileSystemPath(t.servingPath());
			init.setTestOnly(t.testOnly() ? 1 : 0);
			init.setStreamMethod(t.servingMethod());
			init.setTransferLength(request.getTransferLength());
			init.setUseSsl(0);
			init.setRequestingPeerID(s.device.id);
			init.setResourceType(10);
			serving.send(init);
		} else {
			proxy(t);
		}
	}

	/**
	 * The serving device listens (status 10) or could not (12).
	 */
	private void serverReady(Session s, Message m) {
		P2PDTestTransferInitServerReplyMessage_V2 reply = (P2PDTestTransferInitServerReplyMessage_V2) m;
		Transfer t = transfers.get(reply.getTransferUID());
		if (t == null) {
			return;
		}
		if (reply.getStatus() != 10) {
			directFailed(t);
		} else if (t.method() == STREAM && !t.testOnly()) {
			t.port = reply.getPort();
			transfers.remove(reply.getTransferUID());
			// transfer type 11 with the cookie "nokey" would make the client ask with ?r=, which the device's handler refuses
			reply(t, t.serving.remoteAddress(), reply.getPort(), 11, t.key, 0);
		} else {
			t.port = reply.getPort();
			P2PDInitTestTranferMessage_V2 test = new P2PDInitTestTranferMessage_V2();
			test.setAddress(t.serving.remoteAddress());
			test.setPort(reply.getPort());
			test.setTransferUID(reply.getTransferUID());
			test.setKey(t.key);
			test.setTestOnly(t.testOnly() ? 1 : 0);
			test.setUseSsl(0);
			t.requester.send(test);
		}
	}

	/**
	 * The requesting device reached the serving one with the key (11) or not (12); only now may it hear where the file
	 * is, as that reply takes the transfer off the list it injects the connection into.
	 */
	private void tested(Session s, Message m) {
		P2PDInitTestTranferReplyMessage_V2 reply = (P2PDInitTestTranferReplyMessage_V2) m;
		Transfer t = transfers.get(reply.getTransferUID());
		if (t == null) {
			return;
		}
		if (reply.getStatus() != 11) {
			directFailed(t);
		} else if (t.testOnly()) {
			transfers.remove(reply.getTransferUID());
			Server.log("transfer " + reply.getTransferUID() + ": direct");
			testResult(t, 1);
		} else {
			transfers.remove(reply.getTransferUID());
			reply(t, t.serving.remoteAddress(), t.port, 11, t.key, 0);
		}
	}

	private void directFailed(Transfer t) {
		Server.log("transfer " + t.request.getTransferUID() + ": no direct path" + (t.testOnly() ? "" : ", so the proxy"));
		if (t.testOnly()) {
			transfers.remove(t.request.getTransferUID());
			testResult(t, 0);
		} else {
			proxy(t);
		}
	}

	/**
	 * The serving device connects to the proxy and waits; the requesting one connects, or fetches the stream's URL.
	 */
	private void proxy(Transfer t) {
		cookies.put(t.key, t);
		PeerPrepareFileTransferMessage_V5 prepare = new PeerPrepareFileTransferMessage_V5();
		prepare.setAddress(proxy.getInetAddress().getHostAddress());
		prepare.setPort(proxy.getLocalPort());
		prepare.setIsDefaultProxy(1);
		prepare.setCookie(t.key);
		prepare.setFileSystemPath(t.servingPath());
		prepare.setStreamMethod(t.servingMethod());
		prepare.setTransferLength(t.request.getTransferLength());
		prepare.setResourceType(10);
		t.serving.send(prepare);
		reply(t, proxy.getInetAddress().getHostAddress(), proxy.getLocalPort(), 12, t.key, 0);
	}

	private void reply(Transfer t, String address, int port, int transferType, String cookie, int status) {
		PeerFileTransferReplyMessage_V5 reply = new PeerFileTransferReplyMessage_V5();
		reply.setTransferUID(t.request.getTransferUID());
		reply.setAddress(address);
		reply.setPort(port);
		reply.setCookie(cookie);
		reply.setTransferenceID(t.id);
		reply.setTransferType(transferType);
		reply.setFileSystemPath(t.request.getFileSourcePath());
		reply.setStreamMethod(t.requestingMethod());
		reply.setTransferLength(t.request.getTransferLength());
		reply.setStatus(status);
		reply.setUseSsl(0);
		reply.setResourceType(10);
		t.requester.send(reply);
	}

	private void fail(Transfer t) {
		if (t.testOnly()) {
			testResult(t, 0);
			return;
		}
		// 6: an error, which the requesting device reports as unknown
		reply(t, "", 0, 11, "", 6);
	}

	private void testResult(Transfer t, int direct) {
		P2PDTestOnlyResponseMessage result = new P2PDTestOnlyResponseMessage();
		result.setTransactionID(t.request.getTransferUID());
		result.setCanTransferDirectly(direct);
		t.requester.send(result);
	}

	/**
	 * One connection to the proxy: the serving device's (PeerReadyToTransfer), the requesting device's (FileSession),
	 * or an HTTP request for a stream.
	 */
	private void relay(Socket socket) {
		try {
			socket.setSoTimeout(PROXY_WAIT);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			in.mark(5);
			byte first = in.readByte();
			in.readByte();
			in.readShort();
			byte type = in.readByte();
			in.reset();
			if (first == 'G') {
				stream(in, out);
			} else if (type == 74) {
				PeerReadyToTransferMessage_V2 ready = new PeerReadyToTransferMessage_V2();
				ready.read(in);
				Transfer t = cookies.get(ready.getCookie());
				if (t == null) {
					socket.close();
					return;
				}
				synchronized (t) {
					t.ready = socket;
					t.notifyAll();
				}
				// the socket stays open for the other side
				return;
			} else if (type == 96) {
				FileSessionMessage session = new FileSessionMessage();
				session.read(in);
				Transfer t = cookies.get(session.getCookie());
				Socket serving = t == null ? null : serving(t);
				if (serving == null) {
					socket.close();
					return;
				}
				// towards the requesting device the proxy plays the file server
				FileRequestMessage fileRequest = new FileRequestMessage();
				fileRequest.setFileSize(t.request.getTransferLength());
				fileRequest.write(out);
				out.flush();
				new FileRequestReplyMessage().read(in);
				start(serving);
				if (t.method() == PUT) {
					pipe(in, serving.getOutputStream());
				} else {
					pipe(serving.getInputStream(), out);
				}
				serving.close();
			}
			socket.close();
		} catch (IOException e) {
			Server.log("proxy: " + e);
			try {
				socket.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * GET /d?x=<the requesting device's transfer UID>: the bytes of a proxied stream.
	 */
	private void stream(DataInputStream in, DataOutputStream out) throws IOException {
		String[] requestLine = line(in).split(" ");
		while (line(in).length() > 0) {
			// headers are not used
		}
		String target = requestLine.length > 1 ? requestLine[1] : "";
		Transfer t = target.startsWith("/d?x=") ? transfers.get(target.substring(5)) : null;
		Socket serving = t == null || t.method() != STREAM ? null : serving(t);
		if (serving == null) {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
			out.flush();
			return;
		}
		transfers.remove(t.request.getTransferUID());
		String name = new File(t.request.getFileSourcePath().split(";")[0]).getName();
		String type = URLConnection.guessContentTypeFromName(name);
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
				+ "\r\nContent-Length: " + t.request.getTransferLength() + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		start(serving);
		pipe(serving.getInputStream(), out);
		serving.close();
	}

	/**
	 * The serving device's connection to the proxy, once it has come (at most PROXY_WAIT).
	 */
	private Socket serving(Transfer t) {
		long end = System.currentTimeMillis() + PROXY_WAIT;
		synchronized (t) {
			while (t.ready == null && System.currentTimeMillis() < end) {
				try {
					t.wait(end - System.currentTimeMillis());
				} catch (InterruptedException e) {
					return null;
				}
			}
			cookies.remove(t.key);
			if (t.request.getRequestingPeerMethod() != STREAM) {
				transfers.remove(t.request.getTransferUID());
			}
			return t.ready;
		}
	}

	private static void start(Socket serving) throws IOException {
		DataOutputStream out = new DataOutputStream(serving.getOutputStream());
		new PeerStartProxyTransferMessage().write(out);
		out.flush();
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}
}
