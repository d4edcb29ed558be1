/*
 * Each call returns a new random version-4 UUID string, 36 characters long with hyphens.
 */
package com.ixberen.client.api;

import java.util.UUID;

/**
 * Makes the ids that match a request with its reply.
 */
public class TransactionUIDGenerator {

	public static String generateGUID(Object requester) {
		return UUID.randomUUID().toString();
	}
}
