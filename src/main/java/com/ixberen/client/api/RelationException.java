/*
 * Checked exception carrying only a message; Relation's delete and rename declare it.
 */
package com.ixberen.client.api;

public class RelationException extends Exception {

	public RelationException(String string) {
		super(string);
	}

}
