package com.ixberen.mobile.android.c2dm.messages;

import java.util.Map;

public abstract class C2DMessageBase implements C2DMessage {

	/**
	 * Static: every subclass and instance shares one value, and the last assignment wins.
	 */
	public static String messageType = "";


	@Override
	public String getC2dmMessageType() {
		return messageType;
	}

	public abstract Map<String, String> toParamsMap();
}
