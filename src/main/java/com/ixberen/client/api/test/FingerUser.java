/*
 * Test harness for the client API. test() connects a peer, resolves one remote file and shares it
 * with a person chosen by email from the workgroup list. run() uploads the files in the static
 * files list, each into a new folder under the static dest namespace. The three listener methods
 * log event types. The static fields are shared by every instance and by the upload loop.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.Person;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareException;
import com.ixberen.client.api.ShareManager;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.client.api.Workgroup;
import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.client.api.eventx.ConnectionListener;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.client.api.eventx.GDataEvent;
import com.ixberen.client.api.eventx.GDataListener;

import java.io.File;
import java.util.Vector;

public class FingerUser implements GDataListener, ConnectionListener, FileTransferListener, Runnable {
	
	private static Namespace dest;
	private static Vector<File> files;
	static int fingers = 30;
	/**
	 * repeat sets how many passes run() makes over files, 55 here.
	 */
	static int repeat = 55;
	
	public static void main(String[] args) {
		test();
	}
	
	public static void test(){
		String username = "teste30";
		String password = "<password>";
		
		Peer peer;
		try {
			peer = PeerFactory.getPeer(username, password, null);
			peer.connect();
			
			IFile file = new IFile("/My Images/up/new/a/1.zip");
			Peer.log("Ok "+file.getUID());
			
			Workgroup[] ws = ShareManager.getPersons();
			for (Workgroup w : ws) {
				Peer.log(w.getName());
				// The candidate is always the first person of the first workgroup, whatever w is.
				// With three workgroups, the same check runs three times and the same share can
				// run three times.
				Person someone = ws[0].getPersons()[0];
				if(someone.getEmail().equals("user@mail.example")){
					Peer.log("Sharing with: "+someone.getName());
					// Shares file with that one person under the label "API Testings". Every
					// returned ShareData is then logged with its person's name, share id and line
					// id.
					ShareData[] ds = ShareManager.share(new Person[]{someone}, file, "API Testings", 1);
					for (ShareData d : ds) {
						Peer.log(d.getPerson().getName()+" "+d.getShareID() + ", " +d.getShareLineID());
					}
				}
			}
			
			Peer.log("Done.");
		} catch (IFileException e) {
			e.printStackTrace();
		} catch (ShareException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (PeerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * upFolder holds the folder most recently created by run() and is replaced on every inner
	 * iteration.
	 */
	IFile upFolder = null;
	int repeatedAmount = 0;
	@Override
	public void run() {
		// idx counts uploads across all passes, and run() returns once it reaches files.size().
		// With 4 files, the first pass uploads all four. The second pass creates one more folder
		// and then returns on its first iteration.
		int idx = 0;
		
		try {
			for (int x = 0; x < repeat; x++) {
				for (File f : files) {
					// Each upload gets its own folder named up_ followed by the current time in
					// milliseconds. The folder is created before the idx check.
					upFolder = dest.createNewFile("up_"+System.currentTimeMillis());
					if(idx>=files.size()) {
						return;
					}
					Peer.log("Transfering:  "+f.getName());
					// A new FileTransferSet is taken from the running Peer instance for every
					// file.
					FileTransferSet ft = Peer.getRunningInstance().createFileTransferSet();
					ft.uploadFile(upFolder, f, true);
					idx++;
				}
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (TransferenceException e) {
			e.printStackTrace();
		} catch (IFileException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void handleGDataEvent(GDataEvent ce) {
		// Only FINISHED, STARTED and ERROR are logged; any other GDataEvent type is ignored.
		if(ce.getEventType() == GDataEvent.FINISHED){
			Peer.log("FINISHED");
		}
		else if(ce.getEventType() == GDataEvent.STARTED){
			Peer.log("STARTED");
		}else 
		if(ce.getEventType() == GDataEvent.ERROR){
			Peer.log("ERROR");
		}
	}

	@Override
	public void handleConnection(ConnectionEvent ce) {
		// Only CONNECTED is logged; other connection events pass without output.
		if(ce.getEventType() == ConnectionEvent.CONNECTED){
			Peer.log("CONNECTED!");
		}
	}

	@Override
	public void handleFileTransfer(FileTransferEvent fte) {
		fte.getEventType();
		
	}
	
}
