/*
 * Declares a checked exception with no members beyond what Exception provides.
 */
package com.ixberen.client.api;

public class NotSupportedException extends Exception {
}
