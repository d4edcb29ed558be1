/*
 * Runs one file transfer from request to finish: an upload to the server, a download from the
 * server, a peer-to-peer copy, a stream URL, or a purely local copy. An entry method fills a
 * transference record and a protocol message and hands them to a Peer setup call. It then polls
 * isSetupDone until someone calls setSetupDone(true), having first stored a ResponseData under
 * transferSetUID in peer.transferResponses. doSetupSessionDone reads that reply, saves the record
 * and calls transfer(), which opens a socket and starts a worker thread that moves PACKAGE_SIZE
 * chunks. Caller threads and the worker share the status char, canContinue and the lifecycle
 * flags, and handleEvent updates those flags while forwarding each event to the listeners and to
 * Peer.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.DockerListener;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.util.FileCopy;
import com.ixberen.client.api.util.Md5HashUtils;
import com.ixberen.common.protocol.MessageBuilder;
import com.ixberen.common.protocol.data.CancelTransferMessage;
import com.ixberen.common.protocol.data.FileDownloadTransferMessage;
import com.ixberen.common.protocol.data.FileRequestMessage;
import com.ixberen.common.protocol.data.FileRequestReplyMessage;
import com.ixberen.common.protocol.data.FileSessionMessage;
import com.ixberen.common.protocol.data.FileTransferStateMessage;
import com.ixberen.common.protocol.data.FileUploadTransferMessage;
import com.ixberen.common.protocol.data.P2PFileTransferRequestMessage;
import com.ixberen.common.protocol.data.P2PFileTransferRequestMessage_V2;
import com.twmacinta.util.MD5;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;

import org.apache.commons.io.FilenameUtils;

/**
 * TransferSet class is an abstract representations of transfer transactions, including upload, download and P2P transfers.
 *
 */

public abstract class TransferSetImpl implements TransferSet{
	
	/**
	 * Size in bytes of the read buffer in both worker loops and of the BufferedOutputStream in
	 * uploadTransfer, so each loop pass moves at most 8192 bytes.
	 */
	final static int PACKAGE_SIZE = 8192;
	/**
	 * Milliseconds each worker sleeps after a chunk; both run() methods reset it to 0 before their
	 * loop starts.
	 */
	private int WRITE_INTERVAL;
	
	/**
	 * Source file of a peer-to-peer transfer, set by doP2PTransfer and doP2PTransfer_V2 and
	 * exposed through getPfileToGet.
	 */
	PFile pfileToGet;
	
	protected PeerSettings settings;
	protected String fileName;
	/* 0 = upload, 1 = download, 2 = P2P */
	protected byte direction;
	/**
	 * Local file a download writes into; for direction 2, deleteReceivedFilePart removes it after
	 * an error, interruption or loss.
	 */
	protected File destFile;
	DownloadTransference downloadTransference;
	UploadTransference uploadTransference;
	P2PTransference p2pTransference;
	/**
	 * Generated once per instance; it keys peer.transferResponses and waitingSetupTransferSets, is
	 * sent as the transfer UID in every message and ends the stream URL query.
	 */
	String transferSetUID = TransactionUIDGenerator.generateGUID(this);
	Peer peer;
	
	/*this are the transfered or to transfer size*/
	long bytesTransfered=0;
	/**
	 * Bytes still to move in this session, fileSize minus the resume offset; e.g. fileSize 10000
	 * resumed at 4096 gives 5904.
	 */
	protected long transferSize=0; 
	protected long fileSize=0;

	protected BufferedInputStream bIn;
	protected OutputStream fileOutput;
	/**
	 * Either handed in through injectTransferSocket or opened by connectToServer; terminate closes
	 * it and sets it to null.
	 */
	protected Socket fileSocket;
	/**
	 * Output and input over fileSocket, built by connectToServer; the session handshake runs over
	 * them and the download worker reads file data from fileServerInput.
	 */
	protected DataOutputStream fileServerOutput;
	protected DataInputStream fileServerInput;

	private File destFolder;
	protected IFile ifileToGet;
	/**
	 * Target folder of an upload or peer-to-peer copy; cleanUp clears it when setup is refused.
	 */
	private INode destIFolder;
	protected Thread transferThread;
	/**
	 * Server reply to the setup request, taken from peer.transferResponses in doSetupSessionDone;
	 * it supplies host, port, SSL flag, cookie, transferType and streamMethod to the workers, and
	 * its cookie is sent by pause and cancel.
	 */
	protected ResponseData responseData;
	
	/**
	 * Lifecycle flags; handleEvent clears isPreparing, isTransfering and isPaused on every event
	 * it accepts and then sets only the one that matches the event type.
	 */
	protected boolean isFinished = false;
	protected boolean isTransfering=false;
	protected boolean isFailed=false;
	protected boolean isSetupDone=false;
	protected boolean isChecsumCalc=false;
	protected boolean isPaused=false;
	protected boolean isResume=false;
	protected boolean isCanceled=false;
	
	/**
	 * Pause or cancel requests made before data starts to flow; checkWishToAbort consumes them
	 * after setup and again right before the start event.
	 */
	private boolean wishToPause=false;
	private boolean wishToCancel=false;
	
	protected boolean allowPause=true;
	/**
	 * 0 while running, 'F' finished, 'P' paused, 'S' stopped, 'E' failed; the worker catch blocks
	 * read it to tell a deliberate end from a failure.
	 */
	protected char status=0;
	/**
	 * Turns false when a worker reaches the end of its input.
	 */
	boolean hasMoreData=true; 
	/**
	 * Guard of both worker loops; terminate, notifyPaused and notifyInterrupted clear it,
	 * resumeTransference sets it again.
	 */
	protected boolean canContinue = true;
	
	/**
	 * Set by doP2PTransfer_V2 to 1 when the remote device's cached connection type is PROXY and to
	 * 0 otherwise, then sent as the request's force-proxy value.
	 */
	public int P2P_FORCE_PROXY=0;
	/*
	 * Listeners to handle very specific transference states. Only one each allowed.
	 */
	private TransferSetBase.OnTransferPauseListener onTransferPauseListener; 
	private TransferSetBase.OnTransferResumeListener onTransferResumeListener;
	private TransferSetBase.OnTransferFinishListener onTransferFinishListener;
	private TransferSetBase.OnTransferStartListener onTransferStartListener;
	private TransferSetBase.OnTransferInterruptListener onTransferInterruptListener;
	private TransferSetBase.OnTransferErrorListener onTransferErrorListener;
	private TransferSetBase.OnTransferLostListener onTransferLostListener;
	private TransferSetBase.OnTransferSetupListener onTransferSetupListener;
	private TransferSetBase.OnTransferPrepareListener onTransferPrepareListener; 

	private Long transactionSerializedID;
	/**
	 * Server-assigned ID, null until doSetupSessionDone stores it; it keys peer.transferSets, and
	 * notifyError uses its nullness to choose which Peer map to clear.
	 */
	private Long transferenceID;
	private boolean isPreparing;

	/**
	 * Set to 11 or 10 by doP2PTransfer_V2 and copied into every event built by the one-argument
	 * generateTransferEvent.
	 */
	private int requestMethod;
	
	/**
	 * When true and fileSocket is not null, connectToServer reuses the injected socket instead of
	 * dialing responseData's address.
	 */
	private boolean isSocketInjected=false;
	/**
	 * notifyInterrupted does its work only while this is false.
	 */
	private boolean notifyInterruptionEventDispatched=false;
	/**
	 * copyFileLocally passes null for both arguments, which is why handleEvent checks peer before
	 * injecting the event.
	 */
	protected TransferSetImpl(Peer peer, PeerSettings s){
		this.peer=peer;
		this.settings = s;
	}
	
	public String getTransferSetUID(){
		return transferSetUID;
	}

	/**
	 * Null until the server confirms setup; after a status-24 reply it holds the current time in
	 * milliseconds.
	 */
	public Long getTransferenceID(){
		return this.transferenceID;
	}
	
	/*
	 * Listeners are registered on the Peer, which dispatches the TransferSet events to them
	 */
	public void addListener(DockerListener l){
		// Peer.addListener is a static call, so a listener added here receives the events of every
		// transfer set, not only this one.
		Peer.addListener(l);
	}
	
	public void removeListener(DockerListener l){
		Peer.removeListener(l);
	}
	
	/**
	 * Returns null for any direction other than 0, 1 or 2, and also before the do* method for that
	 * direction has built its record.
	 */
	public Transference getTransferenceData(){
		return  (direction == 0) ? uploadTransference : 
			(direction == 1) ? downloadTransference : (direction == 2) ? p2pTransference : null;
	}
	
	/**
	 * When false, events still change the local flags and reach the injected peer and the
	 * listeners, but are not passed to the static Peer.handleEvent.
	 */
	boolean handleEvent=true;
	
	
	/**
	 * Drops the event entirely while Peer is disconnected; use the two-argument form with true to
	 * deliver it regardless.
	 */
	protected void handleEvent(FileTransferEvent theEvent) {
		
		handleEvent(theEvent,false);	
		
	}
	
