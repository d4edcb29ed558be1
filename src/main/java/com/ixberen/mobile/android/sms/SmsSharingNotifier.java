/*
 * Sends SMS texts built from two string-resource templates by replacing placeholder tokens.
 * notifyPersonForUrlAcess fills in a sender name and a URL for one phone number.
 * notifyPersonForShare fills in, for each share entry that has a cellphone, the person's name, the
 * running peer's login, a share address and the person's email. Each text is split by
 * SmsManager.divideMessage and sent with sendMultipartTextMessage. Both methods are static and use
 * no state other than the two templates.
 */
package com.ixberen.mobile.android.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.ixberen.client.api.ConnectionData;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerSettings;
import com.ixberen.client.api.Person;
import com.ixberen.client.api.ShareData;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.log.TLog;

import java.net.URL;
import java.util.ArrayList;

public class SmsSharingNotifier {

	/**
	 * Both templates are resolved once, at class initialization, and are then reused as the base
	 * for every message.
	 */
	private static final String smsSharingMessage = TApplication.getRString(R.string.SmsSharingNotifier_0);
	private static final String smsAccessMessage = TApplication.getRString(R.string.SmsSharingNotifier_1);
	
	public static void notifyPersonForUrlAcess(Context c, String senderName, String cellphone, URL url) throws ConnectionException{
		// Copies the template through its bytes in the platform charset before the placeholders
		// are replaced.
		String message = new String(smsAccessMessage.getBytes());

		
		SmsManager smsManager = SmsManager.getDefault();
		// A broadcast PendingIntent with an empty Intent, request code 0 and no flags serves as
		// the only sent and delivery callback.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, new Intent(), 0);

		// A token the template does not contain is left untouched, and a null senderName or URL
		// makes String.replace throw.
		message = message.replace("<2?>", senderName);
		message = message.replace("<?3>", url.toExternalForm());
		TLog.error("notifyPersonForUrlAcess", message);

		// The same one-element list is passed as both the sent list and the delivery list, even
		// when divideMessage returns several parts.
		ArrayList<PendingIntent> events = new ArrayList<PendingIntent>();
		events.add(pendingIntent);
		ArrayList<String> parts = smsManager.divideMessage(message);
		smsManager.sendMultipartTextMessage(cellphone, null, parts, events, events);
		
	}

	
	public static void notifyPersonForShare(Context c, ShareData[] shDataArray) throws ConnectionException {

		String message = smsSharingMessage;
		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, new Intent(), 0);
				
		for(ShareData shData : shDataArray) {
			Person person = shData.getPerson();
			String cellphone = person.getCellphone();
			// Entries whose person has a null or empty cellphone are skipped, so no SMS is sent
			// for them.
			if ((cellphone != null) && (!cellphone.equals(""))) {
				PeerSettings peerSetting = Peer.getRunningInstance().getSettings();
				ConnectionData connData = Peer.getRunningInstance().getConnectionData();
				// The message is reset from the template on each pass because the previous
				// recipient's text no longer holds the tokens.
				message = smsSharingMessage;
				message = message.replace("<1?>", person.getName());
				message = message.replace("<2?>", peerSetting.getUserLogin());
				String shareAddress = "http://" + connData.getClientDomain() + "/share?uid="
						+ shData.getShareUID();
				message = message.replace("<?3>", shareAddress);
				message = message.replace("<?4>", person.getEmail());
				TLog.error("SmsSharingNotifier", cellphone + " " + message);
				ArrayList<PendingIntent> events = new ArrayList<PendingIntent>();
				events.add(pendingIntent);
				ArrayList<String> parts = smsManager.divideMessage(message);
				smsManager.sendMultipartTextMessage(cellphone, null, parts, events, events);
			}
		}
	}
}
