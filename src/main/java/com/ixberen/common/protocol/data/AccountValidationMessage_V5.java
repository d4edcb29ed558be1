/*
 * Account validation request in the layout with social sign-in fields, under protocol descriptor
 * 22623. The payload is a platform int, the login, the social user id, provider and access token,
 * the middle-client version, the password, and then a length-prefixed hash. write buffers the
 * payload before emitting header and payload, and read consumes the fields in the same order. Most
 * string fields start as empty strings and a missing hash is written as length 0, so a
 * password-only or social-only request can be sent without filling every field.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.client.api.os.Platform;
import com.ixberen.common.protocol.Block2;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

public class AccountValidationMessage_V5 extends MessageHeader implements Message {

    private String login = "";
    private byte[] md5Hash;

    /**
     * This is the only string field with no default, so it must be set before write, because
     * writeUTF throws NullPointerException on null.
     */
    private String middleclientVersion;

    private String cleanPass = "";

    private int platform = Platform.getOSPlatform();

    private String socialUserID = "";
    private String socialProvider = "";
    private String socialAccessToken = "";

    public AccountValidationMessage_V5() throws UnknownHostException {
        super();
        this.messageType = MessageTypes.ACCOUNT_VALIDATION;
        protocolDescriptor = 22623;
    }

    public void setLogin(String username) {
        this.login = username;
    }

    public void setMd5Hash(byte[] hash) {
        this.md5Hash = hash;
    }

    public String getLogin() {
        return login;
    }

    public byte[] getMd5Hash() {
        return md5Hash;
    }

    public void write(DataOutputStream dos) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream localDos = new DataOutputStream(baos);

        localDos.writeInt(platform);
        localDos.writeUTF(login);
        localDos.writeUTF(socialUserID);
        localDos.writeUTF(socialProvider);
        localDos.writeUTF(socialAccessToken);
        localDos.writeUTF(middleclientVersion);
        if (cleanPass == null) {
            localDos.writeUTF("");
        } else {
            localDos.writeUTF(cleanPass);
        }

        // A null hash is encoded as a zero length with no bytes following, so requests without a
        // hash can still be written.
        if (md5Hash != null) {
            localDos.writeShort(md5Hash.length);
            localDos.write(md5Hash, 0, md5Hash.length);
        } else {
            localDos.writeShort(0);
        }

        localDos.close();
        baos.close();
        messageData = baos.toByteArray();
        // Fixed at 3 as in the other messages, not the payload length.
        messageSize = 3;
        dos.writeShort(protocolDescriptor);
        dos.writeShort(messageSize);
        dos.writeByte(messageType);
        dos.write(messageData, 0, messageData.length);
    }

    public void read(DataInputStream dis) throws IOException {
        this.protocolDescriptor = dis.readShort();
        this.messageSize = dis.readShort();
        this.messageType = dis.readByte();

        this.platform = dis.readInt();

        this.login = dis.readUTF();

        this.socialUserID = dis.readUTF();
        this.socialProvider = dis.readUTF();
        this.socialAccessToken = dis.readUTF();

        this.middleclientVersion = dis.readUTF();
        this.cleanPass = dis.readUTF();
        // Only the password is mapped back to null on read; login and the social fields keep "" as
        // read.
        if (cleanPass.equals("")) {
            cleanPass = null;
        }
        Block2 md5 = new Block2();
        this.md5Hash = md5.read2(dis);
    }

    public String getMiddleclientVersion() {
        return middleclientVersion;
    }

    public void setMiddleclientVersion(String middleclientVersion) {
        this.middleclientVersion = middleclientVersion;
    }

    public String getCleanPass() {
        return cleanPass;
    }

    public void setCleanPass(String cleanPass) {
        this.cleanPass = cleanPass;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getSocialUserID() {
        // Turns the empty default into null, so callers can test the social user id against null
        // to see whether one was sent. getSocialProvider and getSocialAccessToken, by contrast,
        // return "" unchanged.
        return socialUserID.equals("") ? null : socialUserID;
    }

    public void setSocialUserID(String socialUserID) {
        this.socialUserID = socialUserID;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    public String getSocialAccessToken() {
        return socialAccessToken;
    }

    public void setSocialAccessToken(String socialAccessToken) {
        this.socialAccessToken = socialAccessToken;
    }
}
