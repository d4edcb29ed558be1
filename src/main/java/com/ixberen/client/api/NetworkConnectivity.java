/*
 * Asks the network whether another peer can be reached directly. The caller blocks until the
 * answer arrives, a matching network update comes in, or a cancel releases the shared blocker. The
 * query result is read from the running Peer's operations table under the generated transaction id
 * and mapped to a connection type.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.NetworkUpdateListener;

public class NetworkConnectivity implements NetworkUpdateListener {

	public enum P2PConnectionType {
		DIRECT, PROXY, UNKNOW

	}

	private Peer.Blocker blocker;

	private int otherPeerID;
	private boolean isCancelled = false;

	NetworkConnectivity() {

	}

	/**
	 * Needs getP2PConnectionType to have created the blocker; the cancelled flag then makes that
	 * call return UNKNOW.
	 */
	public void cancel() {
		this.isCancelled = true;
		this.blocker.release();
	}

	protected P2PConnectionType getP2PConnectionType(int otherPeerID,
			int otherPeerMajorProtocol) throws ConnectionException {

		isCancelled = false;
		this.otherPeerID = otherPeerID;

		Peer.addListener(this);

		String transactionID = TransactionUIDGenerator.generateGUID(this);
		int peerUID = Peer.getRunningInstance().getSettings().getPeerUID();
		blocker = Peer.getRunningInstance().newBlocker();

		Peer.log("CAN REACH " + otherPeerMajorProtocol);

		// Only peers at protocol 2 or above get the reach request.
		if (otherPeerMajorProtocol >= 2) {
			Peer.getRunningInstance().canReach_V2(this, peerUID, otherPeerID,
					transactionID);
		}
		blocker.waitForTransactionResponse(transactionID);

		Object result = Peer.getRunningInstance().operations.get(transactionID);

		Peer.removeListener(this);
		// a result of 1 means the peer is directly reachable
		return isCancelled ? P2PConnectionType.UNKNOW
				: (result == null || !(result instanceof Integer)) ? P2PConnectionType.UNKNOW
						: (((Integer) result).intValue() == 1) ? P2PConnectionType.DIRECT
								: P2PConnectionType.PROXY;

	}

	@Override
	public void handleNetworkUpdate(NetworkUpdateEvent ce) {

		if (ce.getNetworkStatus() == 10) {
			if (ce.getPeerUID() == otherPeerID) {
				blocker.release();
			}
		}

	}

}
