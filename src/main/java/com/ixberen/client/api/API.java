/*
 * Shared constants for the client API: status codes, the URL timeout, connection modes, property
 * names, device states, ownership and object-type codes, field lengths and transfer names. The
 * nested helper builds a user's profile image URL from the running peer's client domain.
 */
package com.ixberen.client.api;

public interface API {

	String VERSION = "5.2";
	
	 final static byte STATUS_SUCCESS = 0;
	 final static byte STATUS_ERROR   = 1;
	 
	 /**
	  * Worked value: 1000 × 60 × 5 = 300000 milliseconds.
	  */
	 final static int  URL_TIMEOUT_VALUE = 1000 * 60 * 5; // timeout an URL requests in 5 minutes
	 
	 final static int MODE_AUTO = 0;
	 final static int MODE_FORCE_PROXY = 1;
	 final static int MODE_FORCE_DIRECT = 2;
	 
	 final static String BUCKET_PROPERTY_NAME = "ixberen_files";
	 final static String AWS_ACCESS_KEY_PROPERTY_NAME = "mdta1";
	 final static String AWS_SECRET_KEY_PROPERTY_NAME = "mdta2";
	 final static String USER_PASS                    = "mdta3";
	 
	 final static String NONE_STRING = "none";
	 
	 @Deprecated
	 final static String EMPTY = "empty";
	 
	 final static byte DEV_OFFLINE = 10;
	 final static byte DEV_ONLINE  = 11;
	 
	 final static byte DEV_REFRESH = 12;
	 
	 // Resources ownership
	 final static int RESOURCE_OWNER = 10;
	 final static int RESOURCE_SHARED  = 11;
	 
	 final static int GET = 11;
	 final static int PUT = 10;
	 
	 // boolean false
	 final static int FALSE = 0;
	 
	 // boolean true
	 final static int TRUE = 1;
	 
	 /**
	  * Object-type codes in use: DIRECTORY is 0, FILE is 1 and NAMESPACE is 2.
	  */
	 public final static int NAMESPACE = 2;
	 public final static int DIRECTORY = 0;
	 public final static int FILE      = 1;
	 
	 public final static int EMAIL_FIELD_LENGTH = 200;
	 public final static int FILE_NAME_FIELD_LENGTH = 200;
	 
	 public final static String BLANK = "";
	 
	 public final static String TRANSFER_FILE = "transfer.dat";
	 public final static String TRANSFER_DIRECTORY = "transfer";
	 
	 public final static int HTTP_STREAM = 12;
	 
	 public static class HttpApi {
		 public final static String profileImageUrl = "/engine?action=profileimage&user=";
		 
		 public static String getProfileImageUrl(String userUID)
		 	throws ConnectionException
		 {
			 String clientDomain = Peer.getRunningInstance().connectionData.getClientDomain();
			 return "http://" + clientDomain + profileImageUrl+userUID;
		 }
	 }
}
