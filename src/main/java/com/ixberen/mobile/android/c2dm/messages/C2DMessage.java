/*
 * Defines what each push message offers: its type string, its contents encoded to and decoded from
 * one string, and a map of send parameters.
 */
package com.ixberen.mobile.android.c2dm.messages;

import java.util.Map;

public interface C2DMessage {
	
	String TYPE_WAKE_UP = "wu";
	String TYPE_SHARE_NOTIFICATION = Byte.toString((byte) 12);
	
	Map<String, String> toParamsMap();
	
	String c2dmEncodeContents();
	
	void c2dmDecodeContents(String contents);
	
	String getC2dmMessageType();
	
	final String C2DM_MESSAGE_TYPE = "type";
	final String C2DM_MESSAGE_CONTENTS = "contents";
	
}
