/*
 * Declares a transfer whose bytes pass through caller buffers: put and uploadFile send data, get,
 * fill and downloadFile receive it, and release ends the transfer.
 */
package com.ixberen.client.api;

import java.nio.ByteBuffer;

public interface BufferTransferSet extends TransferSet {

	void put(byte[] data);

	int fill(byte[] data);

	void put(byte[] buf, int offset, int len) throws ConnectionException;

	void uploadFile(IFile location, String name, long lastModified, ByteBuffer buf) throws TransferenceException, ConnectionException;

	void release();

	int get(byte[] buf, int offset, int len) throws ConnectionException;

	void downloadFile(IFile ifile, int bufferCapacity) throws TransferenceException, ConnectionException;

	void setTransferSize(long transferSize);

}
