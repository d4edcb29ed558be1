/*
 * Notifies GDataListener implementations about a GData operation through a type code, an optional
 * exception and an optional GDataResult of result fields; all three are fixed at construction and
 * only readable afterwards.
 */
package com.ixberen.client.api.eventx;

public class GDataEvent extends DockerEvent {
    public static final byte FINISHED = 1;
    public static final byte STARTED = 2;
    public static final byte ERROR = 3;

    private Exception reason;
    private GDataResult result;

    public GDataEvent(byte type) {
        super(type);
    }

    public GDataEvent(byte type, Exception e, GDataResult result) {
        super(type);
        this.reason = e;
        this.result = result;
    }

    public GDataEvent(byte type, GDataResult result) {
        super(type);
        this.result = result;
    }

    public GDataResult getGDataResult() {
        return result;
    }
    public Exception getReason() {
        return reason;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("[GDataEvent : ");
        // Only FINISHED gets a label; STARTED and ERROR leave it empty, and a missing reason
        // prints as *null*.
        switch (this.eventType) {
            case FINISHED:
                result.append("FINISHED");
                break;
            default:
                break;
        }
        result.append(" *"); result.append(reason); result.append("*");
        result.append("] ");
        return result.toString();
    }
    /**
     * Plain mutable holder; versionID starts at -1 and errorMessage at null until a caller assigns
     * them.
     */
    public static class GDataResult {
        public int versionID = -1;
        public String gdataID = "";
        public String transactionID;
        public String errorMessage = null;
        public int formerNodeHash;
        public int status;
        public String captchaToken;
        public String captchaURL;
    }
}
