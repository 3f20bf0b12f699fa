/*
 * Carries one network card's addressing as strings fixed at construction; the class offers getters
 * only, so an instance cannot change after it is built.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One network card of the device; type is "wire" or "wireless".
 */
public class NetworkVO implements Serializable {

    private String type;
    private String mac;
    private String ip;
    private String netmask;
    private String gw;
    private String dns1;

    /**
     * Stores the six values as given, unchecked; dns1 is the only DNS address kept.
     */
    public NetworkVO(String type, String mac, String ip, String netmask, String gw, String dns1) {
        this.type = type;
        this.mac = mac;
        this.ip = ip;
        this.netmask = netmask;
        this.gw = gw;
        this.dns1 = dns1;
    }

    public String getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGw() {
        return gw;
    }

    public String getDns1() {
        return dns1;
    }
}
