/*
 * Entry point that prints the digit 0 to standard output.
 */
package com.ixberen.client.api.test;

public class ValuePrint {

	public static void main(String[] args) {
		System.out.println("0");
	}
}
