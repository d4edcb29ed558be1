/*
 * Checked exception for GData operations; its constructors are package-private, so only classes in
 * this package create it.
 */
package com.ixberen.client.api.gdata;

public class GDataException extends Exception {
    GDataException() {
        super();
    }
    GDataException(String message, Throwable cause) {
        super(message, cause);
    }
    GDataException(String message) {
        super(message);
    }
    GDataException(Throwable cause) {
        super(cause);
    }
}
