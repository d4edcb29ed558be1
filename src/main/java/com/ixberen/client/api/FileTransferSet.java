/*
 * Declares the transfer operations of a file transfer set: downloads, several upload overloads
 * that differ in how the source, target name and conflict checking are given, a copy between
 * PFiles, and web variants tagged with a caller-supplied transfer UID. FileTransferSetImpl shows
 * the upload overloads all reducing to one internal put.
 */
package com.ixberen.client.api;

import java.io.File;

/**
 *
 * Defines the structure for transfer of a file.
 */
public interface FileTransferSet extends TransferSet{
    
    void downloadFile(IFile origin) throws TransferenceException, ConnectionException;
    void downloadFile(IFile origin, File dest) throws TransferenceException, ConnectionException;
    void uploadFile(IFile origin, File file) throws TransferenceException,
            ConnectionException;
    void uploadFile(IFile origin, File file, boolean checkForConflict) throws TransferenceException,
            ConnectionException;
    /**
     * In FileTransferSetImpl the string is a parent path turned into an IFile, and the flag is the
     * conflict check.
     */
    void uploadFile(String u, File file, boolean b) throws TransferenceException, ConnectionException;
    void uploadFile(IFile ifile, File file, String fileName) throws TransferenceException, ConnectionException;
    void uploadFile(IFile localParent, String localPath, boolean checkForConflicts) throws TransferenceException, ConnectionException;
    void copyFile(PFile origin, PFile destination) throws TransferenceException,
            ConnectionException;

    void webDownloadFile(IFile ifile, File f, String transferUID) throws TransferenceException, ConnectionException;

    void webUploadFile(IFile localParent, String localPath, String transferUID) throws TransferenceException, ConnectionException;

}
