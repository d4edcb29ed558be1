/*
 * Entry point with an empty body; the private p helper passes a message on to Peer.log.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Peer;

public class FileTest {
	
	public static void main(String[] args) {
	}
	
	private static void p(String m){
		Peer.log(m);
	}
}
