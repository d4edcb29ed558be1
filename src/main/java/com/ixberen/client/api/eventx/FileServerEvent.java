/*
 * Event describing one file transfer. It holds a byte phase code such as TRANSFER_START or
 * TRANSFER_ERROR, which is passed to DockerEvent. It also holds the file name and size, a
 * transferred count, the transfer type, the stream method, a transfer UID and an optional
 * TransferSetBase. The two constructors differ only in whether an exception is recorded. No field
 * has a setter, so values stay as constructed.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.TransferSetBase;

public class FileServerEvent extends DockerEvent {

	public static final byte TRANSFER_START = 1;
	public static final byte TRANSFER_FINISH = 2;
	public static final byte TRANSFER_INTERRUPTED = 3;
	public static final byte TRANSFER_ERROR = 6;
	public static final byte TRANSFER_PREPARE = 8;

	private String fileName;
	private String transferUID;
	private long fileSize;
	private long transfered;
	private int transferType;
	private int streamMethod;
	private TransferSetBase transferSetBase;

	/**
	 * @return the transferSetBase
	 */
	public TransferSetBase getTransferSetBase() {
		return transferSetBase;
	}

	/**
	 * Null unless the constructor taking an exception was used.
	 */
	private Exception exception;

	public FileServerEvent(byte eventType, String fName, long fSize, long transfered, int transferType, int streamMethod, String transferUID,
			TransferSetBase transferSetBase) {
		super(eventType);
		fileName = fName;
		fileSize = fSize;
		this.transfered = transfered;
		this.transferType = transferType;
		this.transferUID = transferUID;
		this.streamMethod = streamMethod;
		this.transferSetBase = transferSetBase;
	}

	/**
	 * Used for failure phases where the cause should travel with the event, such as
	 * TRANSFER_ERROR.
	 */
	public FileServerEvent(byte eventType, String fName, long fSize, long transfered, int transferType, int streamMethod, String transferUID,
			Exception exception, TransferSetBase transferSetBase) {
		super(eventType);
		fileName = fName;
		fileSize = fSize;
		this.transfered = transfered;
		this.transferType = transferType;
		this.transferUID = transferUID;
		this.streamMethod = streamMethod;
		this.exception = exception;
		this.transferSetBase = transferSetBase;
	}

	public String getFileName() {
		return fileName;
	}

	public String getTransferUID() {
		return transferUID;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getTransfered() {
		return transfered;
	}

	public int getTransferType() {
		return transferType;
	}

	public int getStreamMethod() {
		return streamMethod;
	}

	public Exception getException() {
		return exception;
	}
}
