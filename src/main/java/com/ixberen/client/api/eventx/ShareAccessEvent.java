package com.ixberen.client.api.eventx;

/**
 * Delivered by local or remote device when a share is accessed
 */
public class ShareAccessEvent extends DockerEvent {
    private String visitorName;
    private String visitorEmail;
    private String userUID;
    /**
     * Holds BROWSING or TRANSFERRING. It is stored as an int although those constants are bytes.
     */
    private int accessType;

    public static final byte BROWSING = 19;
    public static final byte TRANSFERRING = 20;

    /**
     * No type is passed up, so the implicit no-argument DockerEvent constructor runs and no event
     * type byte is set here.
     */
    public ShareAccessEvent(String visitorName, String visitorEmail, int accessType, String userUID) {
    this.visitorName = visitorName;
    this.visitorEmail = visitorEmail;
    this.accessType = accessType;
    this.userUID = userUID;
  }
    
/**
 * Retrieves the name of the visitor.
 * 
 * @return A string representing the name of the visitor.
 */
  public String getVisitorName() {
    return visitorName;
  }

/**
 * Retrieves the email address of the visitor.
 *
 * @return A string representing the visitor's email address.
 */
  public String getVisitorEmail() {
    return visitorEmail;
  }

/**
 * Retrieves the access type of the share.
 * 
 * @return An integer representing the access type: one of BROWSING or TRANSFERRING
 */
  public int getAccessType() {
    return accessType;
  }

/**
 * This string will uniquely identify the user whose device has requested access to the share
 * 
 * @return A string representing the user's UID.
 */
  public String getUserUID() {
    return userUID;
  }

}
