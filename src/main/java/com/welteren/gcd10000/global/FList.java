/*
 * Keeps one process-wide registry of devices and a separate list of live-view channels, all held
 * in static fields behind a single shared instance. Devices are stored twice: the list gives
 * display order and positional access, and the map gives lookup by device id, so add and delete
 * paths touch both. Most setters first look a device up in the map and, if it is absent, scan the
 * list for a matching id and then put it into the map. The live-view list is pruned against the
 * map each time it is read, so its content depends on which devices are currently registered.
 */
package com.welteren.gcd10000.global;

import android.os.Handler;

import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FList {

	/**
	 * Created eagerly; because the state itself lives in static fields, every reference sees the
	 * same data.
	 */
	private static FList manager = new FList();
	/**
	 * Holds the device order shown to callers; the position arguments of get, delete and
	 * setCloudDevNewInfo index into this list.
	 */
	private static List<com.velleno.vstream.model.DeviceInfo> lists = new ArrayList<com.velleno.vstream.model.DeviceInfo>();
	/**
	 * Looks devices up by id and holds the same objects as the list, so a setter applied through
	 * either one is visible through the other.
	 */
	private static HashMap<String, com.velleno.vstream.model.DeviceInfo> maps = new HashMap<String, com.velleno.vstream.model.DeviceInfo>();
	private static boolean isDeviceMenegment = false;
	/**
	 * Holds channels queued for live view; it may contain channels whose device is no longer
	 * registered until getLiveViewLists prunes them.
	 */
	private static List<ChannelInfo> liveViewLists = new ArrayList<ChannelInfo>();
	
	public static FList getInstance(){
		return manager;
	}
	
	public void clearLiveViews(){
		if(liveViewLists != null)
			liveViewLists.clear();
	}
	
	public void addLiveViewData(ChannelInfo channel) {
		if(liveViewLists != null)
			liveViewLists.add(channel);
	}
	
	public List<ChannelInfo> getLiveViewLists(){
		// Pruning first means the returned list holds only channels whose device id is in the map;
		// the shared list itself is returned, so callers that change it change this state.
		removeLiveViewLists();
		return liveViewLists;
	}
	
	/**
	 * 去除不属于本地设备的镜头
	 */
	public void removeLiveViewLists(){
		if(liveViewLists.isEmpty()){
			return ;
		}
		// Matches are gathered first and removed in a second pass, because removing from
		// liveViewLists while the for-each loop walks it would throw
		// ConcurrentModificationException.
		List<ChannelInfo> lists = new ArrayList<ChannelInfo>();
		for(ChannelInfo channel : liveViewLists){
			if(!isLocalDevice(channel.getDid())){
				lists.add(channel);
			}
		}
		for(ChannelInfo channel : lists){
			// remove(Object) drops the first equal element, so a channel listed twice is collected
			// twice and removed twice.
			liveViewLists.remove(channel);
		}
		
	}
	
	public int getLiveViewsSize() {
		return liveViewLists == null? 0: liveViewLists.size();
	}
	
	public List<com.velleno.vstream.model.DeviceInfo> list() {
		return lists;
	}
	
	public List<String> didList(){
		List<String> didList = new ArrayList<String>();
		if(lists.size() > 0){
			for(com.velleno.vstream.model.DeviceInfo d: lists){
				didList.add(d.getDid());
			}
		}
		return didList;
	}
	
	public HashMap<String, com.velleno.vstream.model.DeviceInfo> map() {
		return maps;
	}

	/**
	 * A position at or past the end yields null; a negative position still throws from
	 * ArrayList.get.
	 */
	public com.velleno.vstream.model.DeviceInfo get(int postion) {
		if(postion >= lists.size())
			return null;
		return lists.get(postion);
	}
	
	public com.velleno.vstream.model.DeviceInfo getDeviceInfoById(String did){
		return maps.get(did);
	}
	
	public void setChannelIsUsed(String did, int channel, boolean isUsed) {
		if(maps != null) {
			if(maps.containsKey(did)) {
				maps.get(did).setChannelUsed(channel, isUsed);
			} else {
				// Covers a device that is in the list but not in the map: the first device with a
				// matching id is updated and indexed in the map, so later calls take the map path;
				// if none matches, nothing changes.
				Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
				while(iterator.hasNext()) {
					com.velleno.vstream.model.DeviceInfo d = iterator.next();
					if(d.getDid().equals(did)){
						d.setChannelUsed(channel, isUsed);
						maps.put(did, d);
						break;
					}
				}
			}
		}
	}

	public void setState(String did, int state){
		if(maps != null) {
			if(maps.containsKey(did)) {
				maps.get(did).setStatus(state);
			} else {
				Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
				while(iterator.hasNext()) {
					com.velleno.vstream.model.DeviceInfo d = iterator.next();
					if(d.getDid().equals(did)){
						d.setStatus(state);
						maps.put(did, d);
						break;
					}
				}
			}
		}
	}
	
	public void setTooMany(String did, boolean isTooMany){
		if(maps != null) {
			if(maps.containsKey(did)) {
				maps.get(did).setTooManyClient(isTooMany);
			} else {
				Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
				while(iterator.hasNext()) {
					com.velleno.vstream.model.DeviceInfo d = iterator.next();
					if(d.getDid().equals(did)){
						d.setTooManyClient(isTooMany);
						maps.put(did, d);
						break;
					}
				}
			}
		}
	}
	
	public void setChannelAndDevType(String did, int channelSize, String devType){
		if(maps != null) {
			if(maps.containsKey(did)) {
				com.velleno.vstream.model.DeviceInfo d = maps.get(did);
				// Channel count and device type are always written together on the same object.
				d.setChannelSize(channelSize);
				d.setDevType(devType);
			} else {
				Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
				while(iterator.hasNext()) {
					com.velleno.vstream.model.DeviceInfo d = iterator.next();
					if(d.getDid().equals(did)){
						d.setChannelSize(channelSize);
						d.setDevType(devType);
						maps.put(did, d);
						break;
					}
				}
			}
		}
	}
	
	public void setOpenMask(String did, boolean isOpenMask) {
		if (maps != null) {
			if (maps.containsKey(did)) {
				maps.get(did).setOpenMask(isOpenMask);
			} else {
				Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists
						.iterator();
				while (iterator.hasNext()) {
					com.velleno.vstream.model.DeviceInfo d = iterator.next();
					if (d.getDid().equals(did)) {
						d.setOpenMask(isOpenMask);
						maps.put(did, d);
						break;
					}
				}
			}
		}
	}
	
	public void setDevNewInfo(String did, String nickName, String userName, String passWord){
		if(maps != null) {		
			// Unlike the map-first setters, this one always scans the list and then re-puts the
			// match under the same id.
			Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
			while(iterator.hasNext()) {
				com.velleno.vstream.model.DeviceInfo d = iterator.next();
				if(d.getDid().equals(did)){
					d.setNickName(nickName);
					d.setUserName(userName);
					d.setPassWord(passWord);
					maps.put(did, d);
					break;
				}
			}
		}
	}
	
	public void setValidPwd(String did, boolean validPwd){
		if(maps != null) {
			if(maps.containsKey(did)) {
				// validPwd is assigned directly as a field rather than through a setter.
				maps.get(did).validPwd = validPwd;
			} else {
				Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
				while(iterator.hasNext()) {
					com.velleno.vstream.model.DeviceInfo d = iterator.next();
					if(d.getDid().equals(did)){
						d.validPwd = validPwd;
						maps.put(did, d);
						break;
					}
				}
			}
		}
	}
	
	public int size(){
		return lists.size();
	}
	
	public void delete(com.velleno.vstream.model.DeviceInfo deviceInfo, int postion, Handler handler){
		// The map entry is removed by the device's id and the list entry by position,
		// independently, so the caller must pass the position where that device sits; message 0 is
		// sent only after both removals.
		maps.remove(deviceInfo.getDid());
		lists.remove(postion);
		handler.sendEmptyMessage(0);
	}
	
	public void delete(com.velleno.vstream.model.DeviceInfo deviceInfo, int postion){
		maps.remove(deviceInfo.getDid());
		lists.remove(postion);
	}
	
	/**
	 * add devices
	 * @param deviceInfo
	 */
	public void put(com.velleno.vstream.model.DeviceInfo deviceInfo) {
		if(deviceInfo == null)
			return;
		// For an id already registered, only the incoming status is copied onto the stored object,
		// and the incoming object is discarded. Example: putting a device with id X and status 2
		// while X is present leaves the stored object in place with status 2.
		if(maps.containsKey(deviceInfo.getDid())){
			setState(deviceInfo.getDid(), deviceInfo.getStatus());
		}else{
			maps.put(deviceInfo.getDid(), deviceInfo);
			lists.add(deviceInfo);
		}
	}
	
	public void clear(){
		lists.clear();
		maps.clear();
	}
	
	/** 
	 * 在列表首位添加设备
	 * @param deviceInfo
	 */
	public void add(com.velleno.vstream.model.DeviceInfo deviceInfo){
		// Rebuilds the list with the new device first and the old order after it; there is no
		// duplicate check, so an id already present appears twice in the list while the map points
		// at the new object.
		List<com.velleno.vstream.model.DeviceInfo> copy = new ArrayList<com.velleno.vstream.model.DeviceInfo>();
		copy.addAll(lists);
		lists.clear();
		lists.add(deviceInfo);
		lists.addAll(copy);
		copy.clear();
		maps.put(deviceInfo.getDid(), deviceInfo);
	} 

	/**
	 * 判断设备是否添加
	 * @param did
	 * @return
	 */
	public com.velleno.vstream.model.DeviceInfo isDeviceInfo(String did) {
		return maps.get(did);
	}
	
	/** 判断设备是否已在本地设备列表中 */
	public boolean isLocalDevice(String did) {
		return isDeviceInfo(did) != null;
	}
	
	/** 云端修改设备参数 */
	public void setCloudDevNewInfo(String did, String nickName, String userName, String passWord, int postion){
			if(maps != null) {		
					// The device is taken by position, not by id, and stored in the map under the
					// given id; a position outside the list throws IndexOutOfBoundsException.
					com.velleno.vstream.model.DeviceInfo d = lists.get(postion);
					d.setNickName(nickName);
					d.setUserName(userName);
					d.setPassWord(passWord);
					maps.put(did, d);
				}
			}
	/** 判断是否是设备管理模式 */
	public static boolean isDeviceMenegment() {
		return isDeviceMenegment;
	}

	/** 设置是否是设备管理模式 */
	public static void setDeviceMenegment(boolean isDeviceMenegment) {
		FList.isDeviceMenegment = isDeviceMenegment;
	}

	/** 批量添加设备 */
	public void putDevices(List<com.velleno.vstream.model.DeviceInfo> devices) {
		// Appends without checking for duplicates; when two devices share an id, the map keeps the
		// later one while the list keeps both.
		lists.addAll(devices);
		for (com.velleno.vstream.model.DeviceInfo deviceInfo : devices) {
			maps.put(deviceInfo.getDid(), deviceInfo);
		}
	}
	
	/**
	 * 删除设备
	 * @param deviceInfo
	 */
	public void deleteCloudDevice(com.velleno.vstream.model.DeviceInfo deviceInfo){
		maps.remove(deviceInfo.getDid());
		// Removes by equality with the given object rather than by position, so the first list
		// entry equal to it is dropped.
		lists.remove(deviceInfo);
	}
	
	/**
	 * 设置是否是AP设备
	 * @param did
	 * @param isAPDevice
	 */
	public void setAPDeicice(String did, boolean isAPDevice){
		if(maps != null) {
			if(maps.containsKey(did)) {
				maps.get(did).isAPDevice = isAPDevice;
			} else {
				Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
				while(iterator.hasNext()) {
					com.velleno.vstream.model.DeviceInfo info = iterator.next();
					if(info.getDid().equals(did)){
						info.isAPDevice = isAPDevice;
						maps.put(did, info);
						break;
					}
				}
			}
		}
	}
	

	
	/**
	 * Like setDevNewInfo, this scans the list without checking the map first.
	 */
	public void setIrcutDeicice(String did,boolean isDoubleIrcut){
		if(maps != null) {		
			Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
			while(iterator.hasNext()) {
				com.velleno.vstream.model.DeviceInfo d = iterator.next();
				if(d.getDid().equals(did)){
					d.isDoubleIrcut = isDoubleIrcut;
					maps.put(did, d);
					break;
				}
			}
		}
	}
	
	/** 修改设备参数 */
	public void setDevNewPortInfo(String did, String nickName, String userName, String passWord,String newDid){
		if(maps != null) {		
			Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists.iterator();
			while(iterator.hasNext()) {
				com.velleno.vstream.model.DeviceInfo d = iterator.next();
				if(d.getDid().equals(did)){
					d.setNickName(nickName);
					d.setUserName(userName);
					d.setPassWord(passWord);
					// Re-keys the device: its id fields change, the old map key is removed and the
					// new one added, while the list keeps the same object in the same position.
					// newDid must have at least 6 characters; otherwise substring(6) throws after
					// the name and credentials were already set and before the map changes.
					d.DID = newDid;
					d.didByProtocol = newDid.substring(6);
					maps.remove(did);
					maps.put(newDid, d);
					break;
				}
			}
		}
	}

	/** 设置云端添加设备后返回的dbid */
	public void setDBID(String did, long dbid) {
		if (maps != null) {
			Iterator<com.velleno.vstream.model.DeviceInfo> iterator = lists
					.iterator();
			while (iterator.hasNext()) {
				com.velleno.vstream.model.DeviceInfo d = iterator.next();
				// Matches by id in the list, so a device that is only in the map is not updated.
				if (d.getDid().equals(did)) {
					d.DBID = dbid;
					maps.put(did, d);
					break;
				}
			}
		}
	}

}
