/*
 * Account validation reply in the social-login layout, under protocol descriptor 22623. It carries
 * a status byte and a user id int as in the plain reply, followed by login and social user id
 * strings, written and read in this order.
 */
package com.ixberen.common.protocol.data;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.MessageTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AccountValidationReplyMessage_V5 extends MessageHeader implements
	Message {

    private byte status;

    private int userID;

    /**
     * login and socialUserID start as empty strings so that write succeeds when they are unset.
     * Setting either to null makes writeUTF throw NullPointerException.
     */
    private String login = "";

    private String socialUserID = "";

    public AccountValidationReplyMessage_V5() {
        super();
        this.messageType = MessageTypes.ACCOUNT_VALIDATION_REPLY;
        this.protocolDescriptor = 22623;
    }

    /**
     * messageSize is fixed at 3 even though the body length varies with the two strings, each
     * prefixed by its two-byte UTF length.
     */
    public void write(DataOutputStream dos) throws IOException {
        messageSize = 3;
        dos.writeShort(protocolDescriptor);
        dos.writeShort(messageSize);
        dos.writeByte(messageType);
        dos.writeByte(status);
        dos.writeInt(this.userID);
        dos.writeUTF(this.login);
        dos.writeUTF(this.socialUserID);
    }

    public void read(DataInputStream dis) throws IOException {
        this.protocolDescriptor = dis.readShort();
        this.messageSize = dis.readShort();
        this.messageType = dis.readByte();
        this.status = dis.readByte();
        this.userID = dis.readInt();
        this.login = dis.readUTF();
        this.socialUserID = dis.readUTF();
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Returns the string as read, so a reply without a social id gives "" rather than null, unlike
     * the request's getter.
     */
    public String getSocialUserID() {
        return socialUserID;
    }

    public void setSocialUserID(String socialUserID) {
        this.socialUserID = socialUserID;
    }
}
