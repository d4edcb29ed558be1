/*
 * Connects a peer to one explicit server address, then creates an entry named Work under the My
 * Documents namespace. Each checked exception from the client API is printed.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;

public class ConnectionTest {
	
	public static void main(String[] args) {
		try {
			// The single Address gives host and port 38000, with false as its third argument;
			// connect() is called before any namespace call.
			Peer peer = PeerFactory.getPeer("username", "password", new Address[]{new Address("server.example", 38000, false)});
			peer.connect();
			
			Namespace namespace = new Namespace("My Documents");
			namespace.createNewFile("Work");
			
		} catch (IFileException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (PeerException e) {
			e.printStackTrace();
		}
	}
}
