/*
 * Holds one item of many kinds, told apart by the int type code from the constants above, with
 * display fields such as name, description, image resource and thumb flag, and untyped payloads in
 * node and extra. Equality and hashing rest only on type, uid and versionUID, so the other fields
 * can change without moving a node inside a set or map.
 */
package com.ixberen.mobile.android.data;

public class Node {
	public static final int NAMESPACE = 0;
	public static final int DIRECTORY = 1;
	public static final int FILE = 2;
	public static final int NETWORK = 9;
	public static final int PERSON = 16;
	public static final int IXBEREN = 8;
	public static final int UNDEFINED = 64;
	public static final int MOBILE_PEER= 51;
	public static final int SEARCH = 53;
	public static final int NETWORK_FILE = 56;
	public static final int NETWORK_DIRECTORY = 57;
	public static final int CONTACT_GROUP = 69;
	public static final int CONTACT_INTERNAL = 70;
	public static final int SHARE_LINE = 71;
	public static final int TRANSFER_ALERT = 72;
	public static final int DEVICE_ALERT = 80;
	public static final int COMPUTER_PEER = 52;
	public static final int SYSTEM_ROOTS = 85;
	public static final int SEPARATOR = 102;
	public static final int EVENT = 2027238232;
	
	public static final int TRF = 54;

	private static final String EMPTY = "";
	
	public String gdataID;
	public String name;
	public String path;
	public long lastModified = -1;
	public boolean isComplete = true;
	public long lentgh = 0;
	public boolean isRoot = false;
	public boolean isRelated = false;
	public boolean isShared = false;
	public int type;
	public int uid;
	public int versionUID;
	public String comments;
	public int versionNumber = 0;
	public NodePermissions permissions;
	public Object node;
	public int imageResource;
	public boolean isAvailable = true;
	public boolean hasDetails = false;
	/**
	 * The description starts as the empty string rather than null.
	 */
	public CharSequence description = EMPTY;
	public int subType = 0;
	public boolean hasThumb = false;
	public boolean isEnabled = true;
	public boolean isLocal = false;
	public int _childCount = 0;
	public int _sharedChildCount = -1;
	public boolean _allowAction = false;
	public boolean _isOwner = true;
	public boolean _isCached;
	public boolean _isSelected;
	public boolean _wakeSupported;
	public Object extra;
	static final String TAG="Node";
	
	/**
	 * Returns path, which is null until it is set.
	 */
	@Override
	public String toString() {
		return path;
	}
	
	/**
	 * Both permissions default to true; the permissions field itself starts null.
	 */
	public static class NodePermissions
	{
		public boolean canRead = true;
		public boolean canWrite = true;
	}

	/**
	 * Mixes the same three fields that equals compares. For example, type 2, uid 5 and versionUID
	 * 0 give ((31+2)*31+5)*31 = 31868.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + uid;
		result = prime * result + versionUID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This needs an exact class match, so a NodeGroup never equals a plain Node, even when the
		// three fields match.
		if (getClass() != obj.getClass())
			return false;
		Node other = (Node) obj;
		if (type != other.type)
			return false;
		if (uid != other.uid)
			return false;
		if (versionUID != other.versionUID)
			return false;
		return true;
	}
	
	
}
