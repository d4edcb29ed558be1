/*
 * Central table of one-byte message type codes shared by client and server. Each message class
 * stores one of these in messageType in its constructor and writes it with writeByte as the fifth
 * header byte, after the two-byte protocol descriptor and the two-byte size; readers take it back
 * with readByte. The field is a signed Java byte, so every code must lie in -128..127, and all
 * codes here fall between 1 and 0x7E (126). The constants are implicitly public static final, so
 * they are compile-time values inlined into every class that uses them.
 */
package com.ixberen.common.protocol;

public interface MessageTypes {

	byte LOGOUT = 1;

	byte READY_FOR_TRANSFER = 5;
	byte FILE_DELETED = 4;
	byte FILE_TRANSFER_STATE = 6;
	
	
	/** 
	 * Redirection instruction (from server to client). Redirect session to another server.
	 * Sent from: Server
	 * Sent to: Client
	 */
	byte REDIRECTION = 15;	
	/**
	 * Codes mix decimal and hexadecimal literals, so convert to one base before picking a new
	 * code. For example, REDIRECTION's 15 is 0x0F and PERSON_COMMAND's 58 is 0x3A.
	 */
	byte SHARE_NOTIFICATION = 0x0C;
	byte FILE_OBSERVER_NOTIFICATION = 0x0D;
	
	byte FILE_UPLOAD_TRANSFER = 0x0A;
	
	byte STOP_FILE_TRANSFER = 0x0B;
	
	byte C2DM_DEVICE_WEAKUP = 0x5F;
	
	byte FILE_REQUEST = 0x61;
	
	/**
	 * Replies sit at no fixed offset from their requests. Here the reply is request + 1 (0x61 to
	 * 0x62), but FILE_UPLOAD_REQUEST 0x51 pairs with 0x53 and TRF_COMMAND 0x4e with 0x4d, so look
	 * each pair up by name.
	 */
	byte FILE_REQUEST_REPLY = 0x62;

	byte GDATA_REQUEST = 0x30;

	byte GDATA_REQUEST_RESPONSE = 0x31;
	
    byte MAGIC_RESPONSE = 0x37;
    
    byte DELETE_REQUEST = 0x34;
	
	byte P2P_FILE_TRANSFER_REQUEST = 0x17;

	/** 
	 * Register client. Registered clients are receiving server administration messages.
	 * Sent from: Client
	 * Sent to: Server
	 * Content 
	 * User name -> UTF-8
	 * Password -> UTF-8
	 */
	byte HELLO_SERVER = 0x45;

	/** 
	 * Notify the registration was successful
	 * Sent from: Server
	 * Sent to: Client
	 */
	byte HELLO_CLIENT = 0x44;

	/**
	 * Holds 0x41, the same byte as REDIRECTION_SERVER_REPLY below, so a receiver switching on the
	 * type byte alone sees one code for both.
	 */
	byte PEER_NODE_SHARE = 0x41;

	byte REDIRECTION_SERVER = 0x40;

	byte REDIRECTION_SERVER_REPLY = 0x41;

	byte ALIVE = 0x43;
	
	byte PEER_LIST_SHARED_FILES = 0x46;
	
	byte PEER_NODE_SHARE_REPLY = 0x42;

	byte SERVER_STATE = 0x13;

	/**
	 * Get the UID of a preview file for a certain node
	 */
	byte NODE_PREVIEW_UID_REQUEST = 0x11;
	byte NODE_PREVIEW_UID_RESPONSE = 0x12;

	byte FILE_UPLOAD_REQUEST = 0x51;

	byte FILE_UPLOAD_REQUEST_RESPONSE = 0x53;

	byte PEER_REQUEST_STATE = 0x3c;
	
	byte PEER_PREPARE_FILE_TRANSFER = 0x47;
	
	byte NETWORK_UPDATE = 0x5b;

	byte P2P_OPERATION = 0x5c;
	
	byte P2P_OPERATION_REPLY = 0x5d;
	
	
	byte MIME = 0x58;
	byte MIME_RESPONSE = 0x59;
	
	byte PEER_START_PROXY_TRANSFER = 0x48;
	
	byte PLAY = 0x49;

	byte PEER_READY_TO_TRANSFER = 0x4a;

	byte SEARCH = 0x4b;
	byte SEARCH_RESPONSE = 0x4c;

