package com.ixberen.client.api;

import com.ixberen.client.api.gdata.GDocsCreator;

/**
 * Entry point for creating a GData version of a file. getInstance stores the running Peer in a
 * static field, and createGDataVersion relies on that field, so getInstance must run first.
 */
public class GDataFileSystem {

    private static GDataFileSystem instance;
    private static com.ixberen.client.api.Peer peer;

    public static GDataFileSystem getInstance() throws ConnectionException{
       	peer = com.ixberen.client.api.Peer.getRunningInstance();
        return peer.gdataFilesystem;
    }


    public synchronized void createGDataVersion(IFile source, String comments, GDocsCreator.AuthInfo authInfor) throws ConnectionException {
        // A fresh transaction ID is made for each request and handed on with the message.
        String transactionID = TransactionUIDGenerator.generateGUID(this);
        peer.gdataFsOp.createGDataVersion(this, source, comments, transactionID, authInfor);
    }


}
