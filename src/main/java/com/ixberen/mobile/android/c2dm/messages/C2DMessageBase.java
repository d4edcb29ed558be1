package com.ixberen.mobile.android.c2dm.messages;

import java.util.Map;

public abstract class C2DMessageBase implements C2DMessage {

	/**
	 * Per instance: each message keeps its own type.
	 */
	public String messageType = "";


	@Override
	public String getC2dmMessageType() {
		return messageType;
	}

	public abstract Map<String, String> toParamsMap();
}
