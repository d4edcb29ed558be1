/*
 * Encodes and decodes a login frame that extends the platformData layout with a leading platform
 * int at the front of the body. The platform value comes from Platform.getOSPlatform() when the
 * object is built, so a freshly made message already carries the local value unless setPlatform
 * replaces it. The constructor sets the message type and a descriptor of its own. write buffers
 * the body, derives the size and writes header then body. read consumes header and body in exactly
 * the same order, replacing the platform value taken at construction with the one received.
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

public class LoginMessage_V3 extends MessageHeader implements Message {
    /**
     * fsCode is the only string with a default. The others must be assigned before write, because
     * writeUTF cannot encode null.
     */
    private String fsCode = "";
    private String platformData;
    private String login;
    private String clientIP;
    private String clientHostName;
    private byte[] md5Hash;
    private String lang;
    private String middleclientVersion;
    private int peerID;
    private int userID;
    private String cleanPass;

    /**
     * This value is captured once per instance, at construction. A message decoded with read ends
     * up holding the sender's value instead, since read overwrites it.
     */
    private int platform = Platform.getOSPlatform();


    public LoginMessage_V3() {
        messageType = MessageTypes.LOGIN;
        // The descriptor goes out as the first short of every frame this class writes.
        protocolDescriptor = 22111;
    }

    public String getPlatformData() {
        return platformData;
    }

    public void setPlatformData(String platform) {
        this.platformData = platform;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getFsCode() {
        return fsCode;
    }

    public void setFsCode(String fsCode) {
        this.fsCode = fsCode;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setClientHostName(String clientHostName) {
        this.clientHostName = clientHostName;
    }

    public void setMd5Hash(byte[] md5Hash) {
        this.md5Hash = md5Hash;
    }

    public String getLogin() {
        return login;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getClientHostName() {
        return clientHostName;
    }

    public byte[] getMd5Hash() {
        return md5Hash;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream lDos = new DataOutputStream(baos);
        // platform is the first body field, written ahead of login. A reader must take this int
        // before any string or every following field is misaligned.
        lDos.writeInt(platform);

        lDos.writeUTF(login);
        lDos.writeUTF(middleclientVersion);
        lDos.writeUTF(clientIP);
        lDos.writeUTF(clientHostName);
        lDos.writeInt(userID);
        lDos.writeInt(peerID);
        lDos.writeUTF(fsCode);
        lDos.writeUTF(lang);
        lDos.writeUTF(platformData);
        // A null password becomes "" both on the wire and in the field, so getCleanPass no longer
        // returns null once write has run.
        if (cleanPass == null) {
            cleanPass = "";
        }
        lDos.writeUTF(cleanPass);
        // md5Hash must be non-null. Its length goes out as a short followed by the bytes.
        lDos.writeShort(md5Hash.length);
        lDos.write(md5Hash, 0, md5Hash.length);
        lDos.close();
        baos.close();
        messageData = baos.toByteArray();
        // The size is body length plus 3; for example, a 100-byte body gives 103. Bodies over
        // 32764 bytes wrap when cast to short.
        messageSize = (short) (messageData.length + 3);
        dos.writeShort(protocolDescriptor);
        dos.writeShort(messageSize);
        dos.writeByte(messageType);
        dos.write(messageData, 0, messageData.length);
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * setPlatform replaces the value captured from Platform.getOSPlatform(), and must be called
     * before write to take effect on the wire.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        // The header is read here as well, so the stream must be at the start of the frame.
        protocolDescriptor = dis.readShort();
        messageSize = dis.readShort();
        messageType = dis.readByte();
        // This read matches the leading writeInt in write and must stay first in the body.
        platform = dis.readInt();
        login = dis.readUTF();
        middleclientVersion = dis.readUTF();
        clientIP = dis.readUTF();
        clientHostName = dis.readUTF();
        userID = dis.readInt();
        peerID = dis.readInt();
        fsCode = dis.readUTF();
        lang = dis.readUTF();
        platformData = dis.readUTF();
        cleanPass = dis.readUTF();
        // The empty string maps back to null, mirroring the substitution in write.
        if (cleanPass.equals("")) {
            cleanPass = null;
        }
        // Block2.read2 consumes the hash, which write sends as a two-byte length and the bytes.
        Block2 md5 = new Block2();
        md5Hash = md5.read2(dis);
    }

    public String getMiddleclientVersion() {
        return middleclientVersion;
    }

    public void setMiddleclientVersion(String middleclientVersion) {
        this.middleclientVersion = middleclientVersion;
    }

    public int getPeerID() {
        return peerID;
    }

    public void setPeerID(int peerID) {
        this.peerID = peerID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getCleanPass() {
        return cleanPass;
    }

    public void setCleanPass(String cleanPass) {
        this.cleanPass = cleanPass;
    }

}
