package com.ixberen.client.api;

import com.ixberen.client.api.gdata.GDocsCreator;
import com.ixberen.common.protocol.data.GDataMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends a GDataMessage that asks for a GData version of an IFile. The message carries
 * the account credentials, the server URL, the transaction ID and the file's version UID, plus
 * captcha fields only when they are set.
 */
public class GDataFileSystemOperations {

        protected synchronized void createGDataVersion(GDataFileSystem f, IFile source, String comments, String transactionID, GDocsCreator.AuthInfo authInfor) throws ConnectionException{

        Peer peer = Peer.getRunningInstance();

        try {
            GDataMessage gdm = new GDataMessage();
            gdm.setGoogleUser(authInfor.username);
            gdm.setGooglePass(authInfor.password);
            gdm.setServerURL(authInfor.serverURL);
            gdm.setTransactionID(transactionID);
            gdm.setVersionID(source.getVersionUID());

            if (authInfor.captchaAnswer != null) gdm.setCaptchaAnswer(authInfor.captchaAnswer);
            if (authInfor.captchaToken != null) gdm.setCaptchaToken(authInfor.captchaToken);

            JSONObject messageData = new JSONObject();
            // A null comment is stored as JSON null, so the "comments" key is always present in
            // the data.
            messageData.put("comments", (comments == null)? JSONObject.NULL: comments);
            gdm.setData(messageData.toString());
            
            peer.sendMessage(gdm);
        }
        catch (JSONException jsonex){
            // A JSON failure is printed and the message is never sent; no exception reaches the
            // caller.
            jsonex.printStackTrace();
        }
                
    }
}
