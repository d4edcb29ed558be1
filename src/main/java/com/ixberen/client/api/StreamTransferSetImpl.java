/*
 * Runs a TransferSetImpl transfer with the caller supplying or consuming the bytes instead of a
 * local file. The file-based hooks are overridden with an input stream that always reports end of
 * data, an output stream that discards writes and a placeholder file. uploadTransfer and
 * downloadTransfer connect to the file server, send a FileSessionMessage with the cookie and
 * login, and read back a FileRequestMessage. Upload then opens dOut on the socket for put, while
 * download reads through bIn for get. release ends either direction and notifies listeners that
 * the transfer finished.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.common.protocol.MessageBuilder;
import com.ixberen.common.protocol.data.FileRequestMessage;
import com.ixberen.common.protocol.data.FileRequestReplyMessage;
import com.ixberen.common.protocol.data.FileSessionMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class StreamTransferSetImpl extends TransferSetImpl implements StreamTransferSet {
	/**
	 * Set only by uploadTransfer, so put needs that handshake first. Before it, dOut is null and
	 * write throws NullPointerException, which the IOException handler does not catch.
	 */
	private DataOutputStream dOut;

	protected StreamTransferSetImpl(Peer peer, PeerSettings settings) {
		super(peer, settings);
	}

	@Override protected FileChannel getInputChannel() { return null; }
	@Override protected InputStream getInputStream() {
		return new InputStream() {
			public synchronized int read() throws IOException { return -1; }
			public synchronized int read(byte[] bytes, int off, int len) throws IOException { return -1; }
		};
	}
	@Override public File getTempOutputFile() { return new File("/dummy"); }
	@Override protected OutputStream getOutputStream(File dummy) { return getOutputStream(); }
	@Override protected OutputStream getOutputStream() {
		return new OutputStream() {
			public void close() throws IOException {}
			public synchronized void write(int b) throws IOException {}
			public void write(byte[] bytes, int off, int len) throws IOException {}
		};
	}

	/**
	 * Turns false once release sets returnValue to -1.
	 */
	public boolean hasMoreToGet() { return returnValue != -1; }
	@Override public void cancelTransference() {
		super.cancelTransference();
		// Besides the superclass cancel, listeners are told the transfer was interrupted.
		notifyInterrupted();
	}

	/**
	 * Ends the transfer, flushing and closing the upload stream.
	 */
	@Override public synchronized void release() {
		returnValue = -1;
		status = 'F';
		canContinue = false;
		// Any exception from flush or close, including an unset dOut, is ignored, so
		// notifyFinished still runs.
		if (direction == 0) { // upload
			try {
				dOut.flush();
				dOut.close();
			} catch (Exception ignore) {}
		}
		notifyFinished();
	}

	@Override public synchronized void put(byte[] data) throws ConnectionException {
		put(data, 0, data.length);
	}


	@Override public synchronized void put(byte[] buf, int offset, int len) throws ConnectionException {
		try {
			dOut.write(buf, offset, len);
		} catch (IOException e) {
			// Errors are reported only while status is none of 'P', 'F' or 'S'; after release sets
			// 'F', a failed write is silent.
			if (status != 'P' && status != 'F' && status != 'S') {
				FileTransferEvent fte = new FileTransferEvent(FileTransferEvent.TRANSFER_ERROR, fileName, (int)fileSize/1024, bytesTransfered, 0, getTransferSetUID(), this);
				handleEvent(fte);

				terminate();
				e.printStackTrace();
				System.err.println(e.getMessage());
			}
		}
	}

	/**
	 * Reads through bIn, which downloadTransfer wraps around fileServerInput, as the array get
	 * does.
	 */
	@Override public synchronized int get() throws ConnectionException {
		if (!isTransfering) return -1;

		try {
			return bIn.read();
		} catch (IOException e) {
			// Unlike put and the array get, this reports the error without calling terminate.
			if (status != 'P' && status != 'F' && status != 'S') {
				FileTransferEvent fte = new FileTransferEvent(FileTransferEvent.TRANSFER_ERROR, fileName, (int) fileSize / 1024, bytesTransfered, 0, getTransferSetUID(), this);
				handleEvent(fte);

				e.printStackTrace();
				System.err.println(e.getMessage());
			}
		}

		return -1;
	}

	@Override public synchronized int get(byte[] buf) throws ConnectionException { return get(buf, 0, buf.length); }

	/**
	 * Copies byte by byte until len bytes are read or the stream ends, and returns the count. With
	 * len 4 and 3 bytes left it returns 3, and the next call returns 0, not -1. It returns -1 only
	 * when not transferring or after an IOException.
	 */
	@Override public synchronized int get(byte[] buf, int offset, int len) throws ConnectionException {
		if (!isTransfering) return -1;

		try {
			int curPos = 0;
			for (int j = 0; j < len; j++) {
				int cc = bIn.read();
				if (cc == -1)
					break;
				buf[offset + curPos] = (byte) cc;
				curPos++;
			}

			return curPos;
		} catch (IOException e) {
			if (status != 'P' && status != 'F' && status != 'S') {
				FileTransferEvent fte = new FileTransferEvent(FileTransferEvent.TRANSFER_ERROR, fileName, (int) fileSize / 1024, bytesTransfered, 0, getTransferSetUID(), this);
				handleEvent(fte);

				terminate();
				e.printStackTrace();
				System.err.println(e.getMessage());
			}
		}

		return -1;
	}

	public void uploadFile(IFile location, String name, long lastModified, ByteBuffer buf) throws TransferenceException, ConnectionException {
		doPut(location, name, null, buf, lastModified, true, null);
	}


	public void downloadFile(IFile file) throws TransferenceException, ConnectionException { doGet(file, null); }
	public void setTransferSize(long transferSize) { fileSize = this.transferSize = transferSize; }
	public int getOrigin() { return 11; }


	public void uploadTransfer() throws ConnectionException {
		connectToServer(responseData.ip, responseData.port, responseData.isSSL);

		final MessageBuilder builder = new MessageBuilder();
		try {
			// Clears status so the error checks in put and get apply during this transfer.
			status = '\0';

			final FileSessionMessage fsm = new FileSessionMessage();
			fsm.setCookie(responseData.cookie);
			fsm.setLogin(settings.getUserLogin());

			fsm.write(fileServerOutput);
			final FileRequestMessage requestMessage = (FileRequestMessage)builder.buildMessage(fileServerInput);

			final DataInputStream stream = new DataInputStream(getInputStream());
			dOut = new DataOutputStream(fileSocket.getOutputStream());

			// This is the server's resume offset. With fileSize 10000 and offset 4000,
			// bytesTransfered starts at 4000 and transferSize becomes the remaining 6000.
			bytesTransfered = requestMessage.getResumeOffset();
			if (bytesTransfered > 0) {
				stream.skipBytes((int)bytesTransfered); // skip previous part of file
				transferSize = fileSize - bytesTransfered;
			} else
				transferSize = fileSize;

			isTransfering = true;

			// dispatch the transfer init event
			if (Peer.events) {
				FileTransferEvent fte = new FileTransferEvent(FileTransferEvent.TRANSFER_START, fileName, fileSize, bytesTransfered, 0, getTransferSetUID(), this);
				handleEvent(fte);
			}
		} catch (IOException e) {
			// A handshake IOException is reported as an error event and not rethrown, so
			// isTransfering is not set to true here.
			handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR));
			e.printStackTrace();
			log(e.getMessage());
		}
	}

	public void downloadTransfer() throws ConnectionException {
		connectToServer(responseData.ip, responseData.port, responseData.isSSL);

		fileServerInput.mark(0); // mark first position to buffer file contents
		// BufferedInputStream reads nothing until its first read, so the session messages below
		// are still read straight from fileServerInput.
		bIn = new BufferedInputStream(fileServerInput);

		final MessageBuilder builder = new MessageBuilder();
		try {
			final FileSessionMessage fsm = new FileSessionMessage();
			fsm.setCookie(responseData.cookie);
			fsm.setLogin(settings.getUserLogin());
			fsm.write(fileServerOutput);

			// read back the FileRequestMessage
			final FileRequestMessage message = (FileRequestMessage)builder.buildMessage(fileServerInput);
			transferSize = fileSize;

			// send reply message with the resume offset
			final FileRequestReplyMessage replyMessage = new FileRequestReplyMessage();
			// The server is told to resume from the current bytesTransfered, while transferSize
			// stays the full fileSize.
			replyMessage.setResumeOffset(bytesTransfered);
			replyMessage.write(fileServerOutput);

			isTransfering = true;
			if (Peer.events)
				handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_START));
		} catch (IOException e) {
			handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_ERROR));
			e.printStackTrace();
			log(e.getMessage());
		}
		System.currentTimeMillis();
	}

}
