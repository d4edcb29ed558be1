/*
 * A Node that also carries an array of child nodes.
 */
package com.ixberen.mobile.android.data;

public class NodeGroup extends Node {
	public Node[] children;
}
