/*
 * Per-request callback for an embedded server; the request method is given as one of three Type
 * singletons, which are compared by reference.
 */
package org.lorvovia.embweb;

import java.util.Map;

public interface HttpRequestHandler {

	public Response handleRequest(EmbeddedServer embeddedServer, Type type, String fileRequest, Map<String, String> headers);
	
	public static class Type {}
	
	public static final Type POST = new Type();
	public static final Type GET = new Type();
	public static final Type HEAD = new Type();
	
}
