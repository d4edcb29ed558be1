/*
 * Carries a share notification between peers in two encodings. write and read move it as a binary
 * record: a short descriptor, a short size, a type byte, then every field in a fixed order, with
 * slot1 last. read takes values by position only, so both methods must list the fields in the same
 * order. For the push channel, c2dmEncodeContents turns the same fields, minus slot1, into a JSON
 * object, and c2dmDecodeContents applies one onto an existing instance. toParamsMap wraps the
 * encoded JSON with the type tag in a two-entry string map.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;
import com.ixberen.common.protocol.Routable;
import com.ixberen.mobile.android.c2dm.messages.C2DMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareNotificationMessage_V5 extends MessageHeader implements Message, Routable, C2DMessage {

	private static final long serialVersionUID = 6723745994002661098L;
	/**
	 * The text fields start as "none" or "" so writeUTF always has a value to send. transactionID
	 * and shareUID have no default, and writeUTF throws NullPointerException on null, so both must
	 * be set before write.
	 */
	private String fromPersonName = "none";
	private String fromPersonEmail = "none";
	private int fromPersonSystemUserID;
	private int toPersonSystemUserID;
	private int peerID;
	private String privilegies = "none";
	private String extraData = "none";
	private String transactionID;
	private long expiration;
	private String comments = "none";
	private String shareUID;
	private String userUID = "";
	private String slot1 = "";

	public ShareNotificationMessage_V5() {
		super();
		messageType = MessageTypes.SHARE_NOTIFICATION;

		// write sends this descriptor first, and read overwrites it with whatever the stream
		// carries.
		protocolDescriptor = 22623;

	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {

		// The size field here is the fixed value 3 whatever the body holds, so a reader finds the
		// body's end by parsing every field, not from the size.
		this.messageSize = 3;
		dos.writeShort(this.protocolDescriptor);
		dos.writeShort(this.messageSize);
		dos.writeByte(this.messageType);

		// Each writeUTF writes a two-byte length and then modified UTF-8. A string whose encoding
		// passes 65535 bytes throws UTFDataFormatException and leaves the stream partly written.
		dos.writeUTF(this.fromPersonName);
		dos.writeUTF(this.fromPersonEmail);
		dos.writeInt(this.fromPersonSystemUserID);
		dos.writeInt(this.toPersonSystemUserID);
		dos.writeInt(this.peerID);
		dos.writeUTF(this.privilegies);
		dos.writeUTF(this.extraData);
		dos.writeUTF(this.transactionID);
		dos.writeLong(this.expiration);
		dos.writeUTF(this.comments);
		dos.writeUTF(this.shareUID);
		dos.writeUTF(this.userUID);
		dos.writeUTF(this.slot1);

	}

	@Override
	public void read(final DataInputStream dis) throws IOException {

		// The header is read too, so messageType and protocolDescriptor become what the sender
		// wrote. An input shorter than the full record ends in EOFException, with the fields read
		// so far already replaced.
		this.protocolDescriptor = dis.readShort();
		this.messageSize = dis.readShort();
		this.messageType = dis.readByte();
		this.fromPersonName = dis.readUTF();
		this.fromPersonEmail = dis.readUTF();
		this.fromPersonSystemUserID = dis.readInt();
		this.toPersonSystemUserID = dis.readInt();
		this.peerID = dis.readInt();
		this.privilegies = dis.readUTF();
		this.extraData = dis.readUTF();
		this.transactionID = dis.readUTF();
		this.expiration = dis.readLong();
		this.comments = dis.readUTF();
		this.shareUID = dis.readUTF();
		this.userUID = dis.readUTF();
		this.slot1 = dis.readUTF();

	}

	public String getFromPersonName() {
		return this.fromPersonName;
	}

	public void setFromPersonName(final String fromPersonName) {
		this.fromPersonName = fromPersonName;
	}

	public String getFromPersonEmail() {
		return this.fromPersonEmail;
	}

	public void setFromPersonEmail(final String fromPersonEmail) {
		this.fromPersonEmail = fromPersonEmail;
	}

	public int getFromPersonSystemUserID() {
		return this.fromPersonSystemUserID;
	}

	public void setFromPersonSystemUserID(final int fromPersonSystemUserID) {
		this.fromPersonSystemUserID = fromPersonSystemUserID;
	}

	public int getPeerID() {
		return this.peerID;
	}

	public void setPeerID(final int peerID) {
		this.peerID = peerID;
	}

	public String getPrivilegies() {
		return this.privilegies;
	}

	public void setPrivilegies(final String privilegies) {
		this.privilegies = privilegies;
	}

	public String getExtraData() {
		return this.extraData;
	}

	public void setExtraData(final String extraData) {
		this.extraData = extraData;
	}

	@Override
	public String getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(final String transactionID) {
		this.transactionID = transactionID;
	}

	public long getExpiration() {
		return this.expiration;
	}

	public void setExpiration(final long expiration) {
		this.expiration = expiration;
	}

	public String getComments() {
		return this.comments;
	}

	public void setComments(final String comments) {
		this.comments = comments;
	}

	public String getShareUID() {
		return this.shareUID;
	}

	public void setShareUID(final String shareUID) {
		this.shareUID = shareUID;
	}

	public String getUserUID() {
		return this.userUID;
	}

	public void setUserUID(final String userUID) {
		this.userUID = userUID;
	}

	public int getToPersonSystemUserID() {
		return this.toPersonSystemUserID;
	}

	public void setToPersonSystemUserID(final int toPersonSystemUserID) {
		this.toPersonSystemUserID = toPersonSystemUserID;
	}

	@Override
	public boolean supportsC2dm() {
		return true;
	}

	@Override
	public String getC2dmMessageType() { return TYPE_SHARE_NOTIFICATION; }

	@Override
	public void c2dmDecodeContents(String contents) {
		JSONObject j;
		try {
			// A text key that is missing, as c2dmEncodeContents leaves a null one out, keeps the
			// field's value; a missing or mistyped number throws part-way through. slot1 is never
			// touched here.
			j = new JSONObject(contents);
			fromPersonName = j.optString("fromPersonName", fromPersonName);
			fromPersonEmail = j.optString("fromPersonEmail", fromPersonEmail);
			fromPersonSystemUserID = j.getInt("fromPersonSystemUserID");
			toPersonSystemUserID = j.getInt("toPersonSystemUserID");
			peerID = j.getInt("peerID");
			privilegies = j.optString("privilegies", privilegies);
			extraData = j.optString("extraData", extraData);
			transactionID = j.optString("transactionID", transactionID);
			expiration = j.getLong("expiration");
			comments = j.optString("comments", comments);
			shareUID = j.optString("shareUID", shareUID);
			userUID = j.optString("userUID", userUID);
		} catch (JSONException e) {
			// The error is only printed. Fields assigned before the failing key keep their new
			// values, and the caller sees no sign of failure.
			e.printStackTrace();
		}
	}

	@Override
	public String c2dmEncodeContents() {
		// org.json drops a key whose value is null. An unset transactionID or shareUID therefore
		// leaves that key out, and the receiving side keeps its own value for it.
		JSONObject j = new JSONObject();
		try {
			j.put("fromPersonName", fromPersonName);
			j.put("fromPersonEmail", fromPersonEmail);
			j.put("fromPersonSystemUserID", fromPersonSystemUserID);
			j.put("toPersonSystemUserID", toPersonSystemUserID);
			j.put("peerID", peerID);
			j.put("privilegies", privilegies);
			j.put("extraData", extraData);
			j.put("transactionID", transactionID);
			j.put("expiration", expiration);
			j.put("comments", comments);
			j.put("shareUID", shareUID);
			j.put("userUID", userUID);
			return j.toString();
		} catch (JSONException e) {
			// A failure returns null rather than throwing, and toParamsMap then stores that null
			// as the contents value.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Map<String, String> toParamsMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("data.type", TYPE_SHARE_NOTIFICATION);
		// The contents are encoded on every call, so later setter changes show up in the next map.
		// A failed encode puts null here, which HashMap accepts.
		map.put("data.contents", c2dmEncodeContents());
		return map;
	}

}
