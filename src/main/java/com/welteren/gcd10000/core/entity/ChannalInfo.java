/*
 * Holds one recorder channel's camera link as plain strings, all given at construction in the
 * order of the constructor's parameters. Only deviceName and status can change afterwards; every
 * other field is read-only through its getter. Being Serializable, an instance can be carried
 * whole as a serializable extra.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One channel of a recorder and the camera behind it. ch is 0-based; status is "connected",
 * "connecting" or "disabled".
 */
public class ChannalInfo implements Serializable {

    private String deviceName;
    private String UID;
    private String ip;
    private String ch;
    private String port;
    private String proto;
    private String username;
    private String password;
    private String status;

    /**
     * Arguments are stored as given, with no checks, so null or empty values pass straight through
     * to the getters.
     */
    public ChannalInfo(String deviceName, String UID, String ip, String ch, String port, String proto,
                       String username, String password, String status) {
        this.deviceName = deviceName;
        this.UID = UID;
        this.ip = ip;
        this.ch = ch;
        this.port = port;
        this.proto = proto;
        this.username = username;
        this.password = password;
        this.status = status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUID() {
        return UID;
    }

    public String getIp() {
        return ip;
    }

    public String getCh() {
        return ch;
    }

    public String getPort() {
        return port;
    }

    public String getProto() {
        return proto;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Replaces only the link state; the camera's address and credentials stay as built.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
