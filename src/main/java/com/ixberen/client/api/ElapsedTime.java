/*
 * Holds a duration split into day, hour, minute and second counts.
 */
package com.ixberen.client.api;

public class ElapsedTime {
	public long days;
	public long hours;
	public long minutes;
	public long seconds;
}
