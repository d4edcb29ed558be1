/*
 * Runs a transfer whose data moves through memory instead of a local file. For downloads,
 * downloadFile creates a BufferHolder and starts doGet, and downloadTransfer makes a holder-backed
 * stream the file output, so each written chunk waits until a reader takes it with get. For
 * uploads, uploadTransfer opens dOut on the socket and put(byte[]) writes caller bytes straight to
 * it. release ends both sides, waking a blocked reader and closing dOut when direction is 0.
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

public class BufferTransferSetImpl extends TransferSetImpl implements BufferTransferSet {
	/**
	 * Created only by downloadFile, so put, get and the stream reads and writes need that call to
	 * have run first.
	 */
	private BufferHolder		holder;
	private DataOutputStream	dOut;

	protected BufferTransferSetImpl(Peer peer, PeerSettings settings) {
		super(peer, settings);

	}

	@Override
	protected InputStream getInputStream() {

		return new InputStream() {

			@Override
			public synchronized int read() throws IOException {
				
				
				return -1;

			}

			@Override
			public synchronized int read(byte[] buf, int offset, int len) throws IOException {
				int c;
				// once released and drained, report end of stream
				if (returnValue == -1 && !holder.isSet()) {
					c = returnValue;
				} else {
					c = holder.get(buf, offset, len);
				}

				return c;
			}

		};
	}

	@Override
	public File getTempOutputFile() {
		return new File("/dummy");

	}

	@Override
	protected OutputStream getOutputStream(File dummy) {
		return getOutputStream();
	}

	@Override
	protected OutputStream getOutputStream() {
		return new OutputStream() {

			@Override
			public synchronized void write(int b) throws IOException {

			}

			@Override
			public void write(byte[] buf, int offset, int len) throws IOException {
				// Blocks until the previous chunk has been fully read, so the writing side moves
				// no faster than the reader calls get.
				holder.put(buf, offset, len);

			}

			@Override
			public void close() throws IOException {

			}

		};

	}

	/**
	 * Stays true until release sets returnValue to -1.
	 */
	public boolean hasMoreToGet() {

		return returnValue != -1;
	}

	@Override
	public synchronized void release() {

		returnValue = -1;
		// Releasing the holder lets a reader blocked in get return instead of waiting for a chunk
		// that never comes.
		if (holder != null) {
			holder.release();
		}
		status = 'F';
		canContinue = false;
		// Flush and close errors are swallowed so that release always reaches setFinihed.
		if (direction == 0) {
			try {
				this.dOut.flush();
				this.dOut.close();

			} catch (Exception e) {
			}
		}

		setFinihed();
	}

	@Override
	public int getOrigin() {
		return 11;
	}

	@Override
	public synchronized void put(byte[] buf, int offset, int len) throws ConnectionException {

		holder.put(buf, offset, len);

	}

	@Override
	public int get(byte[] buf, int offset, int len) throws ConnectionException {

		int c = 0;
		c = holder.get(buf, offset, len);

		return c;
	}

	@Override
	protected FileChannel getInputChannel() {

		return null;
	}

	public void streamFile(PFile source, PFile dest) throws TransferenceException, ConnectionException {

	}

	@Override
	public void uploadFile(IFile location, String name, long lastModified, ByteBuffer buf) throws TransferenceException, ConnectionException {

		// Passes the buffer to doPut with no local file.
		doPut(location, name, null, buf, lastModified, true, null);
	}

	@Override
	public void put(byte[] data) {

		try {
			dOut.write(data);

		} catch (IOException e) {

			// Errors after the transfer has reached status P, F or S are ignored; otherwise
			// listeners get TRANSFER_ERROR and the transfer is terminated.
			if ((status != 'P') && (status != 'F') && (status != 'S')) {
				if (Peer.events) {
					FileTransferEvent fte = new FileTransferEvent(FileTransferEvent.TRANSFER_ERROR, fileName, (int) fileSize / 1024, bytesTransfered, 0, this.getTransferSetUID(), this);
					handleEvent(fte);
				}
				terminate();
				e.printStackTrace();

				System.err.println(e.getMessage());
			}
		}
	}

	@Override
	public int fill(byte[] data) {

		boolean c = true;
		int i = 0;
		
		
		// Reads one byte at a time until data is full or the stream ends and returns the count, so
		// a 4-byte array with 3 bytes left gives 3. An IOException yields -1, with a TRANSFER_LOST
		// event unless the status is P, F or S.
		while (c) {
			try {
				if (i == data.length) {
					return i;
				}
				int r = this.fileServerInput.read();
				
				if (r == -1) {
					return i;
				} else {
					data[i] = (byte) r;
				}
				i++;

			} catch (IOException e) {

				if ((status == 'P') || (status == 'F') || (status == 'S')) {
					return -1;
				}
				handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_LOST));
				e.printStackTrace();
				log(e.getMessage());
				break;
			}
		}

		return -1;
	}

	@Override
	public void downloadFile(IFile ifile, int bufferCapacity) throws TransferenceException, ConnectionException {

		// The holder must exist before doGet starts, since the download writes into it.
		holder = new BufferHolder(bufferCapacity);
		doGet(ifile, null);

	}

	@Override
	public void setTransferSize(long transferSize) {
	
		// Sets both the total and the remaining size, as if no bytes had been sent yet.
		this.fileSize = transferSize;
		this.transferSize = transferSize;
		
	}

	@Override
	public void uploadTransfer() throws ConnectionException {

		connectToServer(responseData.ip, responseData.port, responseData.isSSL);

		MessageBuilder builder = new MessageBuilder();
		try {
			this.status = 0;

			// The session message with cookie and login must be sent before the server's request
			// message can be read.
			FileSessionMessage fsm = new FileSessionMessage();
			fsm.setCookie(this.responseData.cookie);
			fsm.setLogin(this.settings.getUserLogin());
			fsm.write(this.fileServerOutput);

			// request file
			FileRequestMessage requestMessage = ((FileRequestMessage) builder.buildMessage(this.fileServerInput));

			DataInputStream stream = new DataInputStream(getInputStream());
			dOut = new DataOutputStream(fileSocket.getOutputStream());
			// A positive resume offset skips that many bytes of the holder-backed input and
			// shrinks transferSize: fileSize 1000 with offset 400 gives 600.
			bytesTransfered = requestMessage.getResumeOffset();
			if (bytesTransfered > 0) {
				stream.skipBytes((int) bytesTransfered);

				transferSize = fileSize - bytesTransfered;
			} else {
				transferSize = fileSize;
			}
			
			this.isTransfering = true;

			if (Peer.events) {
				FileTransferEvent fte = new FileTransferEvent(FileTransferEvent.TRANSFER_START, fileName, fileSize, bytesTransfered, 0, this.getTransferSetUID(), this);
				handleEvent(fte);
			}

		} catch (IOException e) {
			// I/O failures are reported as TRANSFER_LOST and logged rather than rethrown, and
			// isTransfering is not set.
			handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_LOST));
			e.printStackTrace();
			log(e.getMessage());
		}
	}

	@Override
	public void downloadTransfer() throws ConnectionException {

		connectToServer(responseData.ip, responseData.port, responseData.isSSL);

		this.fileServerInput.mark(0);
		this.bIn = new BufferedInputStream(this.fileServerInput);

		MessageBuilder builder = new MessageBuilder();
		try {

			FileSessionMessage fsm = new FileSessionMessage();
			fsm.setCookie(this.responseData.cookie);
			fsm.setLogin(this.settings.getUserLogin());
			fsm.write(this.fileServerOutput);

			// request file
			FileRequestMessage message = ((FileRequestMessage) builder.buildMessage(this.fileServerInput));

			// Chunks the download writes to fileOutput go into the holder, where get picks them
			// up.
			OutputStream out = getOutputStream();
			fileOutput = out;

			transferSize = fileSize - bytesTransfered;

			// The reply tells the server where to resume, using bytesTransfered as already
			// counted, so transferSize above is what remains.
			FileRequestReplyMessage replyMessage = new FileRequestReplyMessage();
			replyMessage.setResumeOffset(bytesTransfered);
			replyMessage.write(this.fileServerOutput);

			this.isTransfering = true;

			if (Peer.events) {
				handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_START));
			}

		} catch (IOException e) {
			handleEvent(generateTransferEvent(FileTransferEvent.TRANSFER_LOST));
			e.printStackTrace();
			log(e.getMessage());
		}

		System.currentTimeMillis();

	}
}
