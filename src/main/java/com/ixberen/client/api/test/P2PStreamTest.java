/*
 * Connects a peer and walks every device on the network, logging for each online one whether its
 * P2P connection type is direct. It then lists that device's roots and their direct children. For
 * a child whose absolute path equals one fixed path, it creates a stream URL through a new
 * FileTransferSet and logs it. A failed URL creation is printed and the walk goes on.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.Logger;
import com.ixberen.client.api.NetworkConnectivity;
import com.ixberen.client.api.NetworkMode;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.TransferenceException;

import java.net.URL;

public class P2PStreamTest {
	
	public static void main(String[] args) {
		try {
			Peer peer = PeerFactory.getPeer("teste_32", "<password>", new Address[]{new Address("localhost", 38000, true)});
			peer.connect();
			
			// The Logger is installed after connect(), so messages from getPeer and connect go to
			// whatever logger was set before.
			Peer.setLogger(new Logger());
			
			Device[] peers = Device.getNetwork();
			for (int x = 0; x < peers.length; x++) {
				// Offline devices are skipped before any listing.
				if(!peers[x].isOnline()) continue;
				// Any connection type other than DIRECT is reported as not reachable.
				if(NetworkMode.getP2PConnectionType(peers[x]).equals(NetworkConnectivity.P2PConnectionType.DIRECT)){
					Peer.log(peers[x].getName()+" is reachble!");
				}else{
					Peer.log(peers[x].getName()+" not reachble!");
				}
				
				String path = "/sdcard/Angra.mp3";
				
				PFile[] files = peers[x].listRoots();
				for (int i = 0; i < files.length; i++) {
					Peer.log(files[i].getAbsolutePath());
					PFile[] subs = files[i].list();
					for (int j = 0; j < subs.length; j++) {
						PFile pfilec = subs[j];
						// Matching is exact string equality on the absolute path, checked only one
						// level below each root; a file deeper in the tree is never matched.
						if(subs[j].getAbsolutePath().equals(path)){
							
							FileTransferSet transferSet = peer.createFileTransferSet();
							try {
								// This call has its own try, so one failed URL creation does not
								// stop the scan of other devices.
								URL url = transferSet.createStreamURL(pfilec);
								Peer.log(url);
							} catch (TransferenceException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}
			
			
		} catch (PeerException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}
}
