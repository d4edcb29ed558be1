/*
 * Abstract base for nodes that keeps a name, a category, a cached flag and a node type fixed by
 * the constructor, and answers the INode getters from these fields.
 */
package com.ixberen.client.api;

import java.io.Serializable;

public abstract class BaseNode implements INode, Serializable {

	private static final long	serialVersionUID	= 4837357144107193900L;

	public static class Uri {
		public String			uri;

	}

	public static enum NodeCategoryType {
		REGULAR("regular"), IMAGE("image"), AUDIO("audio"), VIDEO("video"), CONTACT("contact");

		String	key;

		NodeCategoryType(String key) {
			this.key = key;
		}
	}

	protected String			name;
	/**
	 * Starts as REGULAR; subclasses overwrite it, as AudioFile does with AUDIO.
	 */
	protected NodeCategoryType	categoryType	= NodeCategoryType.REGULAR;
	private boolean				isCached		= false;

	protected NodeType			nodeType;

	public static enum NodeType {
		TYPE_IFILE(10), TYPE_PFILE(11), TYPE_NAMESPACE(12);

		int	type;

		NodeType(int type) {
			this.type = type;

		}

	}

	protected BaseNode(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isCached() {
		return this.isCached;
	}

	/**
	 * Protected, so outside callers can read the flag but not change it.
	 */
	protected void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	@Override
	public NodeType getNodeType() {
		return nodeType;

	}
}
