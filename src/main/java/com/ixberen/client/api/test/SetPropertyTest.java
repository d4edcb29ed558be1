/*
 * Connects a peer to the host from ixberen.server.host and reads the key.test property of this
 * device. The value is printed to standard output, and connection and peer exceptions are printed.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;

public class SetPropertyTest {
	
	static long start;
	public static void main(String[] args) {
		try {
			Peer peer = PeerFactory.getPeer("teste_32", "<password>", new Address[]{new Address(System.getProperty("ixberen.server.host", "192.168.0.23"), 38000, false)});
			peer.connect();
			
			// The value is printed as returned; string concatenation turns a null into the text
			// null.
			String value = Device.thisDevice().getProperty("key.test");
			System.out.println("VALUE --->> "+value);
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (PeerException e) {
			e.printStackTrace();
		}
	}
}
