/*
 * Runs an accept loop on a daemon thread started by createInstance. Each connection gets one pass:
 * serve reads the request line, skips the headers, and passes the method, the decoded path and the
 * query parameters to the handler. It then writes the handler's Response, and run closes the
 * socket. The alive flag is shared with Response, which stops streaming a file once the flag is
 * false. kill clears the flag and closes the server socket, which ends a blocked accept.
 */
package org.lorvovia.embweb;

import com.ixberen.client.api.LocalFileServer_V2;
import com.ixberen.client.api.Peer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP server on the server socket of a LocalFileServer_V2. Each connection carries one
 * request: the handler gets its method, path and query parameters, and the Response it returns is
 * written back. It accepts connections while alive, and kill() stops it.
 */
public class EmbeddedServer implements Runnable {

	/**
	 * Read by Response.write between file chunks; cleared by kill or by a failed accept.
	 */
	public boolean alive = true;

	private final LocalFileServer_V2 owner;

	private final HttpRequestHandler handler;

	private final ServerSocket serverSocket;

	private EmbeddedServer(LocalFileServer_V2 owner, HttpRequestHandler handler) {
		this.owner = owner;
		this.handler = handler;
		// The socket belongs to the owner; this class only accepts on it and closes it in kill.
		this.serverSocket = owner.getServerSocket();
	}

	public static EmbeddedServer createInstance(LocalFileServer_V2 owner, HttpRequestHandler handler) {
		EmbeddedServer server = new EmbeddedServer(owner, handler);
		Thread t = new Thread(server, "EmbeddedServer");
		// As a daemon thread, it does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return server;
	}

	public LocalFileServer_V2 getOwner() {
		return owner;
	}

	@Override
	public void run() {
		while (alive) {
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				try {
					// An error while serving one client is logged, and the loop goes on to the
					// next connection.
					serve(socket);
				} catch (IOException e) {
					Peer.log("EmbeddedServer: " + e);
				}
			} catch (IOException e) {
				// After kill closes the socket, accept throws; alive is already false then, so
				// that expected error is not reported to the owner.
				if (alive)
					owner.setException(e);
				alive = false;
			} finally {
				if (socket != null)
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		// Closes the server socket when the loop ended because accept failed, not because of an
		// explicit kill.
		kill();
	}

	private void serve(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String[] requestLine = readLine(in).split(" ");
		// Reads until the blank line that ends the headers; at end of stream readLine also returns
		// an empty string, so the loop stops there too.
		while (readLine(in).length() > 0) {
			// headers are not used
		}
		// A request line with fewer than two parts, such as an empty one, gets no answer; run
		// still closes the socket.
		if (requestLine.length < 2)
			return;
		// Any method other than POST or HEAD, for example PUT, is handled as GET.
		HttpRequestHandler.Type type = requestLine[0].equals("POST") ? HttpRequestHandler.POST
				: requestLine[0].equals("HEAD") ? HttpRequestHandler.HEAD : HttpRequestHandler.GET;
		String target = requestLine[1];
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		// For example, "/f%20x?a=1&b" gives the path "/f x" after decoding and the parameters
		// {a=1, b=""}.
		Map<String, String> parameters = parse(q < 0 ? "" : target.substring(q + 1));
		Peer.log("EmbeddedServer: " + requestLine[0] + " " + target);
		Response response = handler.handleRequest(this, type, decode(path), parameters);
		OutputStream out = socket.getOutputStream();
		// HEAD gets the same status line and headers, Content-Length included, but no body.
		response.write(out, type != HttpRequestHandler.HEAD);
		out.flush();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			// A key without '=' maps to an empty value, and a key given twice keeps its last
			// value.
			parameters.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return parameters;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			// A malformed escape such as "%zz" makes URLDecoder throw; the raw text is then kept
			// as it is.
			return s;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// A line ends at LF or at end of stream, and CR bytes are dropped wherever they occur in
		// it.
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r')
				line.write(c);
		}
		// ISO-8859-1 maps each byte to one char, so raw bytes reach URL decoding unchanged.
		return line.toString("ISO-8859-1");
	}

	public void kill() {
		alive = false;
		try {
			// The isClosed check makes a second kill, such as the one at the end of run after an
			// explicit kill, do nothing.
			if (!serverSocket.isClosed())
				serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
