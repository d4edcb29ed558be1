/*
 * Sends peer requests through the running Peer and, in postResult, stores each reply in a shared
 * operations table under its transaction or transfer ID, where a waiting caller can pick it up.
 * Most send methods return at once. requestPeerUpload waits on the PeerFileSystem monitor until
 * postResult sees a PeerRequestStateMessage and notifies it, and canReach waits on its
 * NetworkConnectivity object for up to 18 seconds. A listing reply that asks for a P2P connection
 * is fetched on a new thread over a socket: the thread writes the transaction ID, reads a full
 * PeerListFilesReplyMessage back and stores that. requestPeerDir records the caller's blocker in
 * currentBlocker, and that thread shortens its timeout.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.mime.MimeType;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.FileUploadRequestMessage;
import com.ixberen.common.protocol.data.LogoutMessage;
import com.ixberen.common.protocol.data.MimeReplyMessage;
import com.ixberen.common.protocol.data.P2PDTestOnlyResponseMessage;
import com.ixberen.common.protocol.data.P2PFileTransferRequestMessage;
import com.ixberen.common.protocol.data.P2POperationMessage_V2;
import com.ixberen.common.protocol.data.P2POperationMessage_V5;
import com.ixberen.common.protocol.data.P2POperationReplyMessage_V2;
import com.ixberen.common.protocol.data.PeerGetEntryMessage_V2;
import com.ixberen.common.protocol.data.PeerListFilesMessage_V3;
import com.ixberen.common.protocol.data.PeerListFilesReplyMessage;
import com.ixberen.common.protocol.data.PeerListMessage;
import com.ixberen.common.protocol.data.PeerListReplyMessage;
import com.ixberen.common.protocol.data.PeerRequestStateMessage;
import com.ixberen.common.protocol.data.SetPropertyMessage_V4;
import com.ixberen.common.protocol.data.SetPropertyReplyMessage_V4;
import com.ixberen.common.protocol.data.android.C2DMWakeupDeviceMessage_V4;
import com.ixberen.common.protocol.data.android.C2DMWakeupDeviceReplyMessage_V4;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class PeerFileSystemOperations {
	/**
	 * Set by requestPeerDir and read by the listing fetch thread; each call replaces it, so only
	 * the latest requester's blocker gets its timeout shortened.
	 */
	Peer.Blocker currentBlocker;
	Hashtable<String,NetworkConnectivity> networkConnectivityResponses = new Hashtable<String, NetworkConnectivity>();
	/**
	 * Returns true when the message type is handled here and its result stored, and false so the
	 * caller can route other messages elsewhere. The stored value depends on the type: a status,
	 * the reply itself, a Device array, an Integer or a MimeType array. Hashtable rejects null
	 * keys and values, so a reply with a null ID or a null payload throws NullPointerException.
	 */
	boolean postResult(final Message incoming,Hashtable operations,PeerFileSystem peerFileSystem) {
		if (incoming instanceof C2DMWakeupDeviceReplyMessage_V4) {
			C2DMWakeupDeviceReplyMessage_V4 m = (C2DMWakeupDeviceReplyMessage_V4) incoming;
			operations.put(m.getTransactionID(),m.getStatus());
			return true;
		} else if (incoming instanceof SetPropertyReplyMessage_V4) {
			SetPropertyReplyMessage_V4 m = (SetPropertyReplyMessage_V4) incoming;
			operations.put(m.getTransactionID(),m);
			return true;
		} else if (incoming instanceof PeerListReplyMessage) {
			PeerListReplyMessage m = (PeerListReplyMessage) incoming;
			// Converts the raw peer list into Device objects before storing, so a waiter reads a
			// Device array, not the message.
			Device[] nodes = ObjectBuilder.buildPeerList(m.getPeerList());
			Peer.log("Received result for PeerListReplyMessage " + m.getPeerList());
			operations.put(m.getTransactionID(), nodes);
			return true;
		}else if (incoming instanceof PeerListFilesReplyMessage) {
			PeerListFilesReplyMessage m = (PeerListFilesReplyMessage) incoming;
			handlePeerFilesListReply(m,operations);
			return true;
		}   else if (incoming instanceof P2PDTestOnlyResponseMessage) {
			P2PDTestOnlyResponseMessage m = (P2PDTestOnlyResponseMessage) incoming;
			// Stored as an Integer copy of the direct-transfer flag, replacing anything already
			// under this transaction ID.
			operations.put(m.getTransactionID(), new Integer(m.getCanTransferDirectly()));
			return true;
		}else if (incoming instanceof PeerRequestStateMessage) {
			PeerRequestStateMessage m = (PeerRequestStateMessage) incoming;
			// Keyed by transfer UID, which requestPeerUpload sets to its transaction ID. notify
			// wakes a single thread waiting on this PeerFileSystem's monitor.
			operations.put(m.getTransferUID(), m.getState());
			synchronized(peerFileSystem) {
				peerFileSystem.notify();
			}
			return true;
		}  else if (incoming instanceof MimeReplyMessage) {
			MimeReplyMessage m = (MimeReplyMessage) incoming;
			MimeType[] mimes = ObjectBuilder.buildMimes(m.getJsonMimes());
			operations.put(m.getTransactionID(), mimes);
			// listMimes waits on the FileSystem monitor.
			try {
				FileSystem fileSystem = FileSystem.getInstance();
				synchronized(fileSystem) {
					fileSystem.notifyAll();
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
			}
		  return true;
		  }  else if (incoming instanceof P2POperationReplyMessage_V2) {
				Peer.log("PeerFileSystemOperations:incomig: P2POperationReplyMessage joFile ");
				P2POperationReplyMessage_V2 m = (P2POperationReplyMessage_V2) incoming;
				// operation 5 is sent by createDirectory, operation 3 by delete
				if (m.getOperation()==P2POperationMessage_V2.CREATE_OPERATION) {
					// Status 1 stores Integer(1); any other status stores the reply's parameter
					// instead.
					if (m.getStatus() ==1) {
						operations.put(m.getTransactionID(), new Integer(1));
					} else {
						  Peer.log("Peer:incomig: P2POperationMessage saving ");
						operations.put(m.getTransactionID(), m.getParam());
					}
				} else if (m.getOperation()==P2POperationMessage_V5.DELETE_OPERATION) {
					// A reply carrying any other operation code is still reported as handled, but
					// nothing is stored.
					operations.put(m.getTransactionID(), new Byte(m.getStatus()));
				}
				return true;
		}
		return false;
	}

	/**
	 * An ERROR status stores Integer(0) at once. Any other status is finished on a new thread, so
	 * the result may appear in operations after postResult has returned.
	 */
	private void handlePeerFilesListReply(final PeerListFilesReplyMessage m,
			final Hashtable operations) {
		Peer.log("Received result for PeerListFilesReplyMessage "
				+ m.getFileList());
		if (m.getStatus() == PeerListFilesReplyMessage.ERROR) {
			operations.put(m.getTransactionID(), new Integer(0));
		} else {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// For a P2P reply, the blocker's timeout is first set to 1000, then the
					// listing is pulled from the address and port given in the reply.
					if (m.isP2PConnection()) {
						if (currentBlocker!=null) {
							currentBlocker.setTimeout(1000);
						}
						Socket cs = null;
						DataInputStream in = null;
						DataOutputStream out = null;
						try {
							Peer.log("PeerFileSystemOperations:handlePeerFilesListReply -> STARTING CLIENT SOCKET: "
									+ m.getAddress() + ", " + m.getPort());
							cs = new Socket(m.getAddress(), m.getPort());
							// Reads that block longer than 60 seconds raise
							// SocketTimeoutException, which the catch below turns into the failure
							// marker.
							cs.setSoTimeout(PeerFileSystemOperations.CONTENT_LIST_TIMEOUT); 
							in = new DataInputStream(cs.getInputStream());
							out = new DataOutputStream(cs.getOutputStream());
							String tranID = m.getTransactionID();
							// The transaction ID is the only request sent. The other side answers
							// with a complete serialized listing that read() consumes.
							out.writeUTF(tranID);
							out.flush();
							PeerListFilesReplyMessage plfrm = new PeerListFilesReplyMessage();
							plfrm.read(in);
							operations.put(tranID, plfrm);
						} catch (Exception ie) {
							// Any failure (connect, timeout, parse) stores Integer(0), the same
							// marker as an ERROR status, so a waiter can't tell them apart.
							operations.put(m.getTransactionID(), new Integer(0));
							ie.printStackTrace();
						} finally {
							// Streams are closed before the socket, and errors while closing are
							// only printed.
							try {
								if (in != null)
									in.close();
								if (out != null)
									out.close();
								if (cs != null)
									cs.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						// Without P2P the reply already holds the listing and is stored as it is.
						operations.put(m.getTransactionID(), m);						
					}
				}
			});
			t.start();
		}
	}
	
	/**
	 * Fire-and-forget: a null value is sent as an empty string, and the SetPropertyReplyMessage_V4
	 * later lands in operations under the same transaction ID.
	 */
	protected void handleProperty(PeerFileSystem peerFileSystem,int peerID,String key,String value,byte operation,String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();

		SetPropertyMessage_V4 spm = new SetPropertyMessage_V4();
		spm.setKey(key);
		spm.setValue(value!=null?value:"");
		spm.setTransactionID(transactionID);
		spm.setOperation(operation);
		spm.setPeerID(peerID);
		peer.sendMessage(spm);   
	}	
	
	/**
	 * Its C2DMWakeupDeviceReplyMessage_V4 reply is stored by postResult as a status under this
	 * transaction ID.
	 */
	protected void wakeup(PeerFileSystem peerFileSystem,int peerID,String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();

		C2DMWakeupDeviceMessage_V4 wkp = new C2DMWakeupDeviceMessage_V4();
		wkp.setPeerID(peerID);
		wkp.setTransactionID(transactionID);
		peer.sendMessage(wkp);   
	}
	
	
   /**
    * Sends a LogoutMessage for the given peer ID and returns without waiting for any answer.
    */
   public void shutdown(PeerFileSystem peerFileSystem,int peerID,String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();


		LogoutMessage lm = new LogoutMessage();
		lm.setPeerID(peerID);
		lm.setTransactionID(transactionID);
		peer.sendMessage(lm);
	}
	
	/**
	 * Its PeerListReplyMessage reply is stored by postResult as a Device array under this
	 * transaction ID.
	 */
	protected void requestPeerList(PeerFileSystem peerFileSystem,String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		PeerListMessage plr = new PeerListMessage();
		plr.setTransactionID(transactionID);
		peer.sendMessage(plr);
	}
	
	   /**
	    * Sends a remote upload request and waits until the peer file system
	    * is notified of the request state.
	    * @param pfile the local file to upload
	    * @param idirectory the remote destination directory
	    * @throws ConnectionException 
	    */
		protected void requestPeerUpload(PeerFileSystem peerFileSystem,PFile pfile, IFile idirectory,Device remotePeer,String transactionID) throws ConnectionException {
			Peer peer = Peer.getRunningInstance();

			FileUploadRequestMessage furm = new FileUploadRequestMessage();
			// Name, size and modification time come from the local file, and the transfer UID is
			// the transaction ID that postResult keys the state reply by.
			furm.setFileName(pfile.getAbsolutePath());
			furm.setFileSize(pfile.length());
			furm.setLocalLastModified(pfile.lastModified());
			furm.setPeerID(pfile.getDevice().getPeerID());
			furm.setParentID(idirectory.getUID());
			furm.setTransferUID(transactionID);
			
			try {
				// Sent under the lock, so the state reply's notify can't come before the wait.
				synchronized(peerFileSystem) {
					peer.sendMessage(furm);
					// The wait has no timeout. It ends on a notify or an interrupt, and an
					// interrupt is only printed, so the method returns normally either way.
					peerFileSystem.wait();																		
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}  				
		}
	
		
		protected void createDirectory(PeerFileSystem peerFileSystem,PFile parent, String filename,String transactionID) throws ConnectionException {
			Peer peer = Peer.getRunningInstance();

			P2POperationMessage_V2 p2pom = new P2POperationMessage_V2();
			// The remote path is the parent's absolute path plus "/" and the name, e.g. "/docs"
			// and "new" give "/docs/new".
			p2pom.setStringParam(parent.getAbsolutePath()+  "/" + filename );
			p2pom.setPeerDestUID(parent.getDevice().getPeerID());
			p2pom.setPeerRequestUID(Peer.getRunningInstance().getSettings().getPeerUID());
			p2pom.setOperation(P2POperationMessage_V2.CREATE_OPERATION);
			p2pom.setTransactionID(transactionID);
			Peer.log("Sending message: "+p2pom);
			// Returns without waiting; the result arrives as a CREATE_OPERATION reply and is
			// stored by postResult.
			peer.sendMessage(p2pom);
		} 
		
		protected void delete(PeerFileSystem peerFileSystem,PFile file,String transactionID) throws ConnectionException {
			Peer peer = Peer.getRunningInstance();

			P2POperationMessage_V5 p2pom = new P2POperationMessage_V5();
			p2pom.setStringParam(file.getAbsolutePath());
			p2pom.setPeerDestUID(file.getDevice().getPeerID());
			p2pom.setPeerRequestUID(Peer.getRunningInstance().getSettings().getPeerUID());
			p2pom.setOperation(P2POperationMessage_V5.DELETE_OPERATION);
			p2pom.setTransactionID(transactionID);
			Peer.log("Sending message: "+p2pom);
			// Returns without waiting; postResult stores the reply's status as a Byte.
			peer.sendMessage(p2pom);
		}
		
		public void requestPeerEntry(PeerFileSystem peerFileSystem,String path, Device peerNode,String transactionID) throws ConnectionException {
			Peer peer = Peer.getRunningInstance();

			PeerGetEntryMessage_V2 plfm = new PeerGetEntryMessage_V2();
			plfm.setDestinationPeerID(peerNode.getPeerID());
			plfm.setRequestingPeerID(Peer.settings.getPeerUID());
			plfm.setTransactionID(transactionID);
			// A null path asks for the root: isRoot is set and the path is sent as an empty
			// string.
			if (path == null) {
				plfm.setIsRoot(true);
				plfm.setPath("");
			} else {
				plfm.setIsRoot(false);
				plfm.setPath(path);
			}
			peer.sendMessage(plfm);
		}
		/**
		 * Requests a directory listing from a remote peer.
		 * @param requestingBlocker the blocker waiting for the listing
		 * @param peerFileSystem
		 * @param path the directory path, or null for the root
		 * @param peerID the destination peer
		 * @param cType 
		 * @param transactionID 
		 * @throws ConnectionException 
		 */
	protected void requestPeerDir(Peer.Blocker requestingBlocker,PeerFileSystem peerFileSystem,String path, int peerID,NetworkConnectivity.P2PConnectionType cType,String transactionID,int start,int amount,int thumbKind) throws ConnectionException {
		Peer.log("requestPeerDir with blocker redefinition");
		// Stored before sending so the listing fetch thread can find this blocker when the P2P
		// reply arrives.
		currentBlocker = requestingBlocker;
		Peer peer = Peer.getRunningInstance();
		PeerListFilesMessage_V3 plfm = new PeerListFilesMessage_V3();
		plfm.setDestinationPeerID(peerID);
		plfm.setRequestingPeerID(Peer.settings.getPeerUID());
		plfm.setTransactionID(transactionID);		
		plfm.setStart(start);
		plfm.setAmount(amount);
		plfm.setThumbKind(thumbKind);
		// Direct transfer is attempted (1) only for the DIRECT type, and any other type sends 0. A
		// null cType throws NullPointerException.
		plfm.setAttemptDirect(cType.equals(NetworkConnectivity.P2PConnectionType.DIRECT)?1:0);
		if (path == null) {
			plfm.setIsRoot(true);
			plfm.setPath("");
		} else {
			plfm.setIsRoot(false);
			plfm.setPath(path);
		}
		peer.sendMessage(plfm);
	}
	
	/**
	 * Sends a test-only transfer request with placeholder paths "none", no forced proxy and the
	 * direct-transfer test flag set, then blocks the caller.
	 */
	public void canReach(NetworkConnectivity nc,Integer thisPeerUID,Integer otherPeerUID,String transactionID) throws ConnectionException {
		Peer.log("CAN REACH V1");
		Peer peer = Peer.getRunningInstance();
		P2PFileTransferRequestMessage pftm = new P2PFileTransferRequestMessage();
		pftm.setDestinationPeerID(otherPeerUID);
		pftm.setRequestingPeerID(thisPeerUID);
		pftm.setPath("none");
		pftm.setSavePath("none");
		pftm.setTransferUID(transactionID);
		pftm.setForceProxy(0);
		pftm.setTestDirectTransfer(1);
		peer.sendMessage(pftm);
		// Registers nc under the transaction ID so the reply handling can find the object this
		// thread waits on.
		peer.operations.put(transactionID, nc);
		try {
			synchronized(nc) {
				// Waits at most 18000 ms (18 s). The method returns the same way after a notify, a
				// timeout or an interrupt, so callers must read nc to learn the outcome.
				nc.wait(18000L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}  				
	}	
	
	/**
	 * 60 * 1000 = 60000 ms, used as the socket read timeout when fetching a P2P listing.
	 */
	public static final int  CONTENT_LIST_TIMEOUT = 60 * 1000;// 1 min
}
