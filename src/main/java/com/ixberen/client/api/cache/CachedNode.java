/*
 * Wraps an INode with an optional array of child IFile entries and an arbitrary extra object, so
 * per-node listing data can be held alongside the node. Equality and hash code delegate entirely
 * to the wrapped node. Two wrappers of equal nodes therefore count as the same key, whatever
 * children or extra content each holds.
 */
package com.ixberen.client.api.cache;

import com.ixberen.client.api.IFile;
import com.ixberen.client.api.INode;

public class CachedNode {

	private INode node;

	/** children of a directory node */
	private IFile[] children;
	
	private Object extra;
	
	/**
	 * @return the extra content
	 */
	public Object getExtra() {
		return extra;
	}

	/**
	 * @param extra the extra content to set
	 */
	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public CachedNode(INode node) {
		this.node = node;
	}

	public String getPath() {
		return node.getAbsolutePath();
	}
	
	public int hashCode() {
		return node.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CachedNode)) {
			return false;
		}
		return this.node.equals(((CachedNode) obj).node);
	}

	public IFile[] getChildren() {
		return children;
	}

	public void setChildren(IFile [] children) {
		this.children = children;
	}

	public INode getNode() {
		return node;
	}

}
