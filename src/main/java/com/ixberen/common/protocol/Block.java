/*
 * Holds one length-prefixed protocol block as raw bytes: a two-byte big-endian length, then that
 * many payload bytes. read replaces the buffer through read2, write sends it unchanged, and
 * isEqual compares the hex text from toString. A new block is 18 bytes: a header of 16 and 16 zero
 * bytes.
 */
package com.ixberen.common.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Block
{
	private byte[] data = new byte[18];

	public Block()
	{
		// Byte 1 is the low byte of the big-endian header, so the default header reads as 16.
		data[1] = 16;
	}

	public void read(DataInputStream dis) throws IOException
	{
		data = read2(dis);
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.write(data, 0, data.length);
	}

	public boolean isEqual(Block otherBlock)
	{
		return this.toString().equals(otherBlock.toString());
	}

	public String toString()
	{
		if(data != null)
		{
			StringBuffer result = new StringBuffer("[");
			result.append(Integer.toHexString(data[0]));
			result.append(" ");
			result.append(Integer.toHexString(data[1]));
			result.append("] ");

			for(int count = 2; count < data.length; count++)
			{
				// toHexString sign-extends negative bytes, so byte -1 prints as "ffffffff".
				result.append(Integer.toHexString(data[count]));
				result.append(" ");
			}
			return result.toString();
		}
		else return "Block is null";
	}

	public byte[] read2(DataInputStream dis) throws IOException
	{
		short head = dis.readShort();
		// readShort is signed, so lengths above 32767 arrive negative and are rejected; a zero
		// length gives an empty payload.
		if(head < 0)
			throw new IOException("invalid head length in Block Structure: " + head);
		byte[] data = new byte[head];

		// readFully keeps reading until the whole payload has arrived; a stream that ends first throws.
		dis.readFully(data, 0, data.length);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// The header is written back so the result keeps the wire layout: 2 + head bytes.
		dos.writeShort(head);
		dos.write(data, 0, data.length);

		dos.close(); baos.close();

		return baos.toByteArray();
	}
}
