/*
 * Describes a peer-to-peer transfer between a source and a target PFile and converts it to and
 * from a flat JSON object. The keys come from the base Transference attributes plus the short
 * codes in the nested Attributes enum. Encoding and decoding each return null when the JSON
 * library reports an error. The serving flag is not part of the JSON, so a decoded instance always
 * has it false.
 */
package com.ixberen.client.api;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PTransference extends Transference {

	public enum Attributes {
		SOURCE("_sf"), TARGET("_tf"), IS_SERVING("_is"), PFILE_LENGTH("_pl");

		private final String value;

		private Attributes(String value) {
			this.value = value;
		}

		public String getAttributeValue() {
			return this.value;
		}
	}

	private PFile source;
	private PFile target;
	private boolean isServing;
	private long length;

	public P2PTransference() {
		super.setType(P2P);
		// Resume is off by default, though decodeTransference replaces it with the value from the
		// JSON.
		this.resumeSupported = false;
	}

	@Override
	public FileTransferSet getTransferSet() throws ConnectionException {
		// Always returns null for this transfer type.
		return null;
	}

	public static JSONObject encodeTransference(P2PTransference t) {
		JSONObject obj = null;

		try {
			obj = new JSONObject();
			obj.put(Transference.Attributes.CHECKSUM.getAttributeValue(),
					t.getChecksum());
			// Source and target are stored as their toString text and rebuilt with the PFile
			// string constructor on decode.
			obj.put(Attributes.SOURCE.getAttributeValue(), t.getSource()
					.toString());
			obj.put(Transference.Attributes.NODE_UID.getAttributeValue(),
					t.getNodeUID());
			obj.put(Transference.Attributes.TYPE.getAttributeValue(),
					t.getType());
			obj.put(Transference.Attributes.TRANSACTION_ID.getAttributeValue(),
					t.getTransactionID());
			obj.put(Attributes.TARGET.getAttributeValue(), t.getTarget()
					.toString());

			obj.put(Transference.Attributes.TRANSFERENCE_ID.getAttributeValue(),
					t.getTransferenceID());
			// The length is written from the field, under the same key that decodeTransference
			// reads back with getLong.
			obj.put(P2PTransference.Attributes.PFILE_LENGTH
					.getAttributeValue(), t.length);
			obj.put(Transference.Attributes.IS_RESUME_SUPPORTED
					.getAttributeValue(), t.isResumeSupported());

		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	public static P2PTransference decodeTransference(JSONObject jsonObject) {
		P2PTransference t = new P2PTransference();

		try {
			// Every key is read with a throwing getter, so a missing or mistyped value makes the
			// whole decode return null rather than a partly filled object.
			t.setChecksum(jsonObject
					.getString(Transference.Attributes.CHECKSUM
							.getAttributeValue()));
			t.setSource(new PFile(jsonObject.getString(Attributes.SOURCE
					.getAttributeValue())));
			t.setNodeUID(jsonObject
					.getLong(Transference.Attributes.NODE_UID
							.getAttributeValue()));
			t.setType(jsonObject.getInt(Transference.Attributes.TYPE
					.getAttributeValue()));
			t.setTransactionID(jsonObject
					.getString(Transference.Attributes.TRANSACTION_ID
							.getAttributeValue()));
			t.setTarget(new PFile(jsonObject.getString(Attributes.TARGET
					.getAttributeValue())));
			t.setTransferenceID(jsonObject
					.getLong(Transference.Attributes.TRANSFERENCE_ID
							.getAttributeValue()));
			t.setLength(jsonObject
					.getLong(P2PTransference.Attributes.PFILE_LENGTH
							.getAttributeValue()));
			t.setResumeSupported(jsonObject
					.getBoolean(Transference.Attributes.IS_RESUME_SUPPORTED
							.getAttributeValue()));

		} catch (JSONException e) {
			e.printStackTrace();
			t = null;
		}

		return t;
	}

	public PFile getSource() {
		return source;
	}

	public void setSource(PFile source) {
		this.source = source;
	}

	public PFile getTarget() {
		return target;
	}

	public void setTarget(PFile target) {
		this.target = target;
	}

	public boolean isServing() {
		return isServing;
	}

	public void setServing(boolean isServing) {
		this.isServing = isServing;
	}

	public long getLentgh() {
		return length;
	}

	public void setLength(long lentgh) {
		this.length = lentgh;
	}
}
