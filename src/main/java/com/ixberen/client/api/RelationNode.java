/*
 * Mutable name and type pair with no validation; type is a free string, so any value is stored
 * exactly as given.
 */
package com.ixberen.client.api;

/**
 * One item of a relation's content: its name and its type (PERSON, FOLDER, FILE or NETWORK_FILE).
 */
public class RelationNode {

	private String name;

	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
