/*
 * Reads protocol messages from a peer stream on its own thread and hands each one to the Peer,
 * until a read fails or close is called. run loops on process while the run flag holds. An
 * IOException ends the loop once, records a connection-loss event type and asks the engine to
 * disconnect. _disconnect closes the engine's server socket and raises a ConnectionEvent whose
 * type depends on whether such a loss was recorded.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageBuilder;

import java.io.DataInputStream;
import java.io.IOException;

public class InputChannel extends Thread {

	boolean run = true;

	Peer engine;

	DataInputStream in;

	byte noEvent = -128;
	byte disconnectEventType = -1;

	MessageBuilder mBuilder = new MessageBuilder();

	public InputChannel(DataInputStream in, Peer engine) {
		this.engine = engine;
		try {
			this.in = in;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() {
		while (run) {
			process();
		}
	}

	public Message process() {
		Message msg = null;

		try {
			// Reset before every read, so only a failure of the current read can leave a loss type
			// behind.
			disconnectEventType = noEvent;
			msg = mBuilder.buildMessage(in);
			engine.incomingMessage(msg);

		} catch (IOException e) {
			e.printStackTrace();
			if (run) {
				Peer.log("InputChannel::process: calling CONNECTION_LOST event "
						+ " ");
				run = false;
				// connection lost
				disconnectEventType = 4;
				engine.disconnect();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Peer.log("InputChannel " + t.getMessage());
		}

		return msg;
	}

	private void _disconnect() {
		run = false;

		try {
			engine.serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Peer.log("InputChannel::process: calling DISCONNECT/CONNECTION_LOST event "
				+ " ");

		// plain disconnect unless a connection loss was recorded
		if (disconnectEventType == noEvent)
			disconnectEventType = 2;
		ConnectionEvent ce = new ConnectionEvent(disconnectEventType);

		Peer.handleEvent(ce);
	}

	public void close() {
		_disconnect();
	}

}
