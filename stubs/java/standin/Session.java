package standin;

import com.ixberen.common.protocol.Message;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.TimerTask;

/**
 * One client connection to the stand-in: reads each message with its protocol class and hands it to the server's
 * handler for its type; after a login it knows its account and device.
 */
class Session implements Runnable {

	private final Server server;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	Account account;
	Devices.Device device;
	/** the client has asked for its device list, so it can take news that make it look a device up there */
	volatile boolean listedDevices;

	Session(Server server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(socket.getOutputStream());
	}

	public void run() {
		try {
			while (true) {
				// the size field does not frame a message (protocol.md 1.1): the type picks the class that reads it
				in.mark(5);
				short descriptor = in.readShort();
				in.readShort();
				byte type = in.readByte();
				in.reset();
				Server.Route route = server.route(type, device != null);
				if (route == null) {
					Server.log("message type " + type + " not handled here; closing the connection");
					break;
				}
				Message m = route.reader.create(descriptor);
				m.read(in);
				route.handler.handle(this, m);
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			close();
			server.closed(this);
		}
	}

	synchronized void send(Message m) {
		try {
			m.write(out);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	/**
	 * For replies that a client awaits with a wait() entered only after sending its request (protocol.md 1.6).
	 */
	void sendLater(final Message m) {
		server.timer.schedule(new TimerTask() {
			public void run() {
				send(m);
			}
		}, Server.REPLY_DELAY);
	}

	String remoteAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
