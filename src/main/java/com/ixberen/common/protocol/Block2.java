/*
 * Works like Block, but read2 returns only the payload and drops the two-byte length, so after
 * read the buffer holds no header. toString still brackets the first two bytes, and isEqual
 * compares against a Block by hex text.
 */
package com.ixberen.common.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Block2
{
	private byte[] data = new byte[18];

	public Block2()
	{
		// The default has the same layout as Block: a header of 16, then 16 zero bytes.
		data[1] = 16;
	}

	public void read(DataInputStream dis) throws IOException
	{
		data = read2(dis);
	}

	public void write(DataOutputStream dos) throws IOException
	{
		// Sends whatever is held: the 18-byte default with its header, or, after read, only the
		// payload.
		dos.write(data, 0, data.length);
	}

	public boolean isEqual(Block otherBlock)
	{
		// The comparison uses hex strings, so a Block2 and a Block that hold identical bytes count
		// as equal.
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
		if(head < 0)
			throw new IOException("invalid head length in Block Structure: " + head);
		byte[] data = new byte[head];

		// Reads until the whole payload has arrived.
		dis.readFully(data, 0, data.length);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Unlike Block.read2, the length is not written back, so the result is exactly head bytes
		// long.
		dos.write(data, 0, data.length);

		dos.close();
		return baos.toByteArray();
	}
}
