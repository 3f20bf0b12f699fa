package com.ndt.ppcs_api;

/**
 * Stands in for st_NDT_NetInfo of the native NDT P2P message library: what a network probe found.
 * Filled by NDT_API.NDT_PPCS_NetworkDetect.
 */
public class st_NDT_NetInfo {

	/** 1 when the server answered the probe, else 0. */
	public byte bServerHelloAck;

	String lanIP = "";
	int lanPort;
	String wanIP = "";
	int wanPort;

	public String getLanIP() {
		return lanIP;
	}

	public int getLanPort() {
		return lanPort;
	}

	public String getWanIP() {
		return wanIP;
	}

	public int getWanPort() {
		return wanPort;
	}
}
