/*
 * Checked exception with the four standard constructors that just pass message and cause to
 * Exception.
 */
package com.ixberen.client.api;

public class PeerResolveException extends Exception {

    public PeerResolveException() {
    }

    public PeerResolveException(String message, Throwable cause) {
        super(message, cause);
    }

    public PeerResolveException(String message) {
        super(message);
    }

    public PeerResolveException(Throwable cause) {
        super(cause);
    }
    
}
