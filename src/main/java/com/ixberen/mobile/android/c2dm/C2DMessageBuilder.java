/*
 * Turns a received push Intent into a message object. It reads the type extra, picks the class for
 * that type, and has the new object decode the contents extra into its own fields. Any
 * unrecognised type returns null, so callers must check the result.
 */
package com.ixberen.mobile.android.c2dm;

import android.content.Intent;

import com.ixberen.common.protocol.data.ShareNotificationMessage_V5;
import com.ixberen.mobile.android.c2dm.messages.C2DMessage;
import com.ixberen.mobile.android.c2dm.messages.WakeupMessage;
import com.ixberen.mobile.android.log.TLog;

public class C2DMessageBuilder {
	
	public static C2DMessage build(Intent intent){
		
		String type = intent.getExtras().getString(C2DMessage.C2DM_MESSAGE_TYPE);
		TLog.error("C2DMessageBuilder", type);
		
		C2DMessage message = null;
		
		// Types are matched with equals against the interface's string constants. A type matching
		// neither constant skips both branches and leaves message null.
		if( type.equals(C2DMessage.TYPE_WAKE_UP) ){
			
			String contents = intent.getExtras().getString(C2DMessage.C2DM_MESSAGE_CONTENTS);
			TLog.error("C2DMessageBuilder", "building WakeupMessage: " + contents);
			
			message  = new WakeupMessage();
			// Decoding fills the fields; the constructor sets messageType.
			message.c2dmDecodeContents(contents);
		}
		else if( type.equals(C2DMessage.TYPE_SHARE_NOTIFICATION) ){
			
			String contents = intent.getExtras().getString(C2DMessage.C2DM_MESSAGE_CONTENTS);
			TLog.error("C2DMessageBuilder", "building ShareNotificationMessage: " + contents);
			
			message = new ShareNotificationMessage_V5();
			message.c2dmDecodeContents(contents);
		}

		return message;
	}
	
	

}
