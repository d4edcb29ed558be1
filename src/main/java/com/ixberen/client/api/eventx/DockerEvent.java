/*
 * Abstract event carrying a one-byte type; subclasses opt into persistence by overriding
 * isPersistent, and toJSONObject gives a JSON form naming the concrete class.
 */
package com.ixberen.client.api.eventx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every event the EventDispatcher delivers. eventType tells the kind of event within its
 * class; a persistent event is handed to the PersistenceStore after delivery.
 */
public abstract class DockerEvent {

	protected byte eventType;

	public DockerEvent() {
	}

	public DockerEvent(byte eventType) {
		this.eventType = eventType;
	}

	public byte getEventType() {
		return eventType;
	}

	public boolean isPersistent() {
		return false;
	}

	public JSONObject toJSONObject() {
		JSONObject jo = new JSONObject();
		try {
			// getSimpleName gives the runtime subclass name, for example "ConnectionEvent" for a
			// ConnectionEvent, not "DockerEvent".
			jo.put("_class", getClass().getSimpleName());
			jo.put("eventType", eventType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Keeps persistent events for a user.
	 */
	public interface PersistenceStore {
		void persistEvent(DockerEvent event, String userUid);
	}
}
