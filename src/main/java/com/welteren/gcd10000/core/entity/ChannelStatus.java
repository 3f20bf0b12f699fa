package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * The link state of one recorder channel: ch is 0-based, status "connected", "connecting" or
 * "disabled".
 */
public class ChannelStatus implements Serializable {

    private String ch;
    private String status;

    public ChannelStatus(String ch, String status) {
        this.ch = ch;
        this.status = status;
    }

    public String getCh() {
        return ch;
    }

    public String getStatus() {
        return status;
    }
}
