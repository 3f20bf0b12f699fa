/*
 * Holds a peer-to-peer id and uuid, both defaulting to empty strings.
 */
package com.velleno.vstream.model.xmlconfig;

/**
 * P2P初始化
 * */

public class P2PV2 {
    public String id = "";
    public String uuid = "";
}
