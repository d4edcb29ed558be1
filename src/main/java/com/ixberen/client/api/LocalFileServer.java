/*
 * Streams a local file to a remote party over a socket, either by connecting out to a given
 * address or by accepting one incoming connection on a locally bound port. createServerSocket must
 * run before startLocalServer, because the accept thread uses the socket it stores. The accepted
 * side answers a key handshake and, unless it is only testing the connection, a file request
 * exchange before it sends the bytes. Both paths run on a new thread, share the canContinue flag
 * with stopServer, and copy the file in 8 KB chunks until read returns no bytes.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.MessageBuilder;
import com.ixberen.common.protocol.data.FileRequestMessage;
import com.ixberen.common.protocol.data.FileRequestReplyMessage;
import com.ixberen.common.protocol.data.FileSessionMessage;
import com.ixberen.common.protocol.data.P2PDTestTransferSetKeyMessage;
import com.ixberen.common.protocol.data.PeerReadyToTransferMessage;
import com.ixberen.common.protocol.data.PeerStartProxyTransferMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public class LocalFileServer {

	private ServerSocket serverSocket;
	private boolean run;
	private Thread localServerThread;
	private DataInputStream fileServerInput;
	private DataOutputStream fileServerOutput;
	private Socket fileSocket;
	/**
	 * Never set back to true, so once any copy on this instance finishes or stopServer runs, later
	 * copy loops on the same instance send nothing.
	 */
	private volatile boolean canContinue = true;
	private int defaultInitAttempts = 100;

	/**
	 * Set to each port that createServerSocket tries; after a successful call it holds the bound
	 * port.
	 */
	public int connectedPort = 0;

	LocalFileServer() {

	}

	public void serveFile(final TransferSetImpl.ResponseData rd) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int BUFFER_SIZE = 1024 * 8;
				byte[] buffer = new byte[BUFFER_SIZE];

				int bytesTransfered = 0;

				try {
					// Fills fileSocket and the two stream fields that the wrappers below read
					// from.
					connectToServer(rd.ip, rd.port, rd.isSSL);
					DataOutputStream dataOut = new DataOutputStream(
							fileServerOutput);
					DataInputStream dataIn = new DataInputStream(
							fileServerInput);

					// Announces readiness with the cookie from the response data, then blocks
					// until the other side's start message arrives before any file bytes go out.
					PeerReadyToTransferMessage prttm = new PeerReadyToTransferMessage();
					prttm.setTransferUID("<<none>>");
					prttm.setCookie(rd.cookie);
					prttm.setDirection(0);
					prttm.write(dataOut);

					MessageBuilder builder = new MessageBuilder();
					PeerStartProxyTransferMessage message = (PeerStartProxyTransferMessage) builder
							.buildMessage(dataIn);

					DataInputStream stream = new DataInputStream(
							new FileInputStream(rd.fileSystemPath));
					while (canContinue) {
						int actualBufferSize = stream.read(buffer, 0,
								BUFFER_SIZE);
						if (actualBufferSize > 0) {
							bytesTransfered += actualBufferSize;
							dataOut.write(buffer, 0, actualBufferSize);

						} else {
							canContinue = false;
						}
					}
					stream.close();
					dataOut.flush();
					dataOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ConnectionException e) {
					e.printStackTrace();
				}
			}

		});
		t.start();
	}

	public void stopServer() {
		run = false;
		canContinue = false;
		try {
			if (serverSocket != null && !serverSocket.isClosed()) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startLocalServer(final String key, final String filePath,
			final boolean isConnectionTestOnly) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					int bytesTransfered = 0;

					Socket cs = null;
					try {
						// The accept waits at most 60 s (1000 * 60 ms); a timeout or any other
						// failure closes the listening socket and ends the thread without sending.
						serverSocket.setSoTimeout(1000 * 60);
						cs = serverSocket.accept();

					} catch (Exception e) {
						e.printStackTrace();
						serverSocket.close();
						return;
					}

					// Only one connection is served: the listener is closed as soon as a client is
					// accepted.
					serverSocket.close();

					DataOutputStream dataOut = new DataOutputStream(
							cs.getOutputStream());
					DataInputStream dataIn = new DataInputStream(
							new BufferedInputStream(cs.getInputStream()));

					MessageBuilder builder = new MessageBuilder();
					P2PDTestTransferSetKeyMessage setKeyMessage = (P2PDTestTransferSetKeyMessage) builder
							.buildMessage(dataIn);

					// The reply echoes the transfer UID from the incoming set-key message and
					// carries the key given to this method.
					P2PDTestTransferSetKeyMessage setKeyMessageResponse = new P2PDTestTransferSetKeyMessage();
					setKeyMessageResponse.setTransferUID(setKeyMessage
							.getTransferUID());
					setKeyMessageResponse.setKey(key);

					setKeyMessageResponse.write(dataOut);

					// In test-only mode the handshake alone proves the connection, and the stream
					// closes right after the key reply.
					if (!isConnectionTestOnly) {
						FileSessionMessage message = (FileSessionMessage) builder
								.buildMessage(dataIn);

						FileRequestMessage request = new FileRequestMessage();
						request.write(dataOut);

						FileRequestReplyMessage message1 = (FileRequestReplyMessage) builder
								.buildMessage(dataIn);
						DataInputStream stream = new DataInputStream(
								new FileInputStream(filePath));
						int BUFFER_SIZE = 1024 * 8;
						byte[] buffer = new byte[BUFFER_SIZE];
						while (canContinue) {
							int actualBufferSize = stream.read(buffer, 0,
									BUFFER_SIZE);
							if (actualBufferSize > 0) {
								bytesTransfered += actualBufferSize;
								dataOut.write(buffer, 0, actualBufferSize);
							} else {
								canContinue = false;
							}
						}
						stream.close();
					}

					dataOut.flush();
					dataOut.close();
					cs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					if (serverSocket != null) {
						if (!serverSocket.isClosed()) {
							serverSocket.close();
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	public ServerSocket createServerSocket(int port, boolean isSSL)
			throws Exception {

		// Tries defaultInitAttempts consecutive ports, so port 5000 gives 5000 through 5099; a
		// ConnectionException moves on to the next port, and running out of the range throws.
		int portEnd = port + defaultInitAttempts;
		int portStart = port;

		// try consecutive ports until one can be bound
		while (portStart < portEnd) {
			connectedPort = portStart;
			try {
				Peer.getRunningInstance();
				serverSocket = Peer.createServerSocket(portStart, isSSL);
				return serverSocket;
			} catch (ConnectionException e) {

				e.getStackTrace();
				portStart += 1;
			}
		}

		throw new Exception("Unable to start server");
	}

	private void connectToServer(String host, int port, boolean isSSL)
			throws ConnectionException {

		try {
			fileSocket = Peer.createSocket(host, port, isSSL);
			fileServerOutput = new DataOutputStream(
					fileSocket.getOutputStream());
			fileServerInput = new DataInputStream(new BufferedInputStream(
					fileSocket.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	public static class FileServerFactory {
		/**
		 * Registers each new server under its transfer UID; Hashtable synchronizes access, and a
		 * repeated UID replaces the earlier entry.
		 */
		public static Hashtable<String, LocalFileServer> fileServeInstances = new Hashtable<String, LocalFileServer>();

		public static LocalFileServer createServerInstance(String transferUID) {
			LocalFileServer server = new LocalFileServer();
			fileServeInstances.put(transferUID, server);
			return server;
		}

	}
}
