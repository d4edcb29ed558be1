/*
 * Declares a transfer whose bytes the caller streams: uploadFile or downloadFile starts it, put
 * writes outgoing data, the get variants read incoming data, and release ends it.
 */
package com.ixberen.client.api;

import java.nio.ByteBuffer;

public interface StreamTransferSet extends TransferSet {
	/**
	 * Ends the transfer.
	 */
	void release();
	
	void uploadFile(IFile location, String name, long lastModified, ByteBuffer buf) throws TransferenceException, ConnectionException;

	void downloadFile(IFile file) throws TransferenceException, ConnectionException;

	void setTransferSize(long transferSize);
	
	void put(byte[] data) throws ConnectionException;
	void put(byte[] buf, int offset, int len) throws ConnectionException;
	int get() throws ConnectionException;
	int get(byte[] buf) throws ConnectionException;
	int get(byte[] buf, int offset, int len) throws ConnectionException;
}
