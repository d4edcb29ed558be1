/*
 * Serializable base for a transfer record holding its type, checksum, node UID, transference ID,
 * resume support and transaction ID. Subclasses supply the transfer set through getTransferSet.
 * The Attributes enum gives each of these six fields a short key.
 */
package com.ixberen.client.api;

import java.io.Serializable;

public abstract class Transference implements Serializable {
    public static final byte UPLOAD = 0;
    public static final byte DOWNLOAD = 1;
    public static final byte P2P = 2;

    protected int type;
    protected String checksum;
    protected long nodeUID;
    /**
     * transferenceID is a boxed Long and can be null until set, unlike nodeUID, which defaults to
     * 0.
     */
    protected Long transferenceID;
    protected boolean resumeSupported;

    protected String transactionID;

    public boolean isResumeSupported() {
        return resumeSupported;
    }

    public void setResumeSupported(boolean resumeSupported) {
        this.resumeSupported = resumeSupported;
    }

    public Long getTransferenceID() {
        return transferenceID;
    }

    public void setTransferenceID(Long transferenceID) {
        this.transferenceID = transferenceID;
    }

    public long getNodeUID() {
        return nodeUID;
    }

    public void setNodeUID(long nodeUID) {
        this.nodeUID = nodeUID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String idTransacao) {
        this.transactionID = idTransacao;
    }

    /**
     * This is abstract and may throw ConnectionException, so obtaining the set can fail where the
     * plain getters cannot.
     */
    public abstract FileTransferSet getTransferSet() throws ConnectionException;

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public enum Attributes {
        TRANSACTION_ID("tri"), CHECKSUM("cs"), NODE_UID("nuid"), TYPE("t"), TRANSFERENCE_ID("tid"), IS_RESUME_SUPPORTED(
                "rs");

        private final String value;

        Attributes(String value) {
            this.value = value;
        }

        public String getAttributeValue() {
            return value;
        }
    }
}
