/*
 * Reuses the parent's write and read and then handles one extra int, so this reader consumes
 * useSsl after every inherited field.
 */
package com.ixberen.common.protocol.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the requesting peer to connect to the serving peer's test server, type 22, descriptor 21855:
 * the first version's fields and useSsl.
 */
public class P2PDInitTestTranferMessage_V2 extends P2PDInitTestTranferMessage {

	private int useSsl;

	public P2PDInitTestTranferMessage_V2() {
		// Only the descriptor changes here; the message type comes from the parent constructor,
		// which runs first.
		protocolDescriptor = 21855;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		super.write(dos);
		dos.writeInt(useSsl);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		super.read(dis);
		useSsl = dis.readInt();
	}

	public int getUseSsl() {
		return useSsl;
	}

	public void setUseSsl(int useSsl) {
		this.useSsl = useSsl;
	}

}