	/**
	 * When Peer is disconnected and forceIfDisconnected is false, nothing happens: no flag
	 * changes, no listener call, no forwarding. The local copy thread passes true so its finish or
	 * error still arrives offline.
	 */
	protected void handleEvent(FileTransferEvent theEvent, boolean forceIfDisconnected){
		
		if(Peer.isConnected() || forceIfDisconnected ){
			
			// Clearing these three first means every accepted event leaves at most one of
			// preparing, transferring or paused set; a finish event, for example, ends with
			// isTransfering false.
			isPreparing = false;
			isTransfering =false;
			isPaused= false;
			
			// Peer is null for sets created by copyFileLocally.
			if(peer != null)
			peer.injectFileTransferEvent(theEvent);
			
			switch (theEvent.getEventType()) {
			case 1: /*start*/
				
				isTransfering=true;
				if(onTransferStartListener != null){
					Peer.log("TransferSetImpl calling onTransferStartListener");
					onTransferStartListener.onStart(this);
				}
				// The resume listener fires together with start, and only after resumeTransference
				// has set isResume.
				if(onTransferResumeListener != null && isResume){
					onTransferResumeListener.onResume(this);
				}
				
				
				break;
			case 6: /*error*/
				isFailed=true;
				if(onTransferErrorListener != null){
					onTransferErrorListener.onError(this);
					// The error listener is called twice, once with this set and once with the
					// event, which also carries the exception when it was built with one.
					onTransferErrorListener.onError(theEvent);
				}
				// Only direction 2 removes a partly received file; the other directions leave it
				// on disk.
				deleteReceivedFilePart();
				break;
			case 2: /*finished*/
				isFinished=true;
				if(onTransferFinishListener != null){
					onTransferFinishListener.onFinish(this);
				}
				break;
			case 3: /*interrupted*/
				isCanceled=true;
				
				if(onTransferInterruptListener != null){
					onTransferInterruptListener.onInterrupt(this);
				}
				deleteReceivedFilePart();
				break;
			case 4: /*lost*/
				isTransfering = false;
				if(onTransferLostListener != null){
					onTransferLostListener.onLost(this);
				}
				deleteReceivedFilePart();
				break;
			case 7: /*pause*/
				isPaused=true;
				if(onTransferPauseListener != null){
					onTransferPauseListener.onPause(this);
				}
				break;
			case 5: /*setup*/
				if(onTransferSetupListener != null){
					onTransferSetupListener.onSetup(this);
				}
				break;
			case 8: /*prepare*/
				isPreparing = true;
				if(onTransferPrepareListener != null){
					onTransferPrepareListener.onPrepare(this);
				}
				break;
			default:
				break;
			}
			if(handleEvent){
				Peer.handleEvent(theEvent);
			}
		}
	}
	
