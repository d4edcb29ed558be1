/*
 * Finds the master server address by asking a redirection server for it. The single shared
 * instance remembers which redirection address it reached last, and getWorkingRedirAddress exposes
 * it. requestMasterServerAddress first calls connectToRedirectionServer to get a socket. It then
 * sends one request message, reads one reply, and closes the connection before interpreting the
 * reply.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageBuilder;
import com.ixberen.common.protocol.data.RedirectionServerMessage;
import com.ixberen.common.protocol.data.RedirectionServerReplyMessage;
import com.ixberen.common.protocol.data.ServerStateMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Resolves the master server address through the redirection servers.
 */
public class ServerResolver {
	private static ServerResolver instance;

	/**
	 * Set to each address as it is tried and left at the one that connected. Reset to null when
	 * every address fails.
	 */
	private Address currentAddress;

	static ServerResolver getInstance() {
		if (instance == null) instance = new ServerResolver();
		return instance;
	}

	/**
	 * Tries to connect to any server on list.
	 * 
	 * @param addresses
	 *            Array of RedirectionAddress
	 * @return the socket of the first available server
	 */
	private Socket connectToRedirectionServer(Address[] addresses) throws ConnectionException {
		ConnectionException occurence = null;
		// Tries addresses in array order and returns the first socket that opens; with [A, B]
		// where A fails, B's socket is returned and B is saved.
		for (int i = 0; i < addresses.length; i++) {
			try {
				this.currentAddress = addresses[i];
				Peer.log("Connecting to " + addresses[i].getHost() + "," + addresses[i].getPort());
				Socket socket = Peer.createSocket(addresses[i].getHost(), addresses[i].getPort(), false, false);
				// A failure to save the address is only logged, because the socket is already
				// open.
				try {
					SettingsManager.saveServerAddress(addresses[i]);
				} catch (IOException e) {
					e.printStackTrace();
					Peer.log(e.getMessage());
				}
				return socket;
			} catch (ConnectionException e) {
				occurence = e;
			}
		}
		// occurence is still null only when the array was empty; otherwise the last attempt's
		// exception is rethrown. Listeners get a CONNECTION_FAILED event first.
		if (occurence == null) occurence = new ConnectionException("Erro connecting", ConnectionException.CONNECTION_FAILED);
		ConnectionEvent event = new ConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
		Peer.handleEvent(event);
		this.currentAddress = null;
		throw occurence;
	}

	/**
	 * Map the redirection address into a Port/IP address.
	 * 
	 * @param addresses
	 *            list of RedirectionAddresses.
	 * @return the master address.
	 * @throws ConnectionException
	 */
	Address requestMasterServerAddress(Address[] addresses) throws ConnectionException {
		if (addresses == null) throw new NullPointerException("No address informed");

		try {
			Socket redirectSocket = connectToRedirectionServer(addresses);
			DataInputStream dis = new DataInputStream(new BufferedInputStream(redirectSocket.getInputStream()));
			DataOutputStream dos = new DataOutputStream(redirectSocket.getOutputStream());

			MessageBuilder mBuilder = new MessageBuilder();
			RedirectionServerMessage redirectMessage = new RedirectionServerMessage();
			redirectMessage.write(dos);

			Message m = mBuilder.buildMessage(dis);
			// The connection is closed before the reply is examined, so every branch below works
			// on the parsed message alone.
			dis.close();
			dos.close();
			redirectSocket.close();
			if (m instanceof RedirectionServerReplyMessage) {
				RedirectionServerReplyMessage redirectMessageR = (RedirectionServerReplyMessage) m;
				Address masterAddress = new Address(redirectMessageR.getHost(), redirectMessageR.getPort(), redirectMessageR.isSSL());
				return masterAddress;
			} else if (m instanceof ServerStateMessage) {
				throw new ConnectionException("Server is not accepting connections for instance. Try again later", ConnectionException.SERVER_DISABLED);
			}
			throw new ConnectionException("Error connecting to redirection server", ConnectionException.CONNECTION_FAILED);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException("Could not connect to redirector server " + e.getMessage(), ConnectionException.CONNECTION_FAILED);
		}

	}

	public Address getWorkingRedirAddress() {
		return this.currentAddress;
	}
}
