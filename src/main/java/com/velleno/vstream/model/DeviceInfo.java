/*
 * Represents a device entry: database id, display name, DID, login credentials, status,
 * notification setting, channel count and a fixed table of per-channel in-use flags, plus string
 * attributes copied from remote device records. The constructor derives protocolType and
 * didByProtocol from a DID prefix. Two static factories turn the nested UrmetDevInfo and
 * SmabitDevInfo records into a DeviceInfo, putting "admin" in place of an empty user name.
 * Equality is by DID alone, and toString hides the password.
 */
package com.velleno.vstream.model;

import java.io.Serializable;
import java.util.Arrays;

public class DeviceInfo implements Serializable {
    public long DBID;
    /**
     * A fresh random value is set on every construction. It is separate from id, which is what
     * getUUID returns.
     */
    public String UUID = java.util.UUID.randomUUID().toString();
    public int EventNotification;
    private String id;
    private String nickName;
    private String devType = "";
    private String userName;
    private String passWord;
    private int status;
    private int channelSize;
    public String DID = "";
    /**
     * Fixed at 36 slots. setChannelUsed and isChannelUsed throw ArrayIndexOutOfBoundsException for
     * a channel outside 0 to 35.
     */
    private boolean[] channels = new boolean[36];
    private int channelIndex = 0;
    public boolean bIsValid = true;
    public boolean validPwd = false;
    private boolean tooManyClient = false;
    private boolean openMask = false;
    public boolean isAPDevice = false;
    public String didByProtocol = "";
    public int protocolType = 0;
    public boolean isDoubleIrcut = false;
    public boolean isFastPlayback = false;
    public boolean isHistoryStreamSupport = false;
    public boolean isUrmet = false;
    public String imagePath = null;

    public String cam_position = "";
    public String cam_permission = "";
    public String app_lite = "";
    public String dev_type = "";
    public String iotc_type = "";
    public String device_acl = "";
    public String nvr_port = "";
    public String cam_usr = "";

    public DeviceInfo(long DBID, String nickName, String DID, String userName, String passWord, int status, int EventNotification, int channelIndex) {
        this.DBID = DBID;
        this.nickName = nickName;
        this.DID = DID;
        this.userName = userName;
        this.passWord = passWord;
        this.status = status;
        this.EventNotification = EventNotification;
        this.channelIndex = channelIndex;
        // DIDs with the "p6s---" prefix use protocol type 1; the rest of the DID follows the prefix
        if (DID.startsWith("p6s---")) {
            // For "p6s---ABC123" this gives protocolType 1 and didByProtocol "ABC123"; any other
            // DID keeps 0 and "". A null DID throws on startsWith.
            protocolType = 1;
            didByProtocol = DID.substring(6);
        }
    }

    public boolean isOpenMask() {
        return openMask;
    }

    public void setOpenMask(boolean openMask) {
        this.openMask = openMask;
    }

    public boolean isTooManyClient() {
        return tooManyClient;
    }

    public void setTooManyClient(boolean tooManyClient) {
        this.tooManyClient = tooManyClient;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * Returns the id set through setId, as smabitChangeInfo does, not the random UUID field; it is
     * null until set.
     */
    public String getUUID() {
        return id;
    }

    public void setId(String uuid) {
        this.id = uuid;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public void setChannelUsed(int channel, boolean used) {
        channels[channel] = used;
    }

    public boolean isChannelUsed(int channel) {
        return channels[channel];
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDid() {
        return DID;
    }

    public void setDid(String did) {
        this.DID = did;
    }

    @Override
    public boolean equals(Object o) {
        // Compares DID only. A null argument or one that is not a DeviceInfo throws instead of
        // returning false.
        DeviceInfo info = (DeviceInfo) o;
        if (this.DID.equals(info.getDid())) {
            return true;
        } else if (this.getDid().equals(info.getDid())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints the UUID field rather than id, leaves out DID, and always shows the password as
        // '***'.
        return "DeviceInfo{" +
                "DBID=" + DBID +
                ", UUID='" + UUID + '\'' +
                ", channels=" + Arrays.toString(channels) +
                ", nickName='" + nickName + '\'' +
                ", devType='" + devType + '\'' +
                ", userName='" + userName + '\'' +
                ", passWord='***'" +
                ", status=" + status +
                ", EventNotification=" + EventNotification +
                ", channelIndex=" + channelIndex +
                ", bIsValid=" + bIsValid +
                ", validPwd=" + validPwd +
                ", channelSize=" + channelSize +
                '}';
    }


    /**
     * Changes the record passed in: an empty cam_usr is replaced with "admin" on the input itself,
     * and that value is also copied into info.cam_usr.
     */
    public static DeviceInfo urmetChangeInfo(UrmetDevInfo urmetDevInfo) {
        DeviceInfo info = null;
        if (0 == urmetDevInfo.cam_usr.length())
            urmetDevInfo.cam_usr = "admin";

        // Maps name, uid, user and password to nickName, DID, userName and passWord, with DBID 0,
        // status 0, EventNotification 3 and channelIndex 0. A uid with the "p6s---" prefix also
        // sets the protocol fields through the constructor.
        info = new DeviceInfo(0, urmetDevInfo.cam_name, urmetDevInfo.cam_uid, urmetDevInfo.cam_usr, urmetDevInfo.cam_psw, 0, 3, 0);

        info.cam_position = urmetDevInfo.cam_position;
        info.cam_permission = urmetDevInfo.cam_permission;
        info.app_lite = urmetDevInfo.app_lite;
        info.dev_type = urmetDevInfo.dev_type;
        info.iotc_type = urmetDevInfo.iotc_type;
        info.device_acl = urmetDevInfo.device_acl;
        info.nvr_port = urmetDevInfo.nvr_port;
        info.cam_usr = urmetDevInfo.cam_usr;

        return info;
    }

    /**
     * Plain record whose fields all start as "", so the length check in urmetChangeInfo only
     * throws if a field was later set to null.
     */
    public static class UrmetDevInfo {
        public String cam_uid = "";
        public String cam_name = "";
        public String cam_psw = "";
        public String cam_desc = "";

        public String cam_position = "";
        public String cam_permission = "";
        public String app_lite = "";
        public String dev_type = "";
        public String iotc_type = "";
        public String device_acl = "";
        public String nvr_port = "";
        public String cam_usr = "";
    }


    /**
     * Uses the same "admin" default, written back to the input's cam_username, and stores cam_id
     * as the id that getUUID returns.
     */
    public static DeviceInfo smabitChangeInfo(SmabitDevInfo smabitDevInfo) {
        DeviceInfo info = null;
        if (0 == smabitDevInfo.cam_username.length())
            smabitDevInfo.cam_username = "admin";

        info = new DeviceInfo(0, smabitDevInfo.cam_name, smabitDevInfo.cam_did, smabitDevInfo.cam_username, smabitDevInfo.cam_password, 0, 3, 0);
        info.setId(smabitDevInfo.cam_id);

        return info;
    }

    public static class SmabitDevInfo {
        public String cam_id = "";
        public String cam_did = "";
        public String cam_name = "";
        public String cam_username = "";
        public String cam_password = "";
    }
}
