/*
 * Gets a peer for a username with a null password and a null address list, then connects it. Any
 * connection or peer exception is printed.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;

public class TEST_GetAndCreatePeer {

	public static void main(String[] args) {
		try {
			Peer peer = PeerFactory.getPeer("jdoe5", null, null);
			peer.connect();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (PeerException e) {
			e.printStackTrace();
		}
		
	}
}
