/*
 * Describes one share entry and converts it to and from org.json objects and arrays. Only
 * systemUserID, shareUID, nodeHash, shareLineID and privileges travel in JSON; the transient
 * fields are local working state. Equality and hashing use only nodeHash, shareUID and
 * systemUserID, so toNativeCollection's set merges entries that differ only in shareLineID or
 * privileges. getIdentifier returns whatever key was stored in _syncIdentifierKey.
 */
package com.ixberen.client.api;

import com.ixberen.server.sync.Syncable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteShareData implements Syncable {
	/**
	 * System User ID of another ixberen user
	 */
	public int systemUserID;

	public String shareUID;

	public String nodeHash;

	public Long shareLineID;

	/**
	 * Permission letters for the share; "w" grants write access.
	 */
	public String privileges;

	/**
	 * Starts true for every new instance, including those built by toObject.
	 */
	public transient boolean remove = true;

	public transient String _syncIdentifierKey;

	public transient Object extras;

	public transient String cleanPath;

	public transient String filter;

	public transient boolean waitingForUserRegistration;

	/**
	 * Null privileges give false without consulting PermissionsWrapper.
	 */
	public boolean hasWritePrivilege() {
		return this.privileges != null && ShareManager.PermissionsWrapper.contains(this.privileges, "w");
	}

	/**
	 * Keys must match the ones toObject reads, including "privilegies". org.json's put drops a key
	 * whose value is null, so a null shareLineID or privileges is left out.
	 */
	public JSONObject toJSONObject() throws Exception {
		JSONObject json = new JSONObject();
		json.put("systemUserID", this.systemUserID);
		json.put("shareUID", this.shareUID);
		json.put("nodeHash", this.nodeHash);
		json.put("shareLineID", this.shareLineID);
		json.put("privilegies", this.privileges);
		return json;
	}

	public static RemoteShareData toObject(JSONObject json) throws Exception {
		RemoteShareData rsd = new RemoteShareData();
		// getString throws if shareUID or nodeHash is absent, so both are required.
		rsd.shareUID = json.getString("shareUID");
		rsd.nodeHash = json.getString("nodeHash");
		rsd.systemUserID = json.getInt("systemUserID");
		// A missing shareLineID becomes 0, so a null written by toJSONObject comes back as 0
		// rather than null.
		rsd.shareLineID = json.has("shareLineID") ? json.getLong("shareLineID") : 0L;
		// isNull is true for both a JSON null and an absent key, so a null privileges round-trips
		// as null.
		rsd.privileges = json.isNull("privilegies") ? null : json.getString("privilegies");
		return rsd;
	}

	public static JSONArray toJSONArray(Collection<RemoteShareData> items) throws Exception {
		JSONArray ja = new JSONArray();
		for (RemoteShareData item : items) {
			ja.put(item.toJSONObject());
		}
		return ja;
	}

	public static Set<RemoteShareData> toNativeCollection(JSONArray items) throws Exception {
		Set<RemoteShareData> set = new HashSet<RemoteShareData>();
		for (int i = 0; i < items.length(); ++i) {
			set.add(RemoteShareData.toObject(items.getJSONObject(i)));
		}
		return set;
	}

	@Override
	public int hashCode() {
		// Fields mirror equals; changing one requires changing the other, or HashSet lookups stop
		// matching.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.nodeHash == null) ? 0 : this.nodeHash.hashCode());
		result = prime * result + ((this.shareUID == null) ? 0 : this.shareUID.hashCode());
		result = prime * result + this.systemUserID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (this.getClass() != obj.getClass()) return false;
		RemoteShareData other = (RemoteShareData) obj;
		if (this.nodeHash == null) {
			if (other.nodeHash != null) return false;
		} else if (!this.nodeHash.equals(other.nodeHash)) return false;
		if (this.shareUID == null) {
			if (other.shareUID != null) return false;
		} else if (!this.shareUID.equals(other.shareUID)) return false;
		if (this.systemUserID != other.systemUserID) return false;
		return true;
	}

	@Override
	public String getIdentifier() {
		return this._syncIdentifierKey;
	}

}
