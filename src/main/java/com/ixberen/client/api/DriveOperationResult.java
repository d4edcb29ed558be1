package com.ixberen.client.api;

/**
 * Class used to package remote drive operation results
 */
public class DriveOperationResult {
	
	/**
	 * The meaning of status is set by whoever fills this holder.
	 */
	public byte status;
	public String message;
}
