/*
 * Tracks one display slot's playback: device DID, channel, name, position, quality, playing and
 * recording flags, and a public Monitor object. clear resets the slot and its attached monitor, so
 * monitor must be assigned before clear is called. getDeviceInfo does not read the stored
 * deviceInfo field; it looks the device up by DID in the shared FList instance. Equality uses DID
 * and channel only.
 */
package com.velleno.vstream.model;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;

import java.io.Serializable;

public class MonitorInfo implements Serializable{

	private String did = "";
	private DeviceInfo deviceInfo;
	private int channel = 0;
	private String name = "";
	private boolean playing = false;
	private boolean recording = false;
	/**
	 * Starts at 5, and clear sets it back to 5.
	 */
	private int quality = 5;
	private String wdr;
	private String nickName = "";
	private int position;
	public Monitor monitor;

	public boolean isOffLine = false;
	private int  	channelSize; 		//通道个数
	
	public MonitorInfo(String did, int channel, String name,int position) {
		this.did = did;
		this.channel = channel;
		this.name = name;
		this.position = position;
	}
	
	public MonitorInfo(String did, int channel, String name,int position,String nickName,int channelSize) {
		this.did = did;
		this.channel = channel;
		this.name = name;
		this.position = position;
		this.nickName = nickName;
		this.channelSize = channelSize;
	}
	
	/**
	 * isOpen sets the initial playing state.
	 */
	public MonitorInfo(String did, int channel, String name,int position,String nickName,int channelSize,boolean isOpen) {
		this.did = did;
		this.channel = channel;
		this.name = name;
		this.position = position;
		this.nickName = nickName;
		this.channelSize = channelSize;
		this.playing = isOpen;
	}

	/**
	 * After this call did is "" and channel is -1, so two cleared slots compare equal. A null
	 * monitor throws NullPointerException partway through the reset.
	 */
	public void clear() {
		did = "";
		channel = -1;
		name = "";
		playing = false;
		recording = false;
		quality = 5;
		// Gives the monitor the same empty DID and -1 channel, sets its NotDataTime to 0 and sets
		// m_yuvDatas to null.
		monitor.setMchannel(-1);
		monitor.setDID("");
		setDeviceInfo(null);
		isOffLine = false;
		monitor.NotDataTime = 0;
		monitor.m_yuvDatas = null;
	}
	
	public DeviceInfo getDeviceInfo() {
		// Looks the device up by the current did, so after clear the lookup uses "".
		return FList.getInstance().getDeviceInfoById(did);
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		// Only stored here; getDeviceInfo does not read this field.
		this.deviceInfo = deviceInfo;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	public void setWDR(String value){
		
		this.wdr = value;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;

		if(!(o instanceof MonitorInfo))
			return false;

		MonitorInfo info = (MonitorInfo)o;
		// Slots with the same DID and channel are equal even when their position, name or playing
		// state differ.
		return did.equals(info.getDid()) && (channel == info.getChannel());
	}

}
