/*
 * Connects a peer, creates an entry named up_ plus the current milliseconds under My Documents,
 * and starts uploading one local file into it. A FileTransferSet listener logs when the set
 * reports completion. The host comes from the ixberen.server.host system property, with a built-in
 * default, and each checked exception is printed.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.TransferSetBase;
import com.ixberen.client.api.TransferenceException;

import java.io.File;

public class UpTest {
	
	/**
	 * start holds the millisecond time taken right before uploadFile is called.
	 */
	static long start;
	public static void main(String[] args) {
		try {
			// The host defaults unless -Dixberen.server.host is given; the port is fixed at 38000
			// and the third Address argument is false.
			Peer peer = PeerFactory.getPeer("teste_32", "<password>", new Address[]{new Address(System.getProperty("ixberen.server.host", "192.168.0.19"), 38000, false)});
			peer.connect();
			
			Namespace n = new Namespace("My Documents");
			IFile f =n.createNewFile("up_"+System.currentTimeMillis());
			File file = new File("/home/jdoe/disco-d/mp3/ACDC", "01 ACDC - Hells Bells.mp3");
			Peer.log("Transfering:  "+file.getName());
			FileTransferSet ft = Peer.getRunningInstance().createFileTransferSet();
			// The listener is attached before the upload begins, so the set already holds it when
			// the transfer starts.
			ft.setOnTransferFinishListener(new TransferSetBase.OnTransferFinishListener(){
				@Override
				public void onFinish(TransferSetBase transferSet) {
					Peer.log("Concluido. ");
				}
			});
			start = System.currentTimeMillis();
			// main returns after starting the upload; the only sign of completion is the
			// listener's log line.
			ft.uploadFile(f, file, true);
			
			
		} catch (IFileException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (TransferenceException e) {
			e.printStackTrace();
		} catch (PeerException e) {
			e.printStackTrace();
		}
	}
}
