/*
 * Checked exception with no message or cause of its own.
 */
package com.ixberen.client.api;

public class PropertyException extends Exception {

}
