/*
 * Describes one channel of a device by DID and channel number, with a name, nickname, channel
 * count, and flags for checked, playing, picture-in-picture and favourite state. Each constructor
 * fills a different subset of these fields. Fields it does not take keep their defaults: null
 * strings, zero count, false flags and an empty favoName. Equality compares DID, channel number
 * and name only.
 */
package com.velleno.vstream.model;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
    private String did;
    private int channel;
    private boolean isCheck;
    private String name;
    private String nickName;
    private int channelSize;
    private boolean isPlay = false;

    /**
     * Public flags and favourite name, read and written directly as well as through constructors.
     */
    public boolean isHalf = false;
    public boolean isCollect = false;
    public String favoName = "";

    /**
     * With this constructor nickName stays null and channelSize stays 0.
     */
    public ChannelInfo(String did, int channel, boolean isCheck, String name) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
    }

    public ChannelInfo(String did, int channel, boolean isCheck, String name, String nickName, int channelSize) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
        this.nickName = nickName;
        this.channelSize = channelSize;
    }

    public ChannelInfo(String did, int channel, boolean isCheck, String name, String nickName, int channelSize, boolean isPlay) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.isPlay = isPlay;
    }

    /**
     * Favourite form: isPlay and isHalf stay false.
     */
    public ChannelInfo(String did, int channel, boolean isCheck, String name, String nickName, int channelSize,boolean isCollect,String favoName) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.isCollect = isCollect;
        this.favoName = favoName;
    }
    /**
     * 添加画中画显示字段
     * @param did
     * @param channel
     * @param isCheck
     * @param name
     * @param isHalf
     */
    public ChannelInfo(String did, int channel, boolean isCheck, String name,boolean isHalf)
    {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
        this.isHalf = isHalf;
    }

    /**
     * nickName stays null and channelSize 0, as in the four-argument form.
     */
    public ChannelInfo(String did, int channel, boolean isCheck, String name, boolean isCollect,String favoName)
    {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
        this.isCollect = isCollect;
        this.favoName = favoName;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * setIsCheck and setCheck both write the same field.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof ChannelInfo) {
            ChannelInfo channelInfo = (ChannelInfo) o;
            // Throws NullPointerException if this object's did or name is null. A null did or name
            // on the other object gives false. Any object that is not a ChannelInfo uses identity
            // comparison, which is always false here.
            return did.equals(channelInfo.did) && (channel == channelInfo.channel) && name.equals(channelInfo.name);
        } else {
            return super.equals(o);
        }
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }
}
