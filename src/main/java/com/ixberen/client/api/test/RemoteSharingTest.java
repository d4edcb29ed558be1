/*
 * Connects a peer, creates a timestamp-named entry under My Documents and starts uploading one
 * local file into it through a FileTransferSet. It logs a message when the set reports that it has
 * finished. The server host comes from the ixberen.server.host system property, with a built-in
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

public class RemoteSharingTest {
	
	/**
	 * start holds the millisecond time taken just before the upload begins.
	 */
	static long start;
	public static void main(String[] args) {
		
		try {
			// Setting -Dixberen.server.host replaces the default host; the port stays 38000 and
			// the third Address argument is false.
			Peer peer = PeerFactory.getPeer("teste_32", "<password>", new Address[]{new Address(System.getProperty("ixberen.server.host", "192.168.0.19"), 38000, false)});
			peer.connect();
			
			Namespace n = new Namespace("My Documents");
			IFile f =n.createNewFile("up_"+System.currentTimeMillis());
			File file = new File("/home/jdoe/disco-d/mp3/ACDC", "01 ACDC - Hells Bells.mp3");
			Peer.log("Transfering:  "+file.getName());
			FileTransferSet ft = Peer.getRunningInstance().createFileTransferSet();
			// The finish listener is registered before uploadFile is called, so the set already
			// holds it when the upload starts.
			ft.setOnTransferFinishListener(new TransferSetBase.OnTransferFinishListener(){
				@Override
				public void onFinish(TransferSetBase transferSet) {
					Peer.log("Concluido. ");
				}
			});
			// start is set after all setup, so any timing from it covers only the upload.
			start = System.currentTimeMillis();
			// Uploads into the IFile created above; main returns after this call, and completion
			// is reported only through the listener.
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
