/*
 * Numeric status codes for transfer checks and outcomes, running from 0 to 24 with no constant for
 * 12. Several values match TransferenceException's error types, for example 2, 3, 19 and 22.
 */
package com.ixberen.client.api;

public interface TransferStatusValues {
    int NOT_EXISTS = 0;
    int STOPPED_RESUME = 1;
    int DIFPEER_RESUME_ERROR = 2;
    int FILE_ALREADY_EXISTS_ERROR = 3;
    int DIFFER_DTTIME_ERR = 4;
    int NEW_VERSION = 5;
    int UNKNOW_ERR = 6;
    int ALREADY_TRANS_ERR = 7;
    int UPQUOTAEXCEED_ERR = 8;
    int UPSIZE_EXCEED_ERR = 9;
    int DRIVESIZE_ERR = 10;
    int DLDQUOTAEXCEED_ERR = 11;
    int FSOUTOFSYNC_ERR = 13;
    int DLDNOTEXISTS_ERR = 14;
    int DLD_CONFIG = 15;
    int VERSION_NOT_FOUND_ERR = 16;
    int INVALID_OWNER_ERR = 17;
    int FILE_INCOMPLETE_ERR = 18;
    int CHECKSUM_ERR = 19;
    int TRANSFER_REFUSED = 20;
    int FILE_OR_FOLDER_NAME_CONFLICTED = 21;
    int P2PQUOTAEXCEED_ERR = 22;
    int OK_TO_COPY = 23;
    int FILE_ALREADY_ON_STORAGE = 24;
}
