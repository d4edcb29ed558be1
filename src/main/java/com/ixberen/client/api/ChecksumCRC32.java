/*
 * Computes a file's CRC32 by mapping it read-only and feeding the mapped bytes to one CRC32
 * instance in 2048-byte pieces.
 */
package com.ixberen.client.api;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class ChecksumCRC32 {

	private static long sum(Checksum checksum, ByteBuffer bb) {
		int leng = 2048;
		byte[] buf = new byte[leng];

		while (bb.hasRemaining()) {
			// The final piece is shorter: 5000 bytes go in as 2048, 2048 and 904.
			if (bb.remaining() < leng) {
				leng = bb.remaining();
			}
			bb.get(buf, 0, leng);
			checksum.update(buf, 0, leng);
		}

		return checksum.getValue();
	}

	public static long getChecksumValue(String fname) throws ChecksumException {
		try {
			FileInputStream fis = new FileInputStream(fname);

			FileChannel fc = fis.getChannel();

			// Mapped in pieces, since map accepts at most Integer.MAX_VALUE bytes.
			long sz = fc.size();

			CRC32 crc = new CRC32();
			// All pieces update the same CRC32, so the result equals one pass over the whole file.
			for (long pos = 0; pos < sz; pos += Integer.MAX_VALUE) {
				final MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, pos, Math.min(sz - pos, Integer.MAX_VALUE));
				sum(crc, bb);
			}

			long sum = crc.getValue();

			fc.close();

			return sum;

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

		// Reached when opening or reading fails; an empty file also yields 0, since no bytes go
		// into the CRC.
		return 0;

	}

}
