/*
 * Connects a peer to the host from the ixberen.server.host property and runs a search with the
 * pattern *ac*. It logs each result's name, then disconnects. Peer and connection exceptions are
 * printed.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Logger;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.Search;

public class SearchTest {

	public static void main(String[] args) {
		try {
			// The Logger is set before getPeer, so messages from getPeer and connect also go
			// through it.
			Peer.setLogger(new Logger());
			Peer peer = PeerFactory.getPeer("teste31", "<password>", new Address[]{new Address(System.getProperty("ixberen.server.host", "192.168.0.19"), 38000, true)});
			peer.connect();
			
			IFile[] results = Search.search("*ac*");
			for (IFile f : results) {
				Peer.log(f.getName());
			}
			
			// disconnect() runs only when the search and the logging finish without an exception.
			peer.disconnect();
		} catch (PeerException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}
}
