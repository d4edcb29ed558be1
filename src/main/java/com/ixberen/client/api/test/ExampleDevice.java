/*
 * Command-line program that gets a Peer for the given login, creating the device's settings when
 * none exist, then connects, grants a folder to the account's other devices, prints the devices it
 * knows and registers two listeners. main itself returns after registering them; the disconnect
 * listener is what ends the process, through System.exit(0).
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.FileSystemView;
import com.ixberen.client.api.NetworkUpdateEvent;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.SettingsManager;
import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.client.api.eventx.ConnectionListener;
import com.ixberen.client.api.eventx.NetworkUpdateListener;

import java.io.File;

/**
 * A device of an account, for trying the library with a second device: creates its settings on first use, connects,
 * lets the account's other devices read one folder, prints the devices it sees and stays online until the server
 * disconnects it.
 * Arguments: settings home, login, password, device name, server host, server port, folder to let others read.
 */
public class ExampleDevice {

	public static void main(String[] args) {
		// All seven arguments are required; with fewer, only the usage line is printed.
		if (args.length < 7) {
			System.out.println("ExampleDevice <settings home> <login> <password> <device name> <server host> <server port> <folder>");
			return;
		}
		SettingsManager.setSoftwareHome(args[0]);
		// mkdirs also creates missing parent folders and does nothing when the folder already
		// exists.
		new File(args[0]).mkdirs();
		// Integer.parseInt throws NumberFormatException on a non-numeric port, which nothing here
		// catches; SSL is always off for this address.
		Address[] server = new Address[]{new Address(args[4], Integer.parseInt(args[5]), false)};
		try {
			Peer peer;
			try {
				peer = PeerFactory.getPeer(args[1], args[2], server);
			} catch (PeerException e) {
				// 7: no settings for this login in the settings home yet
				if (e.getStatus() != 7) throw e;
				// Downloads go to a downloads folder inside the settings home, so home /tmp/dev2
				// gives /tmp/dev2/downloads.
				peer = PeerFactory.createPeer(args[3], new File(args[0], "downloads").getPath(), args[1], args[2], server, true, "en_US");
			}
			// Granting, printing and listeners all come after connect, so a ConnectionException
			// here skips all of them and only prints the stack trace.
			peer.connect();
			// A relative folder argument is resolved against the working directory, so the grant
			// and the printed path name the same absolute folder.
			File folder = new File(args[6]).getAbsoluteFile();
			FileSystemView.Permissions.getInstance().addTransient(folder, FileSystemView.Permissions.A);
			System.out.println(peer.getSettings().getDeviceName() + " is online as peer " + peer.getSettings().getPeerUID() + ", others may read " + folder);
			for (Device d : Device.getNetwork()) {
				System.out.println("  " + d.getName() + " (peer " + d.getPeerID() + ") " + (d.isOnline() ? "online" : "offline"));
			}
			Peer.addListener(new NetworkUpdateListener() {
				public void handleNetworkUpdate(NetworkUpdateEvent event) {
					// A network status of 10 is printed as going offline; every other value is
					// printed as coming online.
					System.out.println("  peer " + event.getPeerUID() + (event.getNetworkStatus() == 10 ? " went offline" : " came online"));
				}
			});
			Peer.addListener(new ConnectionListener() {
				public void handleConnection(ConnectionEvent event) {
					// Only DISCONNECTED is acted on; other connection events are ignored.
					if (event.getEventType() == ConnectionEvent.DISCONNECTED) {
						System.out.println("disconnected by the server");
						// exit(0) stops the whole JVM, not only this listener's thread.
						System.exit(0);
					}
				}
			});
		} catch (PeerException e) {
			// Failures are printed and main returns without calling System.exit.
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}
}
