/*
 * Plain data holder pairing a systemUserID with its privilegies text.
 */
package com.ixberen.client.api;

public class ACLData {
	public int systemUserID;
	public String privilegies;
}
