package com.ixberen.client.api;

import com.ixberen.common.protocol.data.PeerListFilesReplyMessage;
import com.ixberen.common.protocol.data.PeerRequestStateMessage;
import com.ixberen.common.protocol.data.SetPropertyReplyMessage_V4;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PeerFileSystem implements methods do comunicate with Peers.
 * PeerFileSystem could control the communication between other peers or make we comunicate with another PeerFileSystem.<br>
 */
public class PeerFileSystem {

	/**
	 * Peer that owns this PeerFileSystem
	 */
	private static Peer peer;

	/**
	 * Manager of PeerFileSystem operations
	 */
	PeerFileSystemOperations peerFsOp = new PeerFileSystemOperations();

	/**
	 * Refreshes the static peer from the running instance; instance methods use that field, so
	 * this must run after the running peer changes.
	 */
	static PeerFileSystem getInstance() throws ConnectionException {
		peer = Peer.getRunningInstance();
		return peer.peerFileSystem;
	}

	/**
	 * @param peerID
	 * @throws ConnectionException
	 */
	void shutdown(int peerID) throws ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peerFsOp.shutdown(this, peerID, transactionID);
	}

	/**
	 * @param peerID
	 * @throws ConnectionException
	 * @throws WakeUpException
	 */
	void wakeup(int peerID) throws ConnectionException, WakeUpException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peerFsOp.wakeup(this, peerID, transactionID);
		// Every request follows the same order: send with a fresh transaction ID, block until that
		// ID is answered, then remove the result so peer.operations does not keep it.
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		Object result = peer.operations.remove(transactionID);

		// Wakeup succeeds only with a Byte result other than 1; a Byte 1, a missing result or any
		// other type throws WakeUpException.
		if (result instanceof Byte) {
			if (((Byte) result).byteValue() == 1) {
				throw new WakeUpException();
			}
		} else {
			throw new WakeUpException();
		}

	}

	/**
	 * @param peerID
	 * @param property
	 * @param value
	 * @throws ConnectionException
	 * @throws PropertyException
	 */
	void setProperty(int peerID, String property, String value) throws ConnectionException, PropertyException {
		handleProperty(peerID, property, value, (byte) 1);
	}

	/**
	 * Get a property from a remote peer.
	 * 
	 * @param peerID
	 * @param property
	 * @return
	 * @throws ConnectionException
	 * @throws PropertyException
	 */
	String getProperty(int peerID, String property) throws ConnectionException, PropertyException {
		// Kind 3 reads the property; setProperty uses kind 1.
		return handleProperty(peerID, property, null, (byte) 3);
	}

	/**
	 * Handle a generic datachannel-based property.
	 * 
	 * @param peerID
	 * @param property
	 * @param value
	 * @param kind
	 *            3 to get the property, 1 to set it
	 * @return String value if operation is get, null if it is Set.
	 * @throws ConnectionException
	 * @throws PropertyException
	 */
	private String handleProperty(int peerID, String property, String value, byte kind) throws ConnectionException, PropertyException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peerFsOp.handleProperty(this, peerID, property, value, kind, transactionID);
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		Object result = peer.operations.remove(transactionID);

		// A missing result, a reply of another type, or status 1 all raise PropertyException.
		if (result == null) {
			throw new PropertyException();
		}

		if (!(result instanceof SetPropertyReplyMessage_V4)) {
			throw new PropertyException();
		}

		SetPropertyReplyMessage_V4 m = (SetPropertyReplyMessage_V4) result;
		if (m.getStatus() == 1) {
			throw new PropertyException();
		}
		// A set returns null even on success; only a get returns the value.
		return (kind == 3) ? m.getValue() : null;
	}

	/**
	 * Returns the list of peers, waiting for the reply.<br>
	 * 
	 * @return list of Devices
	 * @throws ConnectionException
	 */
	Device[] getPeers() throws ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peerFsOp.requestPeerList(this, transactionID);
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		Object result = peer.operations.remove(transactionID);
		// The result is cast as is, so a missing reply returns null rather than an empty array.
		return (Device[]) result;
	}

	/**
	 * Creates a folder inside a remote peer.
	 * 
	 * @param parent
	 * @param fileName
	 * @return
	 * @throws IFileException
	 * @throws ConnectionException
	 */
	PFile createFile(PFile parent, String fileName) throws IFileException, ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peerFsOp.createDirectory(this, parent, fileName, transactionID);
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		Object result = peer.operations.remove(transactionID);
		Peer.log("PeerFileSystem:createFile: Result " + result);
		if (result == null) {
			throw new IFileException("Error creating folder");
		} else {
			// An Integer result signals failure; success is a JSON string describing the new
			// folder.
			if (result instanceof Integer) {
				throw new IFileException("Error creating folder");
			}
			try {
				return ObjectBuilder.decodePFile(new JSONObject((String) result), parent.getDevice());
			} catch (JSONException e) {
				throw new IFileException("Error creating folder");
			}
		}
	}

	/**
	 * Delete this PFile, besides it was a file or a folder. If the remote
	 * deletion fails with a ConnectionException, an IFileException is thrown.
	 * 
	 * @throws ConnectionException
	 */
	void delete(PFile file) throws IFileException, ConnectionException {
		// Root entries can never be deleted.
		if (file.isRoot) {
			throw new IFileException("Permission denied. ");
		}
		Peer.log("Deleting a remote file");
		boolean deleted = false;
		try {
			deleteRemote(file);
			deleted = true;
		} catch (ConnectionException e) {
			deleted = false;
		}

		if (!deleted) {
			throw new IFileException("Error deleting object");
		}
	}

	/**
	 * Request a remote deletion through the dispatcher.
	 * 
	 * @throws ConnectionException
	 *             when the request cannot be sent
	 */
	void deleteRemote(PFile file) throws IFileException, ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peerFsOp.delete(this, file, transactionID);
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		Object result = peer.operations.remove(transactionID);
		Peer.log("PeerFileSystem:createFile: Result " + result);
		boolean error = false;
		if (result == null) {
			error = true;
		} else {
			Byte value = (Byte) result;
			if (value.byteValue() == 1) {
				error = true;
			}
		}
		if (error) {
			throw new IFileException("Error deleting object");
		}

	}

	/**
	 * 400 when the connection type is DIRECT or not yet known, 1000 for any other cached type.
	 */
	private int getListTimeout(Device remotePeer) {
		if (remotePeer != null && remotePeer.cachedConnTypeStatus != null) {
			if (remotePeer.cachedConnTypeStatus.equals(NetworkConnectivity.P2PConnectionType.DIRECT)) {
				return 400;
			} else {
				return 1000;
			}
		} else {
			return 400;
		}
	}

	/**
	 * Lists the roots of a remote peer.
	 * 
	 * @param remotePeer
	 * @return
	 * @throws ConnectionException
	 */
	protected PFile[] listRoots(Device remotePeer) throws ConnectionException {
		Peer.getRunningInstance().serverWriter.ping();
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		Peer.Blocker blocker = Peer.getRunningInstance().newBlocker();

		NetworkConnectivity.P2PConnectionType cType;
		// A device with no cached connection type is requested as UNKNOW.
		if (remotePeer.cachedConnTypeStatus == null) {
			cType = NetworkConnectivity.P2PConnectionType.UNKNOW;
		} else {
			cType = remotePeer.cachedConnTypeStatus;
		}

		remotePeer.registerBlocker(blocker);
		// A null path with start and amount -1 and thumb kind 11 asks for the roots.
		peerFsOp.requestPeerDir(blocker, this, null,
				remotePeer.getPeerID(),
				cType, transactionID, -1, -1,
				11);
		blocker.waitForTransactionResponse(transactionID, getListTimeout(remotePeer));
		Object result = Peer.getRunningInstance().operations.remove(transactionID);
		PFile[] nodes;
		// No result and an Integer result both give an empty array, so a failed listing looks like
		// an empty one.
		if (result == null) {
			nodes = new PFile[0];
		} else if (result instanceof Integer) {
			nodes = new PFile[0];
		} else {
			nodes = buildListFromMessage((PeerListFilesReplyMessage) result, remotePeer);
		}
		return nodes;
	}

	private PFile[] buildListFromMessage(PeerListFilesReplyMessage m, Device remotePeer) {
		PFile[] nodes = ObjectBuilder.buildPFiles(m.getFileList(), remotePeer);
		// Extra data is matched to nodes by position, so the reply must hold at least one entry
		// per node; the vector is cleared after use.
		if (nodes.length > 0) {
			Vector<byte[]> extraData = m.getExtraData();
			int p = 0;
			for (PFile node : nodes) {
				node.setExtraData(extraData.get(p));
				p++;
			}
			extraData.clear();
			return nodes;
		} else {
			return nodes;
		}
	}

	/**
	 * List files for the given path of a remote peer.
	 * 
	 * @return
	 * @throws ConnectionException
	 */
	public PFile[] list(Device remotePeer, String path, int thumbKind) throws ConnectionException {
		// Uses -1 for start and amount, the same values listRoots sends.
		return list(remotePeer, path, -1, -1, thumbKind);
	}

	public PFile[] list(Device remotePeer, String path, int start,
			int amount, int thumbKind) throws ConnectionException {

		String transactionID = TransactionUIDGenerator.generateGUID(this);
		Peer.Blocker blocker = peer.newBlocker();

		NetworkConnectivity.P2PConnectionType cType;
		if (remotePeer.cachedConnTypeStatus == null) {
			cType = NetworkConnectivity.P2PConnectionType.UNKNOW;
		} else {
			cType = remotePeer.cachedConnTypeStatus;
		}

		remotePeer.registerBlocker(blocker);
		peerFsOp.requestPeerDir(blocker, this, path,
				remotePeer.getPeerID(),
				cType, transactionID, start, amount,
				thumbKind);
		blocker.waitForTransactionResponse(transactionID, getListTimeout(remotePeer));
		Object result = peer.operations.remove(transactionID);
		if (result == null) {
			return new PFile[0];
		} else if (result instanceof Integer) {
			return new PFile[0];
		} else {
			return buildListFromMessage((PeerListFilesReplyMessage) result, remotePeer);
		}
	}

	public PFile getEntry(Device remotePeer, String path) throws ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		Peer.Blocker blocker = peer.newBlocker();
		peerFsOp.requestPeerEntry(this, path, remotePeer, transactionID);
		blocker.waitForTransactionResponse(transactionID);
		Object result = peer.operations.remove(transactionID);

		PFile node = null;
		if (!(result instanceof String)) {
			return null;
		}
		try {
			// The result must be a JSON string; a parse error is printed and null is returned.
			node = ObjectBuilder.decodePFile(new JSONObject((String) result), remotePeer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return node;
	}

	public void transfer(PFile pfile, IFile idirectory, Device remotePeer) throws ConnectionException, TransferenceException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peerFsOp.requestPeerUpload(this, pfile, idirectory, remotePeer, transactionID);
		Peer.Blocker blocker = peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		// The result must be an Integer; a missing result or PeerRequestStateMessage.ERROR raises
		// TransferenceException, any other value counts as success.
		Integer result = (Integer) peer.operations.remove(transactionID);
		if (result == null || result.intValue() == PeerRequestStateMessage.ERROR) {
			throw new TransferenceException("Error transfering");
		}
	}

}
