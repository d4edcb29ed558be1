/*
 * Declares a stream-writing contract whose methods read as initialize with the target stream,
 * execute, then finish, and any of them may throw IOException.
 */
package com.ixberen.client.api.stream;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputEngine {

	public void initialize(OutputStream output) throws IOException;
	public void execute() throws IOException;
	public void finish() throws IOException;
}