	/**
	 * Builds base/child and rejects it unless its canonical path equals base or lies below it.
	 * E.g. base /home/u/dl with child "a/b.txt" passes, while "../x" resolves to /home/u/x and
	 * throws. Checking against base plus a separator stops /home/u/dl2 from counting as inside
	 * /home/u/dl, and an IOException while canonicalizing is rejected too.
	 */
	private static File resolveInside(File base, String child) throws TransferenceException {
		File target = new File(base, child);
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// A root base already ends in a separator; adding another would give a prefix that no
			// real path starts with.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix)){
				throw new TransferenceException("Invalid path: "+child);
			}
		} catch (IOException e) {
			throw new TransferenceException("Invalid path: "+child);
		}
		return target;
	}
	
	/**
	 * Called from handleEvent for error, interrupted and lost events; it acts only on peer-to-peer
	 * transfers.
	 */
	private void deleteReceivedFilePart() {
		if(direction == 2){
			if(destFile != null && destFile.exists()){
				destFile.delete();
			}
		}		
	}
	/**
	 * Downloads the file represented by the <code>ifile</code> parameter into the user download directory,
	 * below the parent path of the file.
	 * @param ifile A IFile instance representing the file to be downloaded.
	 * @throws TransferenceException
	 * @throws ConnectionException
	 * 
	 */
	public void downloadFile(IFile ifile) throws TransferenceException, ConnectionException{
		// The remote parent path is placed under the user's download folder and rejected if it
		// climbs out, so a parent path of ".." cannot write outside it.
		File path = resolveInside(Peer.getRunningInstance().getUserDownloadDir(), ifile.getParentPath());
		if(!path.exists()){
			path.mkdirs();
		}
		doGet(ifile, path);
	}
	
	/**
	 * Downloads the file represented by the <code>ifile</code> parameter into the directory provided by the <code>dest</code> parameter.
	 * @param ifile A IFile instance representing the file to be downloaded.
	 * @param dest The destination directory.
	 * @throws TransferenceException
	 * @throws ConnectionException
	 */
	public void downloadFile(IFile ifile, File dest) throws TransferenceException, ConnectionException{
		// dest itself is not checked, but doGet still checks the versioned file name against it.
		doGet(ifile, dest);
	}
	

	
	/**
	 * Both PFiles must report the same peer ID and the source must be local; the copy runs on its
	 * own thread, so the returned set is usually still working when this returns.
	 */
	public static FileTransferSet copyFileLocally(PFile source, PFile dest) throws TransferenceException{
		if( source.getDevice().getPeerID()!= dest.getDevice().getPeerID() || !source.isLocal){
			throw new TransferenceException("Only local transfers allowed");
		}
		
		FileTransferSetImpl t = new FileTransferSetImpl(null, null);
		t.doLocalTransfer_V2(source, dest);
		
		return t;
	}
	
	
	/**
	 * Copies the file represented by the <code>source</code> parameter to the folder represented by the <code>dest</code> parameter.
	 * @param source A PFile representing the file to be copied.
	 * @param dest A PFile representing the destination folder.
	 * @throws TransferenceException
	 * @throws ConnectionException
	 */
	
	public void copyFile(PFile source, PFile dest) throws TransferenceException, ConnectionException{
		
		// Same device and a local source is a plain file copy; same device but remote is refused;
		// different devices become a peer-to-peer transfer.
		if( source.getDevice().getPeerID()== dest.getDevice().getPeerID() && source.isLocal){
			doLocalTransfer_V2(source, dest);
		}else if(source.getDevice().getPeerID()== dest.getDevice().getPeerID() && !source.isLocal){
			throw  new TransferenceException("Sorry, copy operation is not allowed on folders of the same remote device");
		}else{
			Device getDevice;
			/*check wich is the remote peer and use its protocol version*/
			if(source.getDevice().getPeerID() != peer.getSettings().getPeerUID()){
				getDevice = source.getDevice();
			}else{
				getDevice = dest.getDevice();
			}
			Peer.log("TransferSet:CopyFile(): majorProtocolVersion"+source.getDevice().majorProtocolVersion);
			// Devices with major protocol version 1 or lower get the older request with a File
			// destination; newer ones get the V2 request with a PFile destination.
			if(getDevice.majorProtocolVersion <= 1){
				doP2PTransfer(source, new File(dest.getAbsolutePath()));
			}else{
				doP2PTransfer_V2(source, dest);
			}
		}
	}
	/**
	 * Returns a URL for the file represented by the IFile parameter. The returned URL may be used for streaming the file via HTTP protocol.
	 * @param f A IFile representing the file to be downloaded or streamed.
	 * @throws TransferenceException
	 */
	public URL createStreamURL(IFile f) throws TransferenceException, ConnectionException{
		
			// Asks for a preview UID for the file under a fresh transaction ID and blocks this
			// thread until the reply arrives; the cookie it yields goes into the URL query with
			// the session UID and the peer UID.
			String t1 = TransactionUIDGenerator.generateGUID(this);
			Peer.getRunningInstance().imgLoaderOper.requestNodePreviewUID(t1, f,false);
			Peer.Blocker blocker = peer.newBlocker();
			blocker.waitForTransactionResponse(t1);
			

			// Removing the entry takes the cookie and keeps peer.operations from holding it
			// afterwards.
			String p2pCookie = (String)peer.operations.remove(t1);
			 String query="s="+peer.getConnectionData().getSessionUID();
			 query +="&p="+peer.getSettings().getPeerUID();
			 query +="&c="+p2pCookie;
			 String url = "http://" +peer.getConnectionData().getClientDomain()+"/transfer?"+query;
			 Peer.log("createStreamURL for file "+f.getName());
			try {
				return  new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			
			// Reached only when the URL constructor rejected the built string.
			throw new TransferenceException("Erro creating URL for file "+f.getName());
	}

	@Override
	public URL createStreamURL(PFile pfile) throws com.ixberen.client.api.TransferenceException, ConnectionException{
		// Mode 0 is passed through as the request's force-proxy value.
		return doP2PStreamTransfer_V2(pfile,0);
	}
	
	/**
	 * Creates a stream URL for the given PFile. This url may be used by a regular HTTP URL connection for downloading the resouce pointed by the PFile.
	 * @param pfile
	 * @param mode the force proxy mode sent with the request
	 * @return
	 * @throws com.ixberen.client.api.TransferenceException
	 */
	public URL createStreamURL(PFile pfile, int mode) throws com.ixberen.client.api.TransferenceException, ConnectionException{
		return doP2PStreamTransfer_V2(pfile,mode);
	}
	
	public long getBytesTransfered(){
		return bytesTransfered;
	}
	public long getTransferSize() {
		return transferSize;
	}
	public long getFileSize() {
		return fileSize;
	}

	public String getFileName(){
		return  fileName;
	}

	public boolean hasMoreData() {
		return hasMoreData;
	}
	/**
	 * Rebuilds state from a saved upload record; fileSize is re-read from the local file, so it
	 * reflects the file as it is now.
	 */
	protected void setUploadTransference(UploadTransference ut){
		this.fileName = ut.getStoredName();
		File fileToUp = new File(ut.getLocalFile());
		fileSize = fileToUp.length();
		this.uploadTransference = ut;
	}
	
	protected void setDownloadTransference(DownloadTransference ut){
		
		// Only the last segment of the remote path becomes the display name.
		this.fileName = FilenameUtils.getName(ut.getRemoteFile());
		fileSize =ut.getLentgh();
		this.downloadTransference = ut;
	}
	
	/**
	 * The name comes from the record's target, which is why both request builders set the target.
	 */
	protected void setP2PTransference(P2PTransference p2pt){
		this.fileName = p2pt.getTarget().getName();
		fileSize =p2pt.getLentgh();

		this.p2pTransference = p2pt;
	}
	
	/**
	 * Hooks for subclasses: the download worker writes through getOutputStream(File) and reports
	 * an IO error when it returns null, and the upload worker reads the local bytes from
	 * getInputStream.
	 */
	protected abstract OutputStream getOutputStream(File destFile2);
	protected abstract OutputStream getOutputStream();
	protected abstract InputStream getInputStream();
	protected abstract FileChannel getInputChannel();
	
	/**
	 * Set to -1 when the download worker hits the end of the server stream.
	 */
	int returnValue;
	
	/**
	 * Validates the upload, builds the record and an upload message with size, MD5 and versioning
	 * flag, and hands them to setupUploadSession. It then waits up to 150 polls of 500 ms (75 s)
	 * for confirmation before doSetupSessionDone(0). With file null it announces an empty entry
	 * named name, with size 0 and checksum "none".
	 */
	void doPut(IFile location, String name, File file, ByteBuffer buf, long lastModified, boolean versioning, String newName) throws TransferenceException, ConnectionException{
			if(location==null){
				throw new TransferenceException("Location is null"); 
			}
		// A maximum of 0 means no limit; the error type 8 thrown here is one resumeTransference
		// treats as "stay paused".
		if(peer.UPLOADS_IN_PROGRESS>= (peer.getMaxUploads()) && peer.getMaxUploads()!=0){
				throw new TransferenceException("Max uploads permited reached "+peer.UPLOADS_IN_PROGRESS+" of "+peer.getMaxUploads() , 8);
		}
			// Set before the prepare event so that event, and the duplicate checks of other sets,
			// see this as an upload.
			direction = 0;
			uploadTransference = new UploadTransference();
			uploadTransference.setRemoteLocation(location.getAbsolutePath());
			uploadTransference.setNodeUID(location.getUID());
			uploadTransference.setType(0);
			uploadTransference.setLastModified(lastModified);
			uploadTransference.setTransactionID(this.getTransferSetUID());	
			if(file!=null){
				uploadTransference.setLocalFile(file.getAbsolutePath());
			}
		
			destIFolder = location;
			// With neither newName nor file, fileName is null here until the no-file branch below
			// sets it to name.
			if(newName == null && file!=null){
				fileName = file.getName();
			}else{
				fileName = newName;
			}
			
			// The prepare event sets isPreparing, which is what makes a second doPut of the same
			// file to the same folder fail its duplicate check.
			if(Peer.events){
				FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_PREPARE);
				handleEvent(fte);
			}
			
			
				FileUploadTransferMessage ftm = new FileUploadTransferMessage();
				if(file!=null){
					
						if(file.isDirectory()){
							throw new TransferenceException("Cannot upload directories, only individual files");
						}
						if(!file.exists()){
							throw new TransferenceException("Local file does not exist.");
						}
						if(!file.canRead()){
							throw new TransferenceException("Cant read local file. Permission denied.");
						}
					
					// Another upload set counts as a duplicate when its local file and remote
					// folder both match and it is preparing or transferring; this set itself is
					// skipped.
					Enumeration<TransferSet> transfers = Peer.getRunningInstance().getTransferences().elements();
					while(transfers.hasMoreElements()){
						TransferSet t = transfers.nextElement();
						if(t.getDirection()== 0){
							UploadTransference transfer = (UploadTransference) t.getTransferenceData();
							File f = new File(transfer.getLocalFile());
							if(f.compareTo(file) == 0 && transfer.getRemoteLocation().equals(location.getAbsolutePath())){
								if(!t.equals(this) && (t.isPreparing() || t.isTransfering())){
									throw new TransferenceException("Already transfering to this location");
								}
							}
						}
					}
					
					fileSize = file.length();
					ftm.setPath(file.getPath());
					
					try{
					// Any exception during hashing leaves the checksum as "none" and the upload
					// goes on.
					byte[] hash  = Md5HashUtils.computeMD5Hash(new FileInputStream(file), true);
						if(hash != null){
							uploadTransference.setChecksum(MD5.asHex(hash));
						}else{
							throw new TransferenceException("Hash calculation aborted", 19);
						}
					}catch(Exception e){
						e.printStackTrace();
						uploadTransference.setChecksum("none");						
					}
					}else{
					uploadTransference.setChecksum("none");
					fileName = name;
					fileSize = 0;
					ftm.setPath("none");
				}
				uploadTransference.setStoredName(fileName);
				
				ftm.setFileName(fileName);
				ftm.setFileSize(fileSize);
				ftm.setDirection(direction);
				ftm.setLocalLastModified(lastModified);
				ftm.setTransferUID(getTransferSetUID());
				ftm.setChecksum(uploadTransference.getChecksum());
				
				// Set when resuming, so the server can tie this request to the earlier session.
				if(transferenceID != null){
					ftm.setTransferenceID(transferenceID);
				}
				ftm.setPeerID(peer.getSettings().getPeerUID());
				
				ftm.setParentFolder(destIFolder.getUID());
				
				
				
				if(versioning){
					ftm.setVersioning((byte)1);
				}else{
					ftm.setVersioning((byte)0);
				}
				
				peer.setupUploadSession(ftm, this);
				
				// 150 polls of 500 ms each allow 75 seconds for the server to confirm.
				int count = 0;
				int limit = 150;
				/*this.setupDone is true after a session is confirmed by server*/
				while(!isSetupDone){
					try {
						Thread.sleep(500);
						count ++;
						if(count == limit){
							throw new TransferenceException("No response from server");
						}
					} catch (InterruptedException e) {
						throw new TransferenceException("Error on transference setup: "+e.getMessage());
					}
				}
			
				doSetupSessionDone(0);
	}

	
	public boolean isPauseAllowed(){
		return allowPause;
	}
	/**
	 * Older peer-to-peer path: requests pfile from its device and saves it under dest, or under
	 * the download folder when dest is null. It waits up to 180 polls of 500 ms (90 s) and calls
	 * notifyError before throwing on timeout.
	 */
	@Deprecated
	void doP2PTransfer(PFile pfile, File dest) throws TransferenceException, ConnectionException{
		if(pfile.isDirectory()){
			throw new TransferenceException("Cannot download directories, only individual files");
		}
		// A maximum of 0 means no limit; error type 11 is one resumeTransference treats as "stay
		// paused".
		if(peer.P2P_IN_PROGRESS>= peer.getMaxDownloads()  && peer.getMaxDownloads()!=0){
			throw new TransferenceException("Max downloads permited reached "+peer.DOWNLOADS_IN_PROGRESS+" of "+peer.getMaxDownloads() , 11);
		}
		// Peer-to-peer transfers cannot be paused: pauseTransference ignores them and a missing
		// file in the download worker is reported as an error, not a pause.
		allowPause = false;
		pfileToGet  =pfile;
		direction=2;
		fileName = pfile.getName();
		fileSize = pfile.length();
		
		Peer.log("Filesize: "+fileSize);

		p2pTransference = new P2PTransference();
		p2pTransference.setChecksum("<<TODO>>");
		// In this form the record's source holds the local destination and its target the remote
		// file, whose name setP2PTransference reads.
		p2pTransference.setSource(new PFile(dest));
		p2pTransference.setTarget(pfile);		
		p2pTransference.setTransactionID(getTransferSetUID());	
		
		P2PFileTransferRequestMessage pftm = new P2PFileTransferRequestMessage();
		pftm.setDestinationPeerID(pfile.getDevice().getPeerID());
		pftm.setPath(pfile.getAbsolutePath());
		pftm.setTransferUID(getTransferSetUID());
		pftm.setRequestingPeerID(peer.getSettings().getPeerUID());
		if(dest!=null){
			this.destFolder=dest;
		}else{
			destFolder = new File(peer.getSettings().getDownloadDirectory()+File.separator+peer.getSettings().getUserLogin()+File.separator+ifileToGet.getParentPath());
			if(!destFolder.exists()){
				destFolder.mkdirs();
			}
		}
		// A remote name such as "../x" fails here before any request is sent.
		destFile = resolveInside(destFolder, pfile.getName());
			pftm.setSavePath(destFile.getAbsolutePath());
			
		if(Peer.events){
			FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_PREPARE);
			handleEvent(fte);
		}
		peer.setupPeerTransferSession(pftm, this);
		int count=0;
		int limit = 180;
		/*this.setupDone is true after a session is confirmed by server*/
		while(!isSetupDone){
			try {
				Thread.sleep(500);
				count ++;
				if(count == limit){
					notifyError();
					throw new TransferenceException("No response from server");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new TransferenceException("Error on transference setup: "+e.getMessage());
			}
		}
	doSetupSessionDone(2);
	}
	
	/**
	 * Asks the remote device to serve source over HTTP with request method 12 and no SSL
	 * requested, waits up to 90 s for confirmation, then builds the URL from the reply. No record
	 * is saved and no worker starts; for a refused status doSetupSessionDone raises the
	 * status-specific exception after firing an error event.
	 */
	URL doP2PStreamTransfer_V2(PFile source, int forceProxy) throws com.ixberen.client.api.TransferenceException, ConnectionException{

		if(source.isDirectory()){
			throw new TransferenceException("Cannot stream directories, only single files");
		}
		P2PFileTransferRequestMessage_V2 pftm = new P2PFileTransferRequestMessage_V2();
		pftm.setFileSourcePeerID(Device.thisDevice().getPeerID());
		pftm.setFolderDestPeerID(source.getDevice().getPeerID());
		pftm.setRequestingPeerID(Device.thisDevice().getPeerID());
		pftm.setRequestingPeerMethod(12);
		pftm.setDestinationPeerID(source.getDevice().getPeerID());
		pftm.setFileSourcePath(source.getAbsolutePath());
		pftm.setSavePath(source.getAbsolutePath());
		pftm.setTransferUID(getTransferSetUID());	
		pftm.setTransferLength(source.length());
		pftm.setUseSSL(0);
		pftm.setForceProxy(forceProxy);
	
		Peer.getRunningInstance().setupURLPeerTransferSession_V2(pftm, this);
			
		int count=0;
		int limit = 180;
		/*this.setupDone is true after a session is confirmed by server*/
		while(!isSetupDone){
			try {
				Thread.sleep(500);
				count ++;
				if(count == limit){
					notifyError();
					throw new TransferenceException("No response from server");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new TransferenceException("Error on transference setup: "+e.getMessage());
			}
		}
			
		// The reply is read straight from the running Peer instance because this path does not go
		// through doSetupSessionDone on success.
		ResponseData rd = (ResponseData)Peer.getRunningInstance().transferResponses.get(getTransferSetUID());
		
		if(isResponseStatusOk(rd)){
			String prot;
			if(rd.isSSL){
				prot = "https://";
			}else{
				prot = "http://";
			}			
			String op = (rd.transferType == 11 && rd.cookie.equals("nokey"))  ? "r" : "x"; 
			URL out ;
			try {
				out  = new URL(prot+rd.ip+":"+rd.port+"/d?"+op+"="+getTransferSetUID());
				Peer.log("URL generated for transfer_: "+out.toString());
				return out;
			} catch (MalformedURLException e) {
				throw new TransferenceException("Malformed URL error");
			}
	
		}else{	
			doSetupSessionDone(12);
			throw new TransferenceException("Error creating stream form file "+source.getName());
		}
	}
	
	/**
	 * The source must be a file, and the destination a writable directory.
	 */
	static void checkP2PPermissions(PFile source, PFile destination) throws TransferenceException{
		if(source.isDirectory()){
			throw new TransferenceException("Cannot transfer directories, only individual files");
		}
		if(!destination.isDirectory()){
			throw new TransferenceException("Destination is not a directory");
		}
		if(!destination.canWrite()){
			throw new TransferenceException("Permition denied on destination directory");
		}
		
	}
	/**
	 * Sets only the fields events and getters report; no record or message is built.
	 */
	void setTransfersetP2PHeader(INode source) {
		direction = 2;
		fileName = source.getName();
		fileSize = source.length();
	}
	
	/**
	 * Copies on a new thread and returns at once; no server is involved, so the setup and start
	 * events never occur and only prepare, then finish or error, are fired.
	 */
	void doLocalTransfer_V2(PFile source, PFile destination) throws TransferenceException{
		
		checkP2PPermissions(source, destination);
		
		/*set the properties of TransferSet*/
		setTransfersetP2PHeader(source);
		
		/*set the properties of its Traferenece*/
		p2pTransference = new P2PTransference();
		p2pTransference.setChecksum("<<TODO>>");
		p2pTransference.setSource(source);
		p2pTransference.setTarget(destination);		
		p2pTransference.setTransactionID(getTransferSetUID());	
		if(Peer.events){
			FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_PREPARE);
			handleEvent(fte);
		}
		Thread transferThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					FileCopy.copy(source.getAbsolutePath(), destination.getAbsolutePath());
					// Both counters take the source length only after the copy, so the finish
					// event reports the full size.
					transferSize = bytesTransfered = source.length();
					if(Peer.events){
						FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_FINISH);
						handleEvent(fte, true); /*delivered even without network connection*/
					}
					
				} catch (IOException e) {

					if(Peer.events){
						FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_ERROR);
						handleEvent(fte, true); /*delivered even without network connection*/
					}
					
					e.printStackTrace();
				}
				
			}
		});
		
		transferThread.start();
	}
	
	/**
	 * Newer peer-to-peer path: checks the local destination and permissions, builds the V2 request
	 * addressed to the remote device, picks proxy mode from that device's cached connection type,
	 * then waits up to 90 s before doSetupSessionDone(2).
	 */
	void doP2PTransfer_V2(PFile source, PFile destination) throws TransferenceException, ConnectionException{
		
		Peer.log("doP2PTransfer_V2 @@ ");
		
		/*if the destination is local, check to see if the destination folder exists*/
		
		if(destination.isLocal()){
			File destChck = new File(destination.getAbsolutePath());
			if(!destChck.exists()){
				throw new TransferenceException("Destination folder does not exist");
			}
		}
		
		checkP2PPermissions(source, destination);
		
		allowPause = false;
		pfileToGet  =source;
		direction=2;
		fileName = source.getName();
		fileSize = source.length();
		
		Peer.log("Filesize: "+fileSize);

		p2pTransference = new P2PTransference();
		p2pTransference.setChecksum("<<TODO>>");
		p2pTransference.setSource(source);
		p2pTransference.setTarget(destination);		
		p2pTransference.setTransactionID(getTransferSetUID());	
		
		
		P2PFileTransferRequestMessage_V2 pftm = new P2PFileTransferRequestMessage_V2();
		pftm.setFileSourcePeerID(source.getDevice().getPeerID());
		pftm.setFolderDestPeerID(destination.getDevice().getPeerID());
		pftm.setRequestingPeerID(peer.getSettings().getPeerUID());
		Device destDevice;
		/*the request is addressed to the remote device: GET (11) from a remote source, PUT (10) to a remote destination*/
		if(source.getDevice().getPeerID() != peer.getSettings().getPeerUID()){
			// With method 11 the remote source sends; with 10 this peer pushes, which transfer()
			// later follows through responseData.streamMethod.
			requestMethod = 11;
			destDevice =source.getDevice();
			pftm.setDestinationPeerID(source.getDevice().getPeerID());
		}else{
			requestMethod = 10;
			destDevice = destination.getDevice();
			pftm.setDestinationPeerID(destination.getDevice().getPeerID());
		}
		
		pftm.setRequestingPeerMethod(requestMethod);
		// For a virtual file the path travels as "absolute;virtual".
		pftm.setFileSourcePath(source.getAbsolutePath()+ ((source.isVirtual)? ";"+source.getVirtualPath():""));
		pftm.setSavePath(destination.getAbsolutePath()+ ((destination.isVirtual)? ";"+destination.getVirtualPath():""));
		pftm.setTransferUID(getTransferSetUID());	
		pftm.setTransferLength(source.length());
		pftm.setUseSSL(1);
		// A local destination gets a destFile inside the destination folder, so a failed transfer
		// can remove the partial file.
		if(destination.isLocal()){
			destFile = resolveInside(new File(destination.getAbsolutePath()), source.getName());			
		}
		
		/*select the proxy*/
		if(destDevice.cachedConnTypeStatus != null && destDevice.cachedConnTypeStatus.equals(NetworkConnectivity.P2PConnectionType.PROXY)){
			P2P_FORCE_PROXY=1;
		}
		else{
			P2P_FORCE_PROXY=0;
		}
		pftm.setForceProxy(P2P_FORCE_PROXY);
		
		
		destIFolder = destination;
		pftm.setSavePath(destination.getAbsolutePath());
			
		if(Peer.events){
			FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_PREPARE);
			handleEvent(fte);
		}
			peer.setupPeerTransferSession_V2(pftm, this);
			
		int count=0;
		int limit = 180;
		/*this.setupDone is true after a session is confirmed by server*/
		while(!isSetupDone){
			try {
				Thread.sleep(500);
				count ++;
				if(count == limit){
					notifyError();
					throw new TransferenceException("No response from server");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new TransferenceException("Error on transference setup: "+e.getMessage());
			}
		}
			
		doSetupSessionDone(2);
	}
	
	
	/**
	 * Returns the local file of ifileToGet, creating its folder. If the TransferenceManager has no
	 * saved record for this download's transferenceID the old file is deleted; otherwise its
	 * length is stored in bytesTransfered. A ConnectionException during the lookup is treated like
	 * a missing record.
	 */
	public File getTempOutputFile(){
		File localDownloadedFile = ifileToGet.getLocalFile();
		File path = localDownloadedFile.getParentFile();
		
		if(!path.exists()){
			path.mkdirs();
		}
			TransferenceManager tm = TransferenceManager.getInstance();
			Transference existing = null;
			
			try {
				existing = tm.getTransference(downloadTransference.getTransferenceID());
			} catch (ConnectionException e1) {
				e1.printStackTrace();
			}
			if(existing == null){
				localDownloadedFile.delete();
			}else{
				bytesTransfered = localDownloadedFile.length();
			}
		
		return localDownloadedFile;
	}
	/**
	 * Rejects folders and a second active download of the same version, sends the download
	 * request, and waits up to 60 polls of 1000 ms (60 s) before doSetupSessionDone(1).
	 */
	void doGet(IFile ifile, File dest) throws TransferenceException, ConnectionException{
		if(ifile.isDirectory()){
			throw new TransferenceException("Cannot download directories, only individual files");
		}
		
		Enumeration<TransferSet> transfers = Peer.getRunningInstance().getTransferences().elements();
		while(transfers.hasMoreElements()){
			TransferSet t = transfers.nextElement();
			if(t.getDirection()== 1){
				DownloadTransference transfer = (DownloadTransference) t.getTransferenceData();
				
				// Another download set is a duplicate when it points at the same version UID and
				// is preparing or transferring.
				if(!t.equals(this) && ifile.getVersionUID() == transfer.getNodeUID() && ( t.isPreparing() || t.isTransfering()) ){
					throw new TransferenceException("Already transfering this file");
				}
			}
		}
		direction = 1;
		
		if(Peer.events){
			FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_PREPARE);
			handleEvent(fte);
		}
		ifileToGet = ifile;
		fileName = ifile.getName();
		fileSize = ifile.length();
		downloadTransference  = new DownloadTransference();
		
		downloadTransference.setChecksum("<<TODO>>");
		downloadTransference.setRemoteFile(ifile.getAbsolutePath());
		downloadTransference.setNodeUID(ifile.getVersionUID());
		downloadTransference.setType(1);
		downloadTransference.setTransactionID(getTransferSetUID());	

		FileDownloadTransferMessage ftm = new FileDownloadTransferMessage();
		ftm.setTransferUID(getTransferSetUID());
		ftm.setDirection(direction);
		ftm.setPeerID(peer.getSettings().getPeerUID());
		ftm.setVersionID(ifile.getVersionUID());
		// The versioned name, not the plain name, is the file name inside dest.
		String versionNamed = ifileToGet.getVersionedName();
		
		if(dest!=null){
			downloadTransference.setDownloadDirectory(dest.getAbsolutePath());
			
			this.destFolder=dest;
			File target = resolveInside(destFolder, versionNamed);
			if(!destFolder.exists()){
				destFolder.mkdirs();
			}
			destFile = target;
			bytesTransfered = destFile.length();
		}else{
					// Without dest the target is the file's own local path from getTempOutputFile.
					destFile = getTempOutputFile();					
			}
		ftm.setPath(destFile.getAbsolutePath());	
		Peer.getRunningInstance().setupDownloadSession(ftm, this);
		
		int count=0;
		int limit = 60;
		/*this.setupDone is true after a session is confirmed by server*/
		while(!isSetupDone){
			try {
				Thread.sleep(1000);
				count ++;
				if(count == limit){
					throw new TransferenceException("No response from server");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new TransferenceException("Error on transference setup: "+e.getMessage());
			}
		}
		
		doSetupSessionDone(1);
	}
	

	/**
	 * Five status codes count as acceptance; 24 is among them and doSetupSessionDone handles it
	 * separately.
	 */
	private boolean isResponseStatusOk(ResponseData responseData2) {
	return		responseData2.status == 0		||
				responseData2.status == 1	||
				responseData2.status == 5 ||
				responseData2.status == 15 ||	
				responseData2.status == 24;
	}

	/**
	 * A pending pause wins over a pending cancel; whichever is consumed is cleared and true is
	 * returned so the caller stops before any data moves. The pause is forced because
	 * isTransfering is still false at these points.
	 */
	private boolean checkWishToAbort() {
		boolean out;
		
		if(wishToPause){
			wishToPause=false;
			Peer.log("Forcing pause to: "+fileName);
			pauseTransference(true);
			notifyPaused();
			
			out=true;
		}else if(wishToCancel){
			wishToCancel=false;
			cancelTransference();
			notifyInterrupted();
			out=true;
		}else{
			out =false;
		}
		return out;
	}
	
	/**
	 * Requires a ResponseData stored under transferSetUID. On acceptance it records
	 * transferenceID, saves upload and download records (not peer-to-peer), registers this set in
	 * peer.transferSets, fires setup with bytesTransfered 0, then starts the transfer unless a
	 * pause or cancel was requested meanwhile.
	 */
	private void doSetupSessionDone(int type) throws TransferenceException, ConnectionException{
		responseData = (ResponseData)peer.transferResponses.get(getTransferSetUID()); 
		Peer.log("responseData: "+responseData.status);
		if(isResponseStatusOk(responseData)){
			/*status 24: nothing left to transfer, report setup and finish at once*/
			if(responseData.status == 24){
				bytesTransfered = -1;
				transferenceID = System.currentTimeMillis();
				FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_SETUP);
				handleEvent(fte);
				
				fte = generateTransferEvent(FileTransferEvent.TRANSFER_FINISH);
				handleEvent(fte);
				
				return;
			}
			
			TransferenceManager manager = TransferenceManager.getInstance();
			
			transferenceID = responseData.transferenceID;
			if(direction == 0){
				this.uploadTransference.setTransferenceID(responseData.transferenceID);
				manager.save(uploadTransference);

			}else if(direction==1){
				this.downloadTransference.setTransferenceID(responseData.transferenceID);
				manager.save(downloadTransference);
			}else if(direction == 2){
				Peer.log("doSetupSessionDone: isP2P");
				p2pTransference.setTransferenceID(responseData.transferenceID);
			}
			
			// Registering under transferenceID lets notifyFinished and notifyError remove this set
			// later.
			peer.transferSets.put(transferenceID,this);
			notifySetup(0,fileSize);

			if(!checkWishToAbort()){
			transfer();
			}
		
		}else{
			// Each refused status fires an error event whose exception carries the status as its
			// type, clears destIFolder and throws; e.g. status 10 gives "No space available." with
			// type 10, and any unlisted status gives type 6.
			TransferenceException exception;
			switch (responseData.status) { 
			case 10:
				exception = new TransferenceException("No space available.", 10);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,exception));
				}
				cleanUp();
				throw exception;
			case 2:
				exception = new TransferenceException("This file is under transference by another peer.", 2);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,exception));
				}
				cleanUp();
				throw exception;
			case 3:
				exception = new TransferenceException("File already exists, substitute or use versioning.", 3);
				if(Peer.events){
					handleEvent( generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,exception));
				}
				cleanUp();
				throw exception;
			case 6:
				exception = new TransferenceException("Unknow error occurred during upload.", 6);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,exception));
				}
				cleanUp();
				throw exception;
			case 7:
				exception = new TransferenceException("File incomplete. Its is under a unfinished transference.", 7);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
				}
				cleanUp();
				throw exception;
			case 4:
				exception = new TransferenceException("Cannot resume upload due to file attribute changes.", 4);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
				}
				cleanUp();
				throw exception;
			case 9:
				exception = new  TransferenceException("Upload size exceeds permitted .", 9);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,exception));
				}
				cleanUp();
				throw exception;
			case 21:
				exception = new  TransferenceException("File or directory already exists.", 21);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,exception));
				}
				cleanUp();
				throw exception;
			case 18:
				exception = new TransferenceException("File incomplete. Its is under a unfinished transference.", 18);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
				}
				cleanUp();
				throw exception;
			case 16:
				exception = new TransferenceException("File version not found. It may be deleted.", 16);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
				}
				cleanUp();
				throw exception;
			case 17:
				exception = new TransferenceException("Invalid request for file (not owner).", 17);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
				}
				cleanUp();
				throw exception;
			case 13:
				exception = new TransferenceException("File system may be out of sync. Please contact system administrator.", 13);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
				}
				cleanUp();
				throw exception;
			default:
				exception = new TransferenceException("Unknow error occurred during upload.", 6);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,exception));
				}
				cleanUp();
				throw exception;
			}
		}
	}

	/**
	 * Writes only when the peer has a logger.
	 */
	protected void log(String msg){
		if(peer.getLogger() != null)
		peer.getLogger().debug("TransferSetProtocolV1",msg);
	}
	
	/**
	 * Clears only the destination folder; flags and records are left as they are.
	 */
	private void cleanUp() {
		destIFolder = null;
	}
	
	/**
	 * Returns a value indicating if the transference is finished.
	 * @return
	 */
	public boolean isFinished() {
		return isFinished;
	}
	
	/**
	 * isPaused is cleared before the worker starts so a resumed set is no longer reported as
	 * paused.
	 */
	private void transfer() throws TransferenceException, ConnectionException{
		isPaused=false;
		switch (direction) {
		case 0:
			uploadTransfer();
			break;
		case 1:
			downloadTransfer();
			break;
		case 2:
			/*stream method 10 means this peer pushes the file*/
			if(responseData.streamMethod == 10){
				Peer.log("transfer(): PUT");
				uploadTransfer();
			}else{
				Peer.log("transfer(): GET");
				downloadTransfer();
			}
				
		default:
			break;
		}
	}
	/**
	 * Connects on the caller's thread, so a ConnectionException reaches the caller, then starts a
	 * worker. The worker sends session cookie and login, reads the server's request, opens the
	 * output, replies with the offset in bytesTransfered, fires start and copies until end of
	 * stream.
	 */
	public void downloadTransfer() throws ConnectionException{
		Peer.log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		Peer.log("responseData.ip: "+responseData.ip);
		Peer.log("responseData.port: "+responseData.port);
		Peer.log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		connectToServer(responseData.ip,responseData.port,responseData.isSSL);
		transferThread = new Thread(){
			FileSessionMessage fsm; FileRequestMessage requestMessage;MessageBuilder builder;
		{
			builder = new MessageBuilder();
		}
		public void run(){
			WRITE_INTERVAL = 0; /*setting WRITE INTERVAL to 0 will make the transference FAST but a lot of CPU will be spent*/
			LoggerIntf log = peer.getLogger();
			status=0;
			
			try{
				fsm =  new FileSessionMessage();
				fsm.setCookie(responseData.cookie);
				fsm.setLogin(settings.getUserLogin());
				fsm.write(fileServerOutput);
			requestMessage = (FileRequestMessage)builder.buildMessage(fileServerInput);
				
				fileOutput = getOutputStream(destFile);
				if(fileOutput == null){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR,new TransferenceException("IO error. Local file not found")));
					return;
				}
				
				Peer.log("TransferSetImple:download() 1");

				Peer.log("bytesTransfered: "+bytesTransfered);
				// Remaining bytes, taken before the offset is sent to the server.
				transferSize =(fileSize - bytesTransfered);
				
				/*tell the sender where to resume from*/
				FileRequestReplyMessage replyMessage = new FileRequestReplyMessage();
				replyMessage.setResumeOffset(bytesTransfered);
				replyMessage.write(fileServerOutput);
				
				if(checkWishToAbort()){
					return;
				}
				if(Peer.events){
					FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_START);
					
					handleEvent(fte);
				}
				Peer.log("TransferSetImple:download() 2");
			
			byte data[] = new byte[PACKAGE_SIZE];
			int bufferSize;
			long init  = System.currentTimeMillis();
			long end;
			// The loop stops when canContinue is cleared by pause, cancel or terminate, when Peer
			// disconnects, or when read returns -1.
			while (canContinue && Peer.isConnected){
				bufferSize = fileServerInput.read(data);
				if(bufferSize >= 0){
					bytesTransfered += bufferSize;
					fileOutput.write(data, 0, bufferSize);
					try {
						Thread.sleep(WRITE_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
					
				}else{
					fileOutput.flush();
					hasMoreData=false;
					returnValue = -1;	
					// Finished only if nothing else set the status and the count matches fileSize;
					// e.g. fileSize 20000 ending at 20000 gives 'F' and a sync to disk, ending at
					// 12000 leaves status 0. The cast requires getOutputStream to return a
					// FileOutputStream.
					if(status==0 && bytesTransfered == fileSize)	{
						status='F';
						((FileOutputStream)fileOutput).getFD().sync();
					}
					canContinue=false;
					isTransfering=false;
				}
				
			}
				if(log!=null){
					log.debug("TransferSetProtocolV1",  "Total: "+bytesTransfered);
				}
				end = System.currentTimeMillis();
				// 'F' goes through setFinihed; status 0 for transfer types 11 or 12 reports state
				// 13 to the server and raises an error; anything else was ended on purpose and is
				// only logged.
				if(status=='F'){
					setFinihed();
				Peer.log("TransferSetProtocolV1: "+"FINISHED"+" in "+(end-init)+ " ms, bytes transferidos: "+bytesTransfered);
				
				}else if(status =='\0' && ( responseData.transferType == 11 || responseData.transferType == 12)){
				
				Peer.log("TransferSetProtocolV1: "+"ERROR"+" in "+(end-init)+ " ms, bytes transferidos: "+bytesTransfered+" of "+fileSize);

					FileTransferStateMessage fte = new FileTransferStateMessage();
					fte.setTransferenceID(responseData.transferenceID);
					fte.setTransferUID(transferSetUID);
					fte.setState(13);
					try {
						peer.sendMessage(fte);
					} catch (ConnectionException e1) {
						e1.printStackTrace();
					}
					notifyError();
					
					
												
				}else{
				Peer.log("TransferSetProtocolV1: "+"INTERRUPTED"+" in "+(end-init)+ " ms, bytes transferidos: "+bytesTransfered);
					
				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				// When the end was not a pause, finish or stop, a pausable transfer is reported as
				// paused and any other one as failed.
				if(status != 'P' && status != 'F' && status != 'S'){
					if(allowPause){
						handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_PAUSED));
					}else{
						handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR));
					}
				}
			}catch (IOException e){
				// Only transfer types 11 and 12 report the failure to the server and raise an
				// error; terminate runs for every IOException.
				if(status == 0  && ( responseData.transferType == 11 || responseData.transferType == 12)){
					e.printStackTrace();
					Peer.log("TransferSetProtocolV1: ERROR  bytes transferidos: "+bytesTransfered);
					FileTransferStateMessage fte = new FileTransferStateMessage();
					fte.setTransferenceID(responseData.transferenceID);
					fte.setTransferUID(transferSetUID);
					fte.setState(13);
					try {
						peer.sendMessage(fte);
					} catch (ConnectionException e1) {
						e1.printStackTrace();
					}
					notifyError();
				}
				
					terminate();
				
			}finally{
				
				// The output is flushed, closed and set to null on every exit path of the worker.
				try {
					if(fileOutput != null){
						fileOutput.flush();
						fileOutput.close();
						fileOutput = null;
					}
				} catch (IOException e) {
					log(e.getMessage());
				}
			}
		}
		
	};
	
		transferThread.start();
	}
	
	/**
	 * Connects on the caller's thread, then starts a worker that sends session cookie and login,
	 * reads the server's resume offset, skips that many local bytes, fires start and streams the
	 * rest of the file to fileSocket.
	 */
	public void uploadTransfer() throws ConnectionException{
		
		connectToServer(responseData.ip,responseData.port,responseData.isSSL);
		transferThread = new Thread(){
			FileSessionMessage fsm;
			FileRequestMessage requestMessage;
			FileTransferEvent fte;
			MessageBuilder builder;
			{
				builder = new MessageBuilder();
			}
		public void run(){
			status=0;
			WRITE_INTERVAL = 0; /*setting WRITE INTERVAL to 0 will make the transference FAST but a lot of CPU will be spent*/
				
				try {
					
					fsm =  new FileSessionMessage();
					fsm.setCookie(responseData.cookie);
					fsm.setLogin(settings.getUserLogin());
					fsm.write(fileServerOutput);				
					requestMessage = (FileRequestMessage)builder.buildMessage(fileServerInput);
					DataInputStream stream = new DataInputStream(getInputStream());
					/*the server tells from which offset to resume*/
					bytesTransfered = requestMessage.getResumeOffset();
					if(bytesTransfered > 0){
						// skip may move fewer bytes than asked, so it repeats until done or until
						// it returns 0 or less; e.g. offset 100000 met by skips of 65536 and
						// 34464.
						long toSkip = bytesTransfered;
						while(toSkip > 0){
							long skipped = stream.skip(toSkip);
							if(skipped <= 0){
								break;
							}
							toSkip -= skipped;
						}
						transferSize =(fileSize - bytesTransfered);
					}else{
						transferSize = fileSize;
					}
					
					if(checkWishToAbort()){
						return;
					}
					if(Peer.events){
						// Event type 1 is start; built directly, this event does not carry
						// requestMethod.
						fte = new  FileTransferEvent((byte)1,fileName, fileSize,bytesTransfered,direction,getTransferSetUID(),TransferSetImpl.this);
						handleEvent(fte);

					}
					
					// In a peer-to-peer push the offset just received is echoed back to the other
					// side.
					if(direction == 2){
						FileRequestReplyMessage replyMessage = new FileRequestReplyMessage();
						replyMessage.setResumeOffset(bytesTransfered);
						replyMessage.write(fileServerOutput);
					}
					
					byte buffer[] = new byte[PACKAGE_SIZE];
					int n;
					
				
					// Bytes are written through dOut; bOut wraps the same socket stream and is
					// flushed alongside it.
					DataOutputStream dOut  = new DataOutputStream(fileSocket.getOutputStream());
					BufferedOutputStream bOut = new BufferedOutputStream(dOut,PACKAGE_SIZE);
					long start=System.currentTimeMillis();

					
					while (canContinue && Peer.isConnected){
						n = stream.read(buffer, 0, PACKAGE_SIZE);
						// read returns -1 at the end of the local file, which marks the upload
						// finished.
						if(n>0){
							bytesTransfered+=n;
							
							dOut.write(buffer, 0, n);
							bOut.flush();
							
						}else{
							/*end of the local file*/
							status='F';
							canContinue=false;
							hasMoreData=false;
							
							dOut.flush();
							bOut.flush();
						}
						try {
							Thread.sleep(WRITE_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					Peer.log("TIME ELAPSED: "+(System.currentTimeMillis()-start));
					if(status == 'F'){
					setFinihed();
					}
					bOut.close();
					dOut.close();
				} catch (FileNotFoundException e) {
					// A missing local file during an active upload is reported as a pause event
					// and the connection is torn down.
					if(status != 'P' && status != 'F' && status != 'S'){
						if(Peer.events){
							FileTransferEvent fte = new  FileTransferEvent((byte)7,fileName, (int)fileSize/1024,bytesTransfered,direction,getTransferSetUID(),TransferSetImpl.this);
							handleEvent(fte);
						}
						terminate();
						e.printStackTrace();
					}
					
				}catch (IOException e){
					// As in the download worker, only transfer types 11 and 12 report state 13 and
					// raise an error; the socket is closed in every case.
					if(status==0  && ( responseData.transferType == 11 || responseData.transferType == 12)){
						e.printStackTrace();
					Peer.log("TransferSetProtocolV1: ERROR  bytes transferidos: "+bytesTransfered);
					FileTransferStateMessage fte = new FileTransferStateMessage();
					fte.setTransferenceID(responseData.transferenceID);
					fte.setTransferUID(transferSetUID);
					fte.setState(13);
					try {
						peer.sendMessage(fte);
					} catch (ConnectionException e1) {
						e1.printStackTrace();
					}
					notifyError();
					}
						terminate();
					e.printStackTrace();
					
				}
			}
		};
		transferThread.start();
	}
	
	
	/**
	 * Takes effect only if called before transfer(), since connectToServer reads it there.
	 */
	public void injectTransferSocket(Socket fsocket) {
		this.fileSocket=fsocket;
		isSocketInjected=true;
	}
	/**
	 * Opens a socket only when none was injected; an IOException raises an error event and is
	 * rethrown as a ConnectionException with type 7.
	 */
	protected void connectToServer(String host, int port, boolean isSSL) throws ConnectionException{
		
		try {
			if(!isSocketInjected || fileSocket==null){
				
				fileSocket = Peer.createSocket(host,port,isSSL, false);
	
			}
		fileServerOutput = new DataOutputStream(fileSocket.getOutputStream());
		fileServerInput = new DataInputStream(new BufferedInputStream(fileSocket.getInputStream()));
		
		} catch (IOException e) {
			e.printStackTrace();
			notifyError();
			throw new ConnectionException(e.getMessage(), 7);
		}
	
	
	}
	
	/**
	 * Acts only on a paused set: it reruns doPut or doGet with an IFile rebuilt from the saved
	 * node UID and type. An upload keeps its stored name: versioning when it equals the local file
	 * name, otherwise that name is passed as the new name. Direction 2 only has its flags reset.
	 */
	@Override
	public void resumeTransference() throws TransferenceException, ConnectionException {
		Peer.log("TransferSetImpl::resumeTransference()"+" resumeTransference()");
		if(isPaused){
			isResume = true;
			canContinue = true;
			boolean resumeIFileExcepError=false;
			String resumeErrorCause=null;
			if(direction == 0){
			
				File fileToUp = new File(uploadTransference.getLocalFile());
				String newName =null; 
				boolean versioning=false;
				if(fileToUp.getName().equals(uploadTransference.getStoredName())){
					versioning = true;
				}else{
					newName = uploadTransference.getStoredName();
				}
				try{
				Peer.log("TransferSetImpl::resumeTransference()"+" begin of doPut call");
				doPut(new IFile(uploadTransference.getNodeUID(), uploadTransference.getType()), uploadTransference.getStoredName(),fileToUp, null, uploadTransference.getLastModified(), versioning,newName);
				Peer.log("TransferSetImpl::resumeTransference()"+" end of doPut call");
				}catch(IFileException e){
					resumeIFileExcepError=true;
					resumeErrorCause = e.getMessage();
				}catch(TransferenceException te){
					// Types 8 and 10 (upload limit reached, no space) leave the set paused for a
					// later retry; any other type clears the pause.
					if(te.getErroType()==8 || te.getErroType()==10){
						isPaused=true;
					}else{
						isPaused=false;
					}
					throw te;
				}
			}else if(direction == 1){
				try{
				doGet(new IFile(downloadTransference.getNodeUID(), downloadTransference.getType()), new File(downloadTransference.getDownloadDirectory()));
				}catch(IFileException e){
					resumeIFileExcepError=true;
					resumeErrorCause = e.getMessage();
				}catch(TransferenceException te){
					// Type 11 (download limit reached) leaves the set paused; any other type
					// clears it.
					if(te.getErroType()==11){
						isPaused=true;
					}else{
						isPaused=false;
					}
					throw te;
				}
			}
			
			// A file that can no longer be resolved fails the resume with an error event of type
			// 16 and an exception.
			if(resumeIFileExcepError){
				isPaused=false;
				TransferenceException exception = new TransferenceException( resumeErrorCause, 16);
				if(Peer.events){
					handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
				}
				cleanUp();
				throw new TransferenceException(resumeErrorCause);
			}
			
		}
	}

	/**
	 * While preparing, the cancel is only recorded and applied by checkWishToAbort; after finish
	 * it does nothing. Otherwise it marks 'S', so the worker treats the end as deliberate, and
	 * sends a CANCEL with the ID, the record's transaction ID and the cookie, or "empty" before
	 * any reply.
	 */
	public void cancelTransference(){
		if(isPreparing){
			wishToCancel = true;
		}else if(!isFinished){
			status = 'S';
		
			CancelTransferMessage ctm = new CancelTransferMessage();
			
			Transference t = null;
			
			if (direction == 0) {
				t = uploadTransference;
			} else if (direction == 1) {
				t = downloadTransference;
			}  else if (direction == 2) {
				t = p2pTransference;
				// Peer-to-peer transfers report the interruption at once, before the message is
				// sent.
				notifyInterrupted();
			}
			
			ctm.setTransferenceID(transferenceID);
			ctm.setTransferUID(t.transactionID);
			
			if(responseData != null){
				
				ctm.setCookie(responseData.cookie);
				
				
			}else{
				ctm.setCookie("empty");
			}
			
			
			ctm.setOperation(CancelTransferMessage.CANCEL);
			
			try {
				peer.sendMessage(ctm);
			} catch (ConnectionException e) {
				e.printStackTrace();
				return;
			}
			
			// A paused transfer reports the interruption only after the cancel message went out.
			if(isPaused){
				notifyInterrupted();
			}
		}
	}
	
	public void pauseTransference(){
		pauseTransference(false);
	}
	
	/**
	 * Ignored when pausing is not allowed. Before data flows, and unless forced, the request is
	 * only recorded for checkWishToAbort. Otherwise, once per pause, it marks 'P', clears
	 * isSetupDone so a resume waits for a fresh confirmation, and sends a PAUSE.
	 */
	public void pauseTransference(boolean forcePause){
		
		if(allowPause){
			if(!isTransfering && !forcePause){
				wishToPause  = true;
			}else{
				if(!isPaused ){
					status = 'P';
					isSetupDone=false;
					isPaused=true;
					CancelTransferMessage ctm = new CancelTransferMessage();
					ctm.setTransferenceID(transferenceID);
					ctm.setTransferUID(transferSetUID);
					ctm.setCookie(responseData.cookie);
					ctm.setOperation(CancelTransferMessage.PAUSE);
					
					try {
						Peer.log("Start Request pause for: "+fileName);
						peer.sendMessage(ctm);
						Peer.log("End Request pause for: "+fileName);
					} catch (ConnectionException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Clears canContinue and closes the socket, which makes a worker blocked on a read leave its
	 * loop through an exception; the worker's own finally block closes the file output.
	 */
	void terminate(){
		Peer.log("TransferSetImpl::terminate(): Attempt to terminate transference "+isSetupDone);
		transferThread =null;
		try {
			canContinue  = false;
			if(fileSocket!=null)
			fileSocket.close();
			
				fileServerInput = null;
				fileServerOutput = null;
			
			fileSocket = null;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
		Peer.log("TransferSetImpl::terminate(): done");
	}
	
	
	/**
	 * Returns a value indicating if the transference is paused.
	 * @return
	 */
	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Only transfer types 11 and 12 go on to notifyFinished; other types just set the flag.
	 */
	protected void setFinihed() {
		isFinished=true;
		
		if( responseData.transferType == 11 || responseData.transferType == 12){
			notifyFinished();
		}
		
	}
	
	/**
	 * A download waits while isTransfering stays true, checking count 0 through 30, so up to 31
	 * pauses of 500 ms (15.5 s). It then marks 'F', unregisters the set, drops the saved record,
	 * fires finish and terminates.
	 */
	public void notifyFinished(){
		
		if(direction == 1){

			/*wait a while as long as the transfer thread is still writing*/
			int count=0;
			int countMax = 30;
			while(isTransfering && count <=countMax){
				count++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		Peer.log("Terminou antes ");
		status = 'F';
		try {
			Peer.getRunningInstance().transferSets.remove(transferenceID);
			removeTransferenceCache();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
		handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_FINISH));
			terminate();
	}
	
	
	/**
	 * A set with no transferenceID has not finished setup, so it is removed from
	 * waitingSetupTransferSets by its UID instead of from transferSets. It then fires an error of
	 * type 6, drops the saved record and terminates.
	 */
	public void notifyError(){
		Peer.log("notify error!");
		status = 'E';
		try {
			
			if(transferenceID != null){
				Peer.getRunningInstance().transferSets.remove(transferenceID);
			}else{
				Peer.getRunningInstance().waitingSetupTransferSets.remove(getTransferSetUID());
			}
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
		isCanceled=true;
		TransferenceException exception = new TransferenceException("Error transfering file .", 6);
		handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR, exception));
		removeTransferenceCache();
			terminate();
	}
	
	
	/**
	 * Direction 0 takes the upload route and every other direction the download route; both end in
	 * doInterruption.
	 */
	public void notifyInterrupted(){
		Peer.log("TransferSetImpl:  NOTIFY INTERRUPTED!!!!!!!!!!!!!!!");
		if(!notifyInterruptionEventDispatched){
			status = 'S';
			canContinue = false;
			if(direction == 0){
				notifyUploadInterrupted();
			}else{
				notifyDownloadInterrupted();
			}
			removeTransferenceCache();
		}
		
	}
	
	
	private void notifyDownloadInterrupted() {
		doInterruption();
	}
	
	private void notifyUploadInterrupted() {
		doInterruption();
	}
	/**
	 * Fires the interrupted event, which for peer-to-peer also deletes the partial file, and
	 * closes the connection.
	 */
	protected void doInterruption() {			
		isCanceled=true;
		
		handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_INTERRUPTED));
		
		terminate();
	}

	/**
	 * Removes the saved record matching direction, so a later getTempOutputFile no longer finds it
	 * and restarts the download from zero.
	 */
	protected void removeTransferenceCache(){
		Peer.log("REMOVE TRANSFERENCE CACHE");
		try {
			TransferenceManager tm = TransferenceManager.getInstance();
			
			if(direction == 0){
				tm.remove(uploadTransference);
			}else if(direction == 1){
				tm.remove(downloadTransference);

			}else if(direction ==  2){
				tm.remove(p2pTransference);
			}
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
	}
	
	

	protected void setTransferenceID(long transferenceID) {
		this.transferenceID = transferenceID;
		
	}

	/**
	 * Fires the pause event, stops the worker loop and closes the connection; the saved record is
	 * kept so the transfer can resume.
	 */
	public void notifyPaused(){
		
		Peer.log("notifyPaused: "+fileName);
		status = 'P';
		handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_PAUSED));
		
		canContinue = false;
		isFinished=false;
		
		terminate();
	}
	
	/**
	 * Overwrites both counters before the setup event, so that event reports bt and ts as given.
	 */
	void notifySetup(long bt, long ts){
		bytesTransfered = bt;
		fileSize = ts;
		if(Peer.events){
			FileTransferEvent fte = generateTransferEvent(FileTransferEvent.TRANSFER_SETUP);
			handleEvent(fte);
		}
	}
	
	/**
	 * Only this form copies requestMethod into the event; the form with an exception leaves it
	 * unset.
	 */
	protected FileTransferEvent generateTransferEvent(byte type){
		FileTransferEvent e = new FileTransferEvent(type,fileName, fileSize,bytesTransfered,direction,getTransferSetUID(),this);
		e.setRequestMethod(requestMethod);
		return e;
	}
	
	protected FileTransferEvent generateTransferEvent(byte type, Exception exception){
		return  new FileTransferEvent(type,fileName, fileSize,bytesTransfered,direction,getTransferSetUID(),this, exception);
	}
	
	public boolean isSetupDone() {
		return isSetupDone;
	}

	/**
	 * The setup polling loops end only when this becomes true.
	 */
	public void setSetupDone(boolean isSetupDone) {
		this.isSetupDone = isSetupDone;
	}

	public boolean isResume() {
		return isResume;
	}

	public IFile getIfileToGet() {
		return ifileToGet;
	}
	
	public PFile getPfileToGet() {
		return pfileToGet;
	}

	public void setIfileToGet(IFile ifileToGet) {
		this.ifileToGet = ifileToGet;
	}

	public byte getDirection(){
		return direction;
	}

	public boolean isHandleEvent() {
		return handleEvent;
	}

	/**
	 * Turning this off keeps events away from the static Peer.handleEvent only.
	 */
	public void setHandleEvent(boolean handleEvent) {
		this.handleEvent = handleEvent;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public boolean isChecsumCalc() {
		return isChecsumCalc;
	}

	public void setChecksumCalc(boolean isChecsumCalc) {
		this.isChecsumCalc = isChecsumCalc;
	}

	public TransferSetBase.OnTransferPauseListener getOnTransferPauseListener() {
		return onTransferPauseListener;
	}

	public void setOnTransferPauseListener(TransferSetBase.OnTransferPauseListener onTransferPauseListener) {
		this.onTransferPauseListener = onTransferPauseListener;
	}

	public TransferSetBase.OnTransferResumeListener getOnTransferResumeListener() {
		return onTransferResumeListener;
	}

	public void setOnTransferResumeListener(TransferSetBase.OnTransferResumeListener onTransferResumeListener) {
		this.onTransferResumeListener = onTransferResumeListener;
	}

	public TransferSetBase.OnTransferFinishListener getOnTransferFinishListener() {
		return onTransferFinishListener;
	}

	public void setOnTransferFinishListener(TransferSetBase.OnTransferFinishListener onTransferFinishListener) {
		this.onTransferFinishListener = onTransferFinishListener;
	}

	public TransferSetBase.OnTransferStartListener getOnTransferStartListener() {
		return onTransferStartListener;
	}

	public void setOnTransferStartListener(TransferSetBase.OnTransferStartListener onTransferStartListener) {
		this.onTransferStartListener = onTransferStartListener;
	}

	public TransferSetBase.OnTransferPrepareListener getOnTransferPrepareListener() {
		return onTransferPrepareListener;
	}

	public void setOnTransferPrepareListener(TransferSetBase.OnTransferPrepareListener onTransferPrepareListener) {
		this.onTransferPrepareListener = onTransferPrepareListener;
	}

	public TransferSetBase.OnTransferInterruptListener getOnTransferInterruptListener() {
		return onTransferInterruptListener;
	}

	public void setOnTransferInterruptListener(TransferSetBase.OnTransferInterruptListener onTransferInterruptListener) {
		this.onTransferInterruptListener = onTransferInterruptListener;
	}

	public TransferSetBase.OnTransferErrorListener getOnTransferErrorListener() {
		return onTransferErrorListener;
	}

	public void setOnTransferErrorListener(TransferSetBase.OnTransferErrorListener onTransferErrorListener) {
		this.onTransferErrorListener = onTransferErrorListener;
	}

	public TransferSetBase.OnTransferLostListener getOnTransferLostListener() {
		return onTransferLostListener;
	}

	public void setOnTransferLostListener(TransferSetBase.OnTransferLostListener onTransferLostListener) {
		this.onTransferLostListener = onTransferLostListener;
	}

	public TransferSetBase.OnTransferSetupListener getOnTransferSetupListener() {
		return onTransferSetupListener;
	}

	public void setOnTransferSetupListener(TransferSetBase.OnTransferSetupListener onTransferSetupListener) {
		this.onTransferSetupListener = onTransferSetupListener;
	}

	public boolean isTransfering() {
		return isTransfering;
	}
	
	public boolean isPreparing() {
		return isPreparing;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public void setFailed(boolean isFailed) {
		this.isFailed = isFailed;
	}

	public Long getTransactionSerializedID() {
		return transactionSerializedID;
	}

	public void setTransactionSerializedID(Long transactionSerializedID) {
		this.transactionSerializedID = transactionSerializedID;
	}


/**
 * Reply to a setup request, filled outside this class and stored in transferResponses; the code
 * here reads status, transferenceID, ip, port, isSSL, cookie, transferType and streamMethod, where
 * streamMethod 10 makes this peer push.
 */
static class ResponseData{
	Long transferenceID;
	int transferType;
	int port;
	String ip;
	String cookie;
	int status;
	boolean isSSL;
	String fileSystemPath;
	String virtualSystemPath;
	
	long versionID;
	long transferLentgh;
	
	int resourceType = 10;
	int streamMethod;
	boolean isServing;
}
}
