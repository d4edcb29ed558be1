package com.ixberen.client.api.eventx;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.ShareNotificationMessage_V5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivered by local or remote device when a new share is made.
 */
public class ShareEvent extends DockerEvent {
    /**
     * Every field is final, so an event cannot change after construction.
     */
    private final String comments;
    private final long expiration;
    private final String extraData;
    private final String fromPersonEmail;
    private final String fromPersonName;
    private final int fromPersonSystemUserID;
    private final String privilegies;
    private final String shareUID;
    private final int deviceId;
    private final String userUID;


    public static final byte NEW_SHARE = 17;
    public static final byte DELETION = 18;
    public static final int TYPE_CLOUD = 85;
    public static final int TYPE_DEVICE = 86;


    /**
     * Always true for ShareEvent and for ShareInternalEvent, which does not override it.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * "_class" is always "ShareEvent", even for a ShareInternalEvent, because it comes from the
     * ShareEvent class literal. comments, extraData and userUID are mapped to JSONObject.NULL so
     * their keys stay present. A null email, name, privilegies or shareUID is passed straight to
     * put, and org.json then leaves that key out. On JSONException the stack trace is printed and
     * the object filled so far is returned.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("_class", ShareEvent.class.getSimpleName());
            jo.put("expiration", this.expiration);
            jo.put("fromPersonEmail", this.fromPersonEmail);
            jo.put("fromPersonName", this.fromPersonName);
            jo.put("fromPersonSystemUserID", this.fromPersonSystemUserID);
            jo.put("privilegies", this.privilegies);
            jo.put("shareUID", this.shareUID);
            jo.put("deviceId", this.deviceId);
            jo.put("comments", this.comments != null ? this.comments : JSONObject.NULL);
            jo.put("extraData", this.extraData != null ? this.extraData : JSONObject.NULL);
            jo.put("userUID", this.userUID != null ? this.userUID : JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * shareUID comes first here although it is declared later. Keep the argument order in
     * parseToEvent and ShareInternalEvent aligned with this signature. No type is passed up, so
     * the no-argument DockerEvent constructor runs.
     */
    public ShareEvent(String shareUID, String comments, long expiration, String extraData, String fromPersonEmail,
                      String fromPersonName, int fromSystemPersonUserID, String privilegies, int deviceId, String userUID) {
        this.comments = comments;
        this.expiration = expiration;
        this.extraData = extraData;
        this.fromPersonEmail = fromPersonEmail;
        this.fromPersonName = fromPersonName;
        this.fromPersonSystemUserID = fromSystemPersonUserID;
        this.privilegies = privilegies;
        this.shareUID = shareUID;
        this.deviceId = deviceId;
        this.userUID = userUID;
    }

    /**
     * Retrieves the comments of the share.
     *
     * @return A string representing the comments associated with the share.
     */
    public String getComments() {
        return comments;
    }

    /**
     * Retrieves the expiration date of the share.
     *
     * @return A long value representing the expiration date of the share.
     */
    public long getExpiration() {
        return expiration;
    }

    /**
     * Retrieves the extra data associated with the share.
     *
     * @return A string representing the extra data associated with the share.
     */
    public String getExtraData() {
        return extraData;
    }

    /**
     * Retrieves the email address of the user who created the share.
     *
     * @return A string representing the email address of the user who created the share.
     */
    public String getFromPersonEmail() {
        return fromPersonEmail;
    }

    /**
     * Retrieves the name of the user who created the share.
     *
     * @return A string representing the name of the user who created the share.
     */

    public String getFromPersonName() {
        return fromPersonName;
    }

    /**
     * Retrieves the ID of the user who created the share.
     *
     * @return An integer representing the ID of the user who created the share.
     */
    public int getFromPersonSystemUserID() {
        return fromPersonSystemUserID;
    }

    /**
     * Retrieves the privileges associated with the share.
     *
     * @return A string representing the privileges associated with the share.
     */
    public String getPrivilegies() {
        return privilegies;
    }

    /**
     * Retrives the UID of the share.
     *
     * @return A string representing the UID of the share.
     */
    public String getShareUID() {
        return shareUID;
    }

    /**
     * Retrieves the ID of the device that created the share.
     *
     * @return An integer representing the ID of the device that created the share.
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Retrieves the UID of the user whose device posted the share message.
     *
     * @return A string representing the UID of the user whose device posted the share message.
     */
    public String getUserUID() {
        return userUID;
    }

    /**
     * Returns null for a null message or any type other than ShareNotificationMessage_V5, so
     * callers must check for null. The deviceId is taken from the message's peer ID.
     */
    public static ShareEvent parseToEvent(Message m) {
        if (!(m instanceof ShareNotificationMessage_V5))
            return null;
        ShareNotificationMessage_V5 sm = (ShareNotificationMessage_V5) m;
        return new ShareEvent(sm.getShareUID(), sm.getComments(), sm.getExpiration(), sm.getExtraData(),
                sm.getFromPersonEmail(), sm.getFromPersonName(), sm.getFromPersonSystemUserID(), sm.getPrivilegies(),
                sm.getPeerID(), sm.getUserUID());
    }

    /**
     * Represents an internal share event.
     */
    public static class ShareInternalEvent extends ShareEvent {
        /**
         * userUID is always null here, so toJSONObject writes it as JSON null.
         */
        public ShareInternalEvent(String shareUID, String comments, long expiration, String extraData, String fromPersonEmail,
                                  String fromPersonName, int fromSystemPersonUserID, String privilegies, int deviceId) {
            super(shareUID, comments, expiration, extraData, fromPersonEmail, fromPersonName, fromSystemPersonUserID,
                    privilegies, deviceId, null);
        }
    }
}