	byte CANCEL_TRANSFERENCE_REPLY = 0x7b;

	byte SET_PROPERTY = 0x50;
	byte SET_PROPERTY_REPLY = 0x56;

	byte PERSON_COMMAND = 58;

	byte PERSON_COMMAND_RESPONSE = 59;

	byte CONNECTION_CONTEXT = 0x38;
	
	/**
	 * Holds 15, the same value as REDIRECTION above, so the byte alone does not separate the two.
	 */
	byte PLAY_FILE = 15;	
	
	byte FILE_TRANSFER_REPLY = 0x55;

	byte LOGIN_ERROR = 0x39;

	byte FILE_SESSION = 0x60;
	
	byte LOGIN = 0x54;
	
	byte TRF_COMMAND = 0x4e;

	byte TRF_COMMAND_RESPONSE = 0x4d;

	byte SHARE_COMMAND = 0x4f;

	byte SHARE_COMMAND_RESPONSE = 0x5A;
	

	byte PEER_LIST = 0x6c;

	byte SERVER_ERROR = 0x65;

	
	/**
	 * Request all Cloud Contents
	 */
	byte CLOUD_LIST_REQUEST = 0x63;

	byte CLOUD_LIST_REQUEST_REPLY = 0x64;

	byte PEER_LIST_FILES_REPLY = 0x6B;

	byte PEER_LIST_FILES = 0x6A;

	byte PEER_FILE_TRANSFER_REPLY = 0x6F;
	
	byte NAMESPACE_REQUEST = 0x66;

	byte NAMESPACE_REQUEST_REPLY = 0x67;

	byte PEERUID_RESPONSE = 0x69;

	byte PEERUID_REQUEST = 0x68;
	
	/** 
	 * Start proxy transference and set a peer destination for it.
	 * Sent from: Client
	 * Sent to: Client, direct or from server
	 *  
	 */
	byte P2P_PROXY_FILE_TRANSFER = 0x6e;

	byte PEER_LIST_REPLY = 0x6D;
	
	byte ACCOUNT_VALIDATION = 0x70;

	byte ACCOUNT_VALIDATION_REPLY = 0x71;

	byte C2DM_DEVICE_WEAKUP_REPLY = 0x57;
	
	byte C2DM_REGISTRATION = 0x5e;

	byte FILE_EXISTS = 0x72;

	byte FILE_EXISTS_REPLY = 0x73;

	byte P2P_DIRECT_FILE_TRANSFER = 0x18;

	byte FILE_DOWNLOAD_REQUEST = 0x22;
	
	byte FILE_DOWNLOAD_REQUEST_RESPONSE = 0x23;
	
	
	byte PEER_GET_ENTRY_REPLY = 0x32;
	
	byte PEER_GET_ENTRY = 0x33;

	byte CACHE_UPDATE_MESSAGE = 0x14;

	byte P2P_DIRECT_INIT_SERVER_CONNECTION_TEST = 0x15;

	byte P2P_DIRECT_INIT_TEST_TRANSFER = 0x16;
	
	byte P2P_DIRECT_INIT_TEST_TRANSFER_REPLY = 0x21;
	
	byte P2P_DIRECT_INIT_SERVER_CONNECTION_TEST_REPLY = 0x19;

	byte SOFTWARE_UPDATE = 0x1B;
	
	byte P2P_DIRECT_TEST_SET_KEY = 0x20;

	byte DISCONNECT_CLIENT = 0x52;

	byte P2P_DIRECT_TEST_ONLY_RESPONSE = 0x25;

	byte LOCAL_LIST_REQUEST_REPLY = 0x1e;

	byte DRIVE_OPERATION = 0x74;

	byte DRIVE_OPERATION_REPLY = 0x75;

	byte FILE_TRANSFER_UPDATE = 0x77;

	byte FILE_DOWNLOAD_TRANSFER = 0x78;

	byte SINGLE_FILE_REQUEST = 0x79;

	byte SINGLE_FILE_REQUEST_REPLY = 0x7a;

	byte CANCEL_TRANSFERENCE = 0x76;

	byte DRIVE_STATUS = 0x7c;

	byte INIT_DOWNLOAD_EVENT = 0x7d;

	byte LOCAL_LIST_REQUEST = 0x7e;


}
