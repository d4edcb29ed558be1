/*
 * Connects a peer and creates a Relation over one remote file, named after the current time in
 * milliseconds. It logs the relation's name, deletes it and disconnects. Each checked exception
 * from these calls is printed.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.Logger;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.Relation;
import com.ixberen.client.api.RelationException;

public class TRFTest {
	
	public static void main(String[] args) {
		try {
			
			Peer.setLogger(new Logger());
			Peer peer = PeerFactory.getPeer("jdoe", "<password>", new Address[]{new Address("www.example", 38000, true)});
			peer.connect();
			
			IFile t = new IFile("/My Music/teste/ACDC.mp3");
			// The name is the millisecond timestamp turned into a string, so each run uses a new
			// name.
			Relation r = Relation.create(System.currentTimeMillis()+"", t);
			Peer.log(r.getName()+"created! ");
			// The relation is deleted before disconnect(), in the same session that created it.
			r.delete();
			
			peer.disconnect();
			
		} catch (PeerException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (IFileException e) {
			e.printStackTrace();
		} catch (RelationException e) {
			e.printStackTrace();
		}
	}

}
