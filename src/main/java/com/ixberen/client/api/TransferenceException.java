package com.ixberen.client.api;

/**
 * Thrown when a transference fails; the error type tells the reason.
 */
public class TransferenceException extends Exception {
    /**
     * Codes shared with TransferStatusValues by number: 8 matches UPQUOTAEXCEED_ERR, 10 matches
     * DRIVESIZE_ERR, 11 matches DLDQUOTAEXCEED_ERR and 4 matches DIFFER_DTTIME_ERR.
     */
    public static final int  DIFPEER_RESUME_ERROR = 2;
    public static final int  FILE_ALREADY_EXISTS_ERROR = 3;
    public static final int  FILEMATCH_RESUME_ERROR = 4;
    public static final int  UNKNOW_ERROR = 6;
    public static final int  MAX_UPLOADS = 8;
    public static final int  MAX_DOWNLOADS = 11;
    public static final int  ALREADY_TRANSFERING = 7;
    public static final int  UPSIZE_EXCEED_ERR = 9;
    public static final int  NO_SPACE = 10;

    public static final int CHECKSUM_ERROR = 19;
    public static final int MAX_P2P_TRANS = 22;


   private  int errorType;

	/**
     * @param reason
     */
    public TransferenceException(String reason) {
       // Leaves errorType at 0, a value that none of the constants here uses.
       super(reason);
    }
    
    
    /**
     * @param reason
     * @param error_type
     */
    public TransferenceException(String reason, int error_type) {
        super(reason);
       errorType = error_type;
    }

    /**
     * Indicates the exception type
     * @return  error code 
     */

    public int getErroType(){
       // Returns 0 when the exception was built without an error type.
       return errorType;
    }
   

}
