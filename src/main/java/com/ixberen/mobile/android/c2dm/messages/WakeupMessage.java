/*
 * Carries a wake-up request for a peer: a peer ID, a user name, a Wi-Fi-only flag and an optional
 * social user ID. The sending side builds an instance and calls toParamsMap. That yields data.type
 * plus data.contents, which holds the four fields as one JSON object. The receiving side creates
 * an empty instance and calls c2dmDecodeContents to fill the fields back from that JSON.
 */
package com.ixberen.mobile.android.c2dm.messages;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeupMessage extends C2DMessageBase {

	private int peerID;
	private String username;
	private boolean wakeOnWifiOnly;
	private String  socialUserID;

	/**
	 * Used by C2DMessageBuilder before decoding.
	 */
	public WakeupMessage() {
		messageType = TYPE_WAKE_UP;
	}
	public WakeupMessage(int peerID) {
		// Sets the type, which toParamsMap sends as data.type.
		messageType = TYPE_WAKE_UP;
		this.peerID = peerID;
	}
	
	@Override
	public void c2dmDecodeContents(String contents) {
		
		try {
			
			// A parse error, or a missing peerID, username or wakeOnWifiOnly key, is only printed.
			// Fields read before the failure keep their new values, and later fields keep their
			// old ones.
			JSONObject json = new JSONObject(contents);
			this.peerID = json.getInt("peerID");
			this.username = json.getString("username");
			this.wakeOnWifiOnly = json.getBoolean("wakeOnWifiOnly");
			// socialUserID is optional, and an absent key decodes to null.
			this.socialUserID = json.has("socialUserID") ? json.getString("socialUserID") : null;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public String c2dmEncodeContents() {
		
		try {
			JSONObject json = new JSONObject();
			json.put("peerID", peerID);
			json.put("username", username);
			json.put("wakeOnWifiOnly", wakeOnWifiOnly);
			// A null ID is written as JSONObject.NULL, so the key is present in every encoded
			// object.
			json.put("socialUserID", (socialUserID == null) ? JSONObject.NULL : socialUserID);
			
			return json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when building the JSON throws, so the contents sent are then the empty
		// string.
		return "";
	}
	
	@Override
	public Map<String, String> toParamsMap() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data.type", messageType);
		params.put("data.contents", c2dmEncodeContents() );
		
		return params;
	}
	
	public int getPeerID() {
		return peerID;
	}
	
	public void setPeerID(int peerID) {
		this.peerID = peerID;
	}

	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public boolean isWakeOnWifiOnly() {
		return wakeOnWifiOnly;
	}
	
	public void setWakeOnWifiOnly(boolean wakeOnWifiOnly) {
		this.wakeOnWifiOnly = wakeOnWifiOnly;
	}
	
	public String getSocialUserID(){
		return socialUserID;
	}
	
	public void setSocialUserID(String socialUserID){
		this.socialUserID = socialUserID;
	}
	

}
