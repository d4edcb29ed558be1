/*
 * Static delete and copy entry points taking a source and a destination, plus nested COPY, ZIP,
 * UNZIP and DELETE classes with no members.
 */
package com.ixberen.client.api.os;

public class CommandLine {
	public static void makeDELETE(String source,String destination){}
	public static void makeCOPY(String source,String destination){}
	public static class COPY{};
	public static class ZIP{};
	public static class UNZIP{};
	public static class DELETE{};
}
