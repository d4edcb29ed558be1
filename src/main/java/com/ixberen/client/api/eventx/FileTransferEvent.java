/*
 * Carries the state of one file transfer to FileTransferListener implementations. It holds an
 * event-type code from the byte constants, the file name and size, the bytes transferred so far, a
 * direction code, and an optional transfer UID, transfer set and exception. Values are fixed at
 * construction except the transfer UID and request method, which have setters. toString renders
 * the fields as one dash-separated line for logging.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.TransferSet;
import com.ixberen.common.protocol.data.FileUploadTransferMessage;

/**
 * A FileTransferEvent object is used to notify a FileTransferListener about
 * a file transfer process (started, prepared, interrupted or finished)
 */
public class FileTransferEvent extends DockerEvent {
    /**
     * The transfer is prepared to start.
     */
    public static final byte TRANSFER_PREPARE = 8;
    /**
     * The transfer is started
     */
    public static final byte TRANSFER_START = 1;
    /**
     * The transfer is paused
     */
    public static final byte TRANSFER_PAUSED = 7;
    /**
     * The transfer finished
     */
    public static final byte TRANSFER_FINISH = 2;
    /**
     * The transfer was interrupted
     */
    public static final byte TRANSFER_INTERRUPTED = 3;
    /**
     * The transfer was lost. This status indicates an internal error.
     *
     * @deprecated
     */
    @Deprecated
    public static final byte TRANSFER_LOST = 4;
    /**
     * The transfer is being set up.
     */
    public static final byte TRANSFER_SETUP = 5;
    /**
     * The transfer encountered an error
     */
    public static final byte TRANSFER_ERROR = 6;
    private String fileName;
    private long fileSize;
    /**
     * Bytes moved so far; together with fileSize it gives progress, e.g. 40 of 100 is 40 percent.
     */
    private long transfered;
    /**
     * Direction code; toString reads 0 as SEND and any other value as RECEIVE.
     */
    private int transferType;
    private String transferUID;
    private TransferSet transferSet;
    /**
     * No constructor sets this, so it stays 0 until setRequestMethod is called.
     */
    private int requestMethod;
    private Exception exception;

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public FileTransferEvent(byte type, String name, long size, long trans, int transferType, String transferUID,
                             TransferSet transferSet) {
        super(type);
        fileName = name;
        fileSize = size;
        transfered = trans;
        this.transferType = transferType;
        this.transferUID = transferUID;
        this.transferSet = transferSet;
    }

    /**
     * Also records the exception that getException returns; the other constructors leave it null.
     */
    public FileTransferEvent(byte type, String name, long size, long trans, int transferType, String transferUID, TransferSet transferSet, Exception exception) {
        super(type);
        this.fileName = name;
        this.fileSize = size;
        this.transfered = trans;
        this.transferType = transferType;
        this.transferUID = transferUID;
        this.transferSet = transferSet;
        this.exception = exception;
    }


    /**
     * Takes name, size and direction from the upload message and leaves transferUID, transferSet
     * and exception null; transferUID can be filled in afterwards through setTransferUID.
     */
    public FileTransferEvent(byte type, FileUploadTransferMessage ftm, long trans) {
        super(type);
        fileName = ftm.getFileName();
        fileSize = ftm.getFileSize();
        transfered = trans;
        transferType = ftm.getDirection();
    }

    @Override
    public byte getEventType() {
        // Returns the type code stored by the DockerEvent constructor.
        return eventType;
    }

    public String getFileName() {
        return fileName;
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

    public String getTransferUID() {
        return transferUID;
    }

    public void setTransferUID(String transferID) {
        this.transferUID = transferID;
    }

    public TransferSet getTransferSet() {
        return transferSet;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("[FileTransferEvent : ");
        // Only six of the eight codes have a case; TRANSFER_PAUSED, TRANSFER_ERROR and unknown
        // codes append no label, leaving just the prefix.
        switch (eventType) {
            case TRANSFER_START:
                result.append("TRANSFER_START");
                break;
            case TRANSFER_FINISH:
                result.append("TRANSFER_FINISH");
                break;
            case TRANSFER_INTERRUPTED:
                result.append("TRANSFER_INTERRUPTED");
                break;
            case TRANSFER_LOST:
                result.append("TRANSFER_LOST");
                break;
            case TRANSFER_SETUP:
                result.append("TRANSFER_SETUP");
                break;
            case TRANSFER_PREPARE:
                result.append("TRANSFER_PREPARE");
                break;
            default:
                break;
        }
        // Example: TRANSFER_START, "a.txt", size 100, 40 transferred and type 0 give
        // "[FileTransferEvent : TRANSFER_START-a.txt-100-40-SEND] ".
        result.append("-");
        result.append(fileName);
        result.append("-");
        result.append(fileSize);
        result.append("-");
        result.append(transfered);
        result.append("-");
        if (transferType == 0) {
            result.append("SEND");
        } else {
            result.append("RECEIVE");
        }
        result.append("] ");
        return result.toString();
    }

    public Exception getException() {
        return exception;
    }
}
