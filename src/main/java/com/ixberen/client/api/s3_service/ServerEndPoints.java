/*
 * Builds the fixed list of servers a client can reach: each of the three host constants is paired
 * with the one shared port.
 */
package com.ixberen.client.api.s3_service;

import com.ixberen.client.api.Address;

public class ServerEndPoints {
	
	public static final String SERVER1 = "192.168.0.19";
	public static final String SERVER2 = "server1.example";
	public static final String SERVER3 = "server2.example";
	public static final int PORT = 38000;
	
	/**
	 * Builds a new array on each call, in SERVER1, SERVER2, SERVER3 order, and passes false as the
	 * third Address argument for every entry.
	 */
	public static Address[] getAddresses(){
		Address[] addresses = new Address[]{
			new Address(SERVER1, PORT, false),
			new Address(SERVER2, PORT, false),
			new Address(SERVER3, PORT, false)
		};
		return addresses;
	}

}
