/*
 * Asks PeerFactory for a peer with a username and null password and address list, printing any
 * PeerException; no connection is made.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;

public class PeerFactory_test {

	public static void main(String[] args) {
		try {
			PeerFactory.getPeer("jdoe", null, null);
		} catch (PeerException e) {
			e.printStackTrace();
		}
	}
}
