/*
 * Entry point that constructs a PeerSetup, whose constructor has an empty body.
 */
package com.ixberen.client.api.test;

public class PeerSetup {
	
	public static void main(String[] args) {
		new PeerSetup();
	}
	
	public PeerSetup(){
	}
}
