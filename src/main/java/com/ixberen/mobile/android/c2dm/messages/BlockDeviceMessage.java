/*
 * Declares an empty class that has no members and implements nothing.
 */
package com.ixberen.mobile.android.c2dm.messages;

public class BlockDeviceMessage {
	
}
