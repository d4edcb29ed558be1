/*
 * Runs one side of a peer file transfer, either by listening on a randomly chosen port or by
 * dialling out to a relay, then copying bytes between a local file and the socket. startListening
 * must run first, because it sets the serverSocket that startLocalServer and serveMessage accept
 * on; handleProxynessTransfer instead opens its own socket through connectToServer. Each worker
 * thread registers the instance in the static FileServerFactory table, fires PREPARE, exchanges
 * handshake messages, checks permissions and then calls stream. A final unregister reports FINISH,
 * INTERRUPTED or ERROR to the listeners and to Peer. The socket and stream fields are shared
 * between the worker thread and cancelTransference, which closes them to end a running copy.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.FileServerEvent;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageBuilder;
import com.ixberen.common.protocol.data.FileRequestMessage;
import com.ixberen.common.protocol.data.FileRequestReplyMessage;
import com.ixberen.common.protocol.data.FileSessionMessage;
import com.ixberen.common.protocol.data.P2PDTestTransferSetKeyMessage;
import com.ixberen.common.protocol.data.PeerReadyToTransferMessage_V2;
import com.ixberen.common.protocol.data.PeerStartProxyTransferMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;
import org.lorvovia.embweb.EmbeddedServer;
import org.lorvovia.embweb.handlers.TransferRequestHandler;

public class LocalFileServer_V2 implements TransferSetBase {

	/**
	 * Static registry of active transfers plus the single place where transfer events are turned
	 * into flag changes and listener calls; Hashtable synchronizes each individual call.
	 */
	public static class FileServerFactory {
		/**
		 * Keys are the transferUID in startLocalServer and the cookie in handleProxynessTransfer;
		 * registering an existing key replaces the earlier instance.
		 */
		private static Hashtable<String, LocalFileServer_V2> fileServeInstances = new Hashtable<String, LocalFileServer_V2>();

		
		
		public static Enumeration<LocalFileServer_V2> getFileServeInstances() {
			return fileServeInstances.elements();
		}

		public static void clear()
		{
			fileServeInstances.clear();
		}
		
		public static boolean hasInstances() {
			return fileServeInstances.size() > 0;
		}
		public static int getInstancesCount()
		{
			return fileServeInstances.size();
		}
		
		/**
		 * Returns a new unregistered instance; the worker methods register it themselves once
		 * their handshake is under way.
		 */
		public static LocalFileServer_V2 createServerInstance(String transferUID) {
			LocalFileServer_V2 instance = new LocalFileServer_V2();
			return instance;
		}

		public static void register(String key, LocalFileServer_V2 instance) {
			fileServeInstances.put(key, instance);
		}

		/**
		 * When generateEvent is set, the outcome is chosen by byte count: 8192 of 8192 bytes gives
		 * FINISH, 4096 of 8192 gives INTERRUPTED. An unknown key only logs, so calling unregister
		 * a second time for the same key fires no second event.
		 */
		public static void unregister(String key, boolean generateEvent) {
			Peer.log("FileServerFactory: Removing FileServer instance from fileServeInstances  key: "
					+ key);
			if (fileServeInstances.containsKey(key)) {
				Peer.log("Key successfully removed");
				LocalFileServer_V2 fs = fileServeInstances.remove(key);

				if (generateEvent) {
					byte eventType;
					
					// finished when everything was transferred, otherwise interrupted
					if (fs.getTransferSize()== fs.
							getBytesTransfered())
						eventType = FileServerEvent.TRANSFER_FINISH;
					else 
						eventType = FileServerEvent.TRANSFER_INTERRUPTED;
					
					generateServerEvent(fs, eventType);
				}
				
			} else
				Peer.log("Attention: Key not found!");
		}
		
		/**
		 * A null instance is ignored. A stored exception overrides the requested type with
		 * TRANSFER_ERROR only while canContinue is still true, so a transfer stopped through
		 * cancelTransference or stopServer is reported by byte count instead.
		 */
		public static void generateServerEvent(LocalFileServer_V2 fs, byte type)
		{
			if (fs != null) {
				FileServerEvent e;
				// create event
				if (fs.exception != null && fs.canContinue)
					e = new FileServerEvent(FileServerEvent.TRANSFER_ERROR, 
							fs.filename, 
							fs.transferSize, 
							fs.bytesTransfered, 
							2, 
							fs.streamMethod, 
							fs.transferUID, 
							fs.exception, fs);
				else
					e = new FileServerEvent(type, 
							fs.filename, 
							fs.transferSize, 
							fs.bytesTransfered, 
							2, 
							fs.streamMethod, 
							fs.transferUID, fs);
				
				// reset flags
				fs.isFailed = false;
				// Clearing all five flags first leaves at most one of them set for the latest
				// event, and none for a type the switch does not handle.
				fs.isFinished = false;
				fs.isPreparing = false;
				fs.isTransfering = false;
				fs.isCanceled = false;
				
				// dispatch events
				switch (e.getEventType()) {
				case FileServerEvent.TRANSFER_FINISH:
					
					fs.isFinished = true;
					if (fs.onTransferFinishListener != null)
					{
						fs.onTransferFinishListener.onFinish(fs);
					}
					
					break;
		
				// After the interrupt listener runs, any partially received file is deleted; on a
				// sending transfer fileToReceive is null and nothing is removed.
				case FileServerEvent.TRANSFER_INTERRUPTED:
					fs.isCanceled = true;
					if (fs.onTransferInterruptListener != null)
					{
						fs.onTransferInterruptListener.onInterrupt(fs);
					}
					
					fs.deleteReceivedFilePart();
					break;
		
				// An error also removes the partial download, so a failed receive leaves no file
				// behind.
				case FileServerEvent.TRANSFER_ERROR:
					
					fs.isFailed = true;
					if (fs.onTransferErrorListener != null)
					{
						fs.onTransferErrorListener.onError(fs);
					}
					
					fs.deleteReceivedFilePart();
					break;
		
				case FileServerEvent.TRANSFER_PREPARE:
					fs.isPreparing = true;
					if (fs.onTransferPrepareListener != null)
					{
						fs.onTransferPrepareListener.onPrepare(fs);
					}
					
					break;
		
				// isTransfering is set only after the start listener returns, so that listener
				// still reads false.
				case FileServerEvent.TRANSFER_START:
					if (fs.onTransferStartListener != null)
					{
						fs.onTransferStartListener.onStart(fs);
					}
					fs.isTransfering = true;
					
					break;
				}	
			
			// Peer receives every event, including types that matched no case.
			Peer.handleEvent(e);
			}
			
		}
		
	}

	/**
	 * Only receive branches assign fileToReceive, so a file being served through fileToSend is
	 * never touched here.
	 */
	private void deleteReceivedFilePart() 
	{
		if (fileToReceive != null)
			if (fileToReceive.exists())
				fileToReceive.delete();
	}

	private static Random transferenceIDRandGen = new Random();
	private static Random random = new Random();

	private File fileToReceive;
	
	private long transferSize = 0l;
	/**
	 * Random per-instance number returned by getTransferenceID; it is independent of the
	 * transferUID string.
	 */
	private Long transferenceUID = transferenceIDRandGen.nextLong();
	private String filename;
	private String transferUID;
	/**
	 * Checked on every pass of the stream loop. It is cleared by stopServer, by cancelTransference
	 * and after a relay copy ends, and it also decides whether a stored exception becomes an ERROR
	 * event.
	 */
	public boolean canContinue = true;

	

	/**
	 * Used as the width of the random port offset, so startListening picks from port to port +
	 * 2999.
	 */
	private int defaultInitAttempts = 3000;

	private ServerSocket serverSocket;
	/**
	 * Holds the last port tried; it is meaningful only after startListening has returned.
	 */
	public int connectedPort = 0;
	private DataInputStream dataServerIn;
	private DataOutputStream dataServerOut;
	private Socket fileSocket;
	int actualBufferSize = 0;
	/**
	 * Compared against transferSize in unregister to decide between FINISH and INTERRUPTED;
	 * setBytesTransfered can overwrite it, while totalRead is only logged.
	 */
	long bytesTransfered = 0;
	long totalRead = 0L;

	/**
	 * One read moves at most 8192 bytes.
	 */
	byte[] buffer = new byte[8192];

	int streamMethod;

	private File fileToSend;

	private EmbeddedServer embeddedServer;

	private boolean isCanceled = false;
	
	public boolean isPreparing;
	public boolean isTransfering;
	public boolean isFinished;
	public boolean isFailed;
	
	public void setBytesTransfered(long bytesTransfered) {
		this.bytesTransfered = bytesTransfered;
	}
	
	public ServerSocket getServerSocket() {
		return serverSocket;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Written by the worker threads when I/O fails and read by generateServerEvent to choose
	 * ERROR.
	 */
	protected Exception exception;

	

	/**
	 * Fires START, then copies buffer-sized chunks until canContinue is false, the source ends, or
	 * bytesTransfered reaches streamLength. For 20000 bytes with full reads the chunks are 8192,
	 * 8192 and 3616, ending at exactly 20000, so a later unregister reports FINISH. The streams
	 * are neither flushed nor closed here; callers do that.
	 */
	public void stream(DataInputStream in, DataOutputStream out,
			long streamLength, String key) throws IOException {

		FileServerFactory.generateServerEvent(this, FileServerEvent.TRANSFER_START);

		try {
			while (canContinue && bytesTransfered < streamLength) {
				actualBufferSize = in.read(buffer, 0, buffer.length);
				// A source that ends early leaves bytesTransfered below the expected size, so the
				// transfer is later reported as INTERRUPTED.
				if (actualBufferSize < 0)
					break;
				bytesTransfered += actualBufferSize;
				out.write(buffer, 0, actualBufferSize);
				totalRead += actualBufferSize;
			}
			Peer.log("LocalFileServer_V2: stream terminated ");
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is stored instead of rethrown, so callers carry on to unregister,
			// where it can surface as an ERROR event.
			exception = e;
		}
	}

	/**
	 * Called before each worker thread starts, so every event and getter already sees the name,
	 * size, UID and method.
	 */
	private void setHeaders(String filename, long transferSize,
			String transferUID, int streamMethod) {
		this.transferSize = transferSize;
		this.filename = filename;
		this.transferUID = transferUID;
		this.streamMethod = streamMethod;
	}

	/**
	 * The server is kept in embeddedServer so that finishConnection can kill it.
	 */
	public EmbeddedServer createHttpStreamService(File fileOutput, String key) {
		TransferRequestHandler fileRequestHandler = new TransferRequestHandler(
				fileOutput, key);
		embeddedServer = EmbeddedServer.createInstance(this,
				fileRequestHandler);

		return embeddedServer;
	}

	

	

	public File getServingFile() {
		return fileToSend;
	}

	

	public File getReceivingFile() {
		return fileToReceive;
	}

	/**
	 * Owner resources pass when the file lies inside the permitted file system view. Shared
	 * resources pass when either the real path or the virtual path is a shared child. Every other
	 * case, including an owner file outside the view, returns false.
	 */
	private boolean checkPermissions(File file, String virtualPath,
			int resourceType) {
		 Peer.log("LocalFileServer_V2:checkPermissions() virtualPath:  "
				 +virtualPath);
		 Peer.log("LocalFileServer_V2:checkPermissions() file:  "
				 + file);
		 
		 Peer.log
		 ("LocalFileServer_V2:checkPermissions() "
		 + resourceType
		 + ", path: "
		 + (file!= null? file.getAbsolutePath():"null")
		 + ", virtualPath: "
		 + virtualPath
		 );
		 
		// owner resource type
		if (resourceType == API.RESOURCE_OWNER
				&& FileSystemView.Permissions.getInstance()
				.isContained(file))
		 {
			 Peer.log("LocalFileServer_V2:RESOURCE_OWNER ");
			return true;
		 }
		
		// check for shared resource type
		else if (resourceType == API.RESOURCE_SHARED) {
			 Peer.log("LocalFileServer_V2:RESOURCE_SHARED ");
			if (file != null
					&& FileSystemView.Permissions.getInstance()
							.isSharedChild_TEMP(file.getAbsolutePath()))
			 {
				return true;
			 }
			else if (virtualPath != null
					&& FileSystemView.Permissions.getInstance()
							.isSharedChild_TEMP(virtualPath))
			 {
				return true;
			 }
		}
		return false;

	}

	/**
	 * Outbound relay transfer that returns at once; the work runs on a new thread. That thread
	 * connects to ip and port, announces readiness with the cookie, waits for the start message
	 * and then sends or receives.
	 */
	public void handleProxynessTransfer(final TransferSetImpl.ResponseData responseData) {
		Peer.log("handleProxynessTransfer");
		
		// Only the last path component is kept as the display file name; the cookie doubles as
		// transferUID.
		setHeaders(FilenameUtils.getName(responseData.fileSystemPath), responseData.transferLentgh,
				responseData.cookie, responseData.streamMethod);
		
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					FileServerFactory.register(responseData.cookie, LocalFileServer_V2.this);
					FileServerFactory.generateServerEvent(LocalFileServer_V2.this, FileServerEvent.TRANSFER_PREPARE);
					
					connectToServer(responseData.ip, responseData.port, responseData.isSSL);
					
					Peer.log("Sending PeerReadyToTransferMessage ");

					// send ready to receive
					PeerReadyToTransferMessage_V2 prttm = new PeerReadyToTransferMessage_V2();
					// The literal UID is sent as it stands; the cookie is what ties this
					// connection to the transfer.
					prttm.setTransferUID("<<none>>");
					prttm.setCookie(responseData.cookie);
					prttm.setDirection((byte) 2);
					prttm.setStreamMethod(responseData.streamMethod);
					prttm.write(dataServerOut);
					
					MessageBuilder builder = new MessageBuilder();
					
					// Blocks until the peer answers. A reply of a different message type raises
					// ClassCastException, which is not caught here, although the finally block
					// still unregisters.
					PeerStartProxyTransferMessage message = (PeerStartProxyTransferMessage) builder
						.buildMessage(dataServerIn);
					
					Peer.log("Received PeerStartProxyTransferMessage");
					
					// Methods 10 and 12 send the local file; any other value receives into one.
					switch (responseData.streamMethod) 
					{
						// send the local file
						case 10:
						case 12:
							
							fileSocket.setKeepAlive(true);
							fileToSend = new File(responseData.fileSystemPath);
							
							// On refusal the connection is closed before any byte moves, and the
							// finally block then reports INTERRUPTED, for example 0 of 5000 bytes,
							// unless transferSize is 0.
							if (!checkPermissions(fileToSend, responseData.virtualSystemPath,
									responseData.resourceType))
							{
								Peer.log("Permission denied on file "
										+ fileToSend);
								finishConnection();
								return;
							}
							
							Peer.log("Preparing to send "
									+ fileToSend.getAbsolutePath());
		
							DataInputStream fileInputStream = new DataInputStream(
									new FileInputStream(fileToSend));
							
							try {
								stream(fileInputStream, dataServerOut, 
										responseData.transferLentgh, responseData.cookie);
							} finally {
								fileInputStream.close();
							}
							
							
							break;
		
						// receive into a local file
						default:
							Peer.log("Preparing to receive " 
							+ responseData.fileSystemPath + ", length: " + responseData.transferLentgh);
							// The target name may be changed to avoid a name conflict, so the
							// written file can differ from fileSystemPath.
							fileToReceive = setupFileToReceive(responseData.fileSystemPath);
		
							if (!checkPermissions(fileToReceive,
									responseData.virtualSystemPath, responseData.resourceType)) {
								Peer.log("Permission denied on folder "
										+ fileToReceive.getAbsolutePath());
								finishConnection();
								return;
							}
							
							// Opening the stream creates the file or truncates an existing one.
							FileOutputStream fileOutput = new FileOutputStream(
									fileToReceive);
							
							try {
								stream(dataServerIn, new DataOutputStream(fileOutput),
										responseData.transferLentgh, responseData.cookie);
							} finally {
								fileOutput.close();
							}
		
							break;
					}

					Peer.log("Terminated: " + totalRead + " transferred");
					// Clearing the flag before unregister means an exception stored during stream
					// no longer turns the final event into ERROR.
					canContinue = false;
					dataServerOut.flush();
					
					finishConnection();
				} 
					catch (FileNotFoundException e) 
				{
						exception = e;
						e.printStackTrace();
				} 
					catch (IOException e) 
				{
						exception = e;
						e.printStackTrace();
				} 
					catch (ConnectionException e) {
						e.printStackTrace();
				}
				finally
				{
					// Runs on every exit path, including permission refusal, so each relay attempt
					// ends with exactly one event.
					FileServerFactory.unregister(responseData.cookie, true);
				}
			}

			
		});
		
		t.start();
	}
	
	/**
	 * Keeps the parent directory and swaps only the name when checkNamingConflict returns a
	 * different one.
	 */
	private File setupFileToReceive(String fileSystemPath)
	{
		File _fileToReceive = new File(fileSystemPath);
		String filename = FileTransferSetImpl.checkNamingConflict(_fileToReceive);

		if (!filename.equals(_fileToReceive.getName())) {
			_fileToReceive = new File(_fileToReceive.getParent(), filename);
		}
		return _fileToReceive;
	}

	/**
	 * Every resource is null-checked, so this can run before a connection exists. The output is
	 * flushed before closing so that buffered bytes reach the peer.
	 */
	private void finishConnection() throws IOException 
	{
		if (dataServerIn != null)
			dataServerIn.close();

		if (dataServerOut != null) 
		{
			dataServerOut.flush();
			dataServerOut.close();
		}
		if (fileSocket != null)
			fileSocket.close();
		
		if (embeddedServer != null)
			embeddedServer.kill();
	}

	/**
	 * Only clears the flag; a running copy stops after its current read, and a read that is
	 * blocked is not interrupted.
	 */
	public void stopServer() {
		canContinue = false;
	}

	/**
	 * One-shot reply server: it waits up to 60 seconds for a single connection and reads a UTF
	 * transaction ID. The message is written only when that ID matches; a mismatch just closes the
	 * connection. The listening socket is always closed afterwards, so each startListening serves
	 * one message.
	 */
	public void serveMessage(final Message message) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Socket cs = null;
				try {
					// A timeout arrives as SocketTimeoutException, an IOException, and ends up
					// stored in exception.
					serverSocket.setSoTimeout(60000);
					cs = serverSocket.accept();
					cs.setSoTimeout(60000);
					dataServerOut = new DataOutputStream(cs.getOutputStream());
					dataServerIn = new DataInputStream(
							new BufferedInputStream(cs.getInputStream()));
					String transactionID = dataServerIn.readUTF();

					if (transactionID.equals(message.getTransactionID()))
						message.write(dataServerOut);

				} catch (IOException e) {
					exception = e;
					e.printStackTrace();
				} finally {
					try {
						if (dataServerOut != null) {
							dataServerOut.close();
						}
					} catch (IOException e) {
					}

					try {
						if (dataServerIn != null) {
							dataServerIn.close();
						}
					} catch (IOException e) {
					}
					if (cs != null) {
						try {
							cs.close();
						} catch (IOException e) {
						}
					}

					try {
						if (serverSocket != null && !serverSocket.isClosed())
							serverSocket.close();
					} catch (IOException e) {
					}
				}
			}
		});
		t.start();
	}

	
	/**
	 * Inbound transfer on the socket from startListening. It runs on its own thread, accepts a
	 * peer, optionally answers a key challenge and then either hands the file to the HTTP service
	 * or exchanges the session messages and copies the file.
	 */
	public void startLocalServer(final String transferUID, final String key,
			final String fileSystemPath, final boolean isConnectionTestOnly,
			final int streamMethod, final long transferLength,
			final int resourceType, final String virtualPath) {
		Peer.log("startLocalServer()");
		
		setHeaders(FilenameUtils.getName(fileSystemPath), 
				transferLength, transferUID, streamMethod);
		Thread t = new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				boolean dropServerSocket = true;
				Socket cs = null;
				// accept incoming connections
				try {
					// Without a key the wait for a peer is 300 seconds instead of 60.
					if (key.equals("nokey"))
						serverSocket.setSoTimeout(300000);
					else
						serverSocket.setSoTimeout(60000);

					// stream server direction has no socket connection yet.
					// For other scenarios, it is necessary.
					if (!(streamMethod == 12
							&& key.equals("nokey")))
					{
						try{
							cs = serverSocket.accept();
							cs.setSoTimeout(60000);
							dataServerOut = new DataOutputStream(
									cs.getOutputStream());
							dataServerIn = new DataInputStream(
									new BufferedInputStream(cs.getInputStream()));
						}catch(Exception e)
						{
							
							// The instance is not registered yet at this point, so a failed accept
							// ends the thread without any event.
							Peer.log("ServerSocket in not listening anymore: " + serverSocket.getLocalPort());
							exception = e;
							if (cs != null)
								cs.close();
							serverSocket.close();
							return;
						}
					}

					// Read the coming message
					MessageBuilder builder = new MessageBuilder();
					
					Peer.log("LocalFileServer_V2: pass 1");
					// verifies key
					if (!key.equals("nokey")) 
					{
						Peer.log("LocalFileServer_V2: pass 1.1");
				
						// read P2P challenge
						P2PDTestTransferSetKeyMessage setKeyMessage = (P2PDTestTransferSetKeyMessage) builder
								.buildMessage(dataServerIn);
				
						// set key to response
						P2PDTestTransferSetKeyMessage setKeyMessageResponse = new P2PDTestTransferSetKeyMessage();
						setKeyMessageResponse.setTransferUID(setKeyMessage.getTransferUID());
						setKeyMessageResponse.setKey(key);
						Peer.log("LocalFileServer_V2: pass 1.2");
						// send key response
						setKeyMessageResponse.write(dataServerOut);
						Peer.log("LocalFileServer_V2: pass 1.3");
					}
					
					Peer.log("LocalFileServer_V2: pass 2");
					// A connection test stops after the handshake; nothing is registered and the
					// listening socket is closed below.
					if (!isConnectionTestOnly) 
					{
						FileServerFactory.register(transferUID, LocalFileServer_V2.this);
						FileServerFactory.generateServerEvent(LocalFileServer_V2.this, FileServerEvent.TRANSFER_PREPARE);
						
						Peer.log("LocalFileServer_V2: pass 3");
						
						// Method 12 hands serving to the embedded HTTP service and keeps the
						// listening socket open by clearing dropServerSocket.
						if (streamMethod == 12) 
						{
							Peer.log("LocalFileServer: setting socket timout to " + 
							serverSocket.getSoTimeout()/1000 + " seconds");
							
							fileToSend = new File(fileSystemPath);
							if (!checkPermissions(fileToSend, virtualPath,
									resourceType)) {
								Peer.log("Permission denied on file "
										+ fileToSend);
								finishConnection();
								return;
							}
							createHttpStreamService(fileToSend, transferUID);
							dropServerSocket = false;
						}
						
						else 
						{ 
							Peer.log("LocalFileServer_V2: pass 4");
							// read file session message
							FileSessionMessage message = (FileSessionMessage) builder
									.buildMessage(dataServerIn);
		
							// send file request
							FileRequestMessage fileRequest = new FileRequestMessage();
							fileRequest.write(dataServerOut);
							
							Peer.log("LocalFileServer_V2: pass 5");
							// reading request download/upload reply
							FileRequestReplyMessage message1 = (FileRequestReplyMessage) builder
									.buildMessage(dataServerIn);
		
							// Method 12 was handled above, so only 10 sends here and every other
							// value receives.
							if (streamMethod != 10) 
							{
								Peer.log("Preparing to receive " + fileSystemPath + ", length: " + transferLength);
								
		
								fileToReceive = setupFileToReceive(fileSystemPath);
		
								if (!checkPermissions(fileToReceive, virtualPath,
										resourceType)) {
									Peer.log("Permission denied on folder "
											+ fileToReceive.getAbsolutePath());
									finishConnection();
									return;
								}
								
								// setup output stream
								FileOutputStream fileOutput = new FileOutputStream(
										fileToReceive);
								
								// transfer file
								try {
									stream(dataServerIn, new DataOutputStream(fileOutput),
											transferLength, transferUID);
								} finally {
									fileOutput.close();
								}
								
								
							} else 
							{
								// cs is non-null here because accept runs for every case except
								// method 12 without a key.
								cs.setKeepAlive(true);
								fileToSend = new File(fileSystemPath);
								if (!checkPermissions(fileToSend, virtualPath,
										resourceType)) {
									Peer.log("Permission denied on file "
											+ fileToSend);
									finishConnection();
									return;
								}
								Peer.log("Preparing to send "
										+ fileToSend.getAbsolutePath());
								
								// setup input stream
								DataInputStream fileInputStream = new DataInputStream(
										new FileInputStream(fileToSend));
								
								// transfer file
								try {
									stream(fileInputStream, dataServerOut, transferLength, transferUID);
								} finally {
									fileInputStream.close();
								}
							}
		
							// The event fires while the socket is still open. If the close below
							// throws, the catch calls unregister again, which only logs a missing
							// key.
							FileServerFactory.unregister(transferUID, true);
							dataServerOut.flush();
							finishConnection();
							cs.close();
						}
					}
				} catch (IOException e) {
					// Reports the failure; when the instance was not registered yet, unregister
					// just logs.
					exception = e;
					FileServerFactory.unregister(transferUID, true);
					e.printStackTrace();
				}
				try {
					// The listening socket is closed on every path except the HTTP service path.
					if (serverSocket != null && dropServerSocket && !serverSocket.isClosed())
						serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Tries up to 30 random ports; with port 5000 and a draw of 1234 it binds 6234. Only
	 * ConnectionException leads to another try, and any other exception propagates at once.
	 */
	public ServerSocket startListening(int port, boolean isSSL) throws Exception {
		random.nextInt(defaultInitAttempts);
		int trials = 30;
		do {
			connectedPort = random.nextInt(defaultInitAttempts) + port;
			try {
				this.serverSocket = Peer.createServerSocket(connectedPort, isSSL);
				return serverSocket;
			} catch (ConnectionException e) {
				e.getStackTrace();
				Peer.log("P2P Server: occupied port " + connectedPort + ": "
						+ e.getMessage());
			}
		} while (--trials > 0);

		// Reached only after all 30 tries met a ConnectionException.
		throw new Exception("Unable to start server");
	}

	/**
	 * Fills fileSocket and both streams for the relay path; finishConnection later closes them.
	 */
	private void connectToServer(String host, int port, boolean isSSL) throws ConnectionException {
		// connect to sender
		try {
			Peer.log("Connecting to server: " + host);

			fileSocket = Peer.createSocket(host, port, isSSL, false, 5 * 60 * 1000);
			dataServerOut = new DataOutputStream(fileSocket.getOutputStream());
			dataServerIn = new DataInputStream(new BufferedInputStream(
					fileSocket.getInputStream()));
			Peer.log("Connected!");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getBytesTransfered() {
		return bytesTransfered;
	}

	/**
	 * The same constant is passed to every event and sent as the direction on the relay ready
	 * message.
	 */
	@Override
	public byte getDirection() {
		return 2;
	}

	@Override
	public String getFileName() {
		return filename;
	}

	@Override
	public long getFileSize() {
		return transferSize;
	}

	@Override
	public String getTransferSetUID() {
		return transferUID;
	}
	
	@Override
	public long getTransferSize() {
		return transferSize;
	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public boolean isFailed() {
		return isFailed;
	}

	@Override
	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * Pausing is not supported: the pause getters return false and pauseTransference and
	 * resumeTransference do nothing.
	 */
	@Override
	public boolean isPauseAllowed() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public boolean isPreparing() {
		return isPreparing;
	}

	@Override
	public boolean isResume() {
		return false;
	}

	@Override
	public boolean isSetupDone() {
		return false;
	}

	@Override
	public boolean isTransfering() {
		return isTransfering;
	}

	/**
	 * Closing the sockets makes a blocked read in the worker fail, which ends stream. isCanceled
	 * is cleared again by the next generateServerEvent and set once more only if that event is
	 * INTERRUPTED.
	 */
	@Override
	public void cancelTransference() {
		canContinue = false;
		isCanceled = true;
		try {
			finishConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pauseTransference() {
		
	}

	@Override
	public void resumeTransference() throws ConnectionException, TransferenceException {
		
	}

	@Override
	public Long getTransferenceID() {
		return transferenceUID;
	}

	/**
	 * Only the error, finish, interrupt, prepare and start listeners are called, all from
	 * generateServerEvent; the others are stored and returned only.
	 */
	private TransferSetBase.OnTransferErrorListener onTransferErrorListener;
	private TransferSetBase.OnTransferFinishListener onTransferFinishListener;
	private TransferSetBase.OnTransferInterruptListener onTransferInterruptListener;
	private TransferSetBase.OnTransferLostListener onTransferLostListener;
	private TransferSetBase.OnTransferPauseListener onTransferPauseListener;
	private TransferSetBase.OnTransferPrepareListener onTransferPrepareListener;
	private TransferSetBase.OnTransferResumeListener onTransferResumeListener;
	private TransferSetBase.OnTransferSetupListener onTransferSetupListener;
	private TransferSetBase.OnTransferStartListener onTransferStartListener;

	@Override
	public TransferSetBase.OnTransferErrorListener getOnTransferErrorListener() {
		return onTransferErrorListener;
	}

	@Override
	public TransferSetBase.OnTransferFinishListener getOnTransferFinishListener() {
		return onTransferFinishListener;
	}

	@Override
	public TransferSetBase.OnTransferInterruptListener getOnTransferInterruptListener() {
		return onTransferInterruptListener;
	}

	@Override
	public TransferSetBase.OnTransferLostListener getOnTransferLostListener() {
		return onTransferLostListener;
	}

	@Override
	public TransferSetBase.OnTransferPauseListener getOnTransferPauseListener() {
		return onTransferPauseListener;
	}

	@Override
	public TransferSetBase.OnTransferResumeListener getOnTransferResumeListener() {
		return onTransferResumeListener;
	}

	@Override
	public TransferSetBase.OnTransferSetupListener getOnTransferSetupListener() {
		return onTransferSetupListener;
	}

	@Override
	public TransferSetBase.OnTransferStartListener getOnTransferStartListener() {
		return onTransferStartListener;
	}

	@Override
	public void setOnTransferErrorListener(TransferSetBase.OnTransferErrorListener onTransferErrorListener) {
		this.onTransferErrorListener = onTransferErrorListener;
	}

	@Override
	public void setOnTransferFinishListener(TransferSetBase.OnTransferFinishListener onTransferFinishListener) {
		this.onTransferFinishListener = onTransferFinishListener;
	}

	@Override
	public void setOnTransferInterruptListener(
			TransferSetBase.OnTransferInterruptListener onTransferInterruptListener) {
		this.onTransferInterruptListener = onTransferInterruptListener;
	}

	@Override
	public void setOnTransferLostListener(TransferSetBase.OnTransferLostListener onTransferLostListener) {
		this.onTransferLostListener = onTransferLostListener;
	}

	@Override
	public void setOnTransferPauseListener(TransferSetBase.OnTransferPauseListener onTransferPauseListener) {
		this.onTransferPauseListener = onTransferPauseListener;
	}

	@Override
	public void setOnTransferResumeListener(TransferSetBase.OnTransferResumeListener onTransferResumeListener) {
		this.onTransferResumeListener = onTransferResumeListener;
	}

	@Override
	public void setOnTransferSetupListener(TransferSetBase.OnTransferSetupListener onTransferSetupListener) {
		this.onTransferSetupListener = onTransferSetupListener;
	}

	@Override
	public void setOnTransferStartListener(TransferSetBase.OnTransferStartListener onTransferStartListener) {
		this.onTransferStartListener = onTransferStartListener;
	}

	
	public int getStreamMethod() {
		
		return streamMethod;
	}

	/**
	 * Null until a receive branch assigns it.
	 */
	public File getFileToReceive() {
		return fileToReceive;
	}

	public File getFileToSend() {
		return fileToSend;
	}


}
