/*
 * Device capability strings; cloud_upgrade starts as the text "false", not empty.
 */
package com.velleno.vstream.model.xmlconfig;

public class  DEVICECAP {
    public String _4G = "";
    public String cloud_upgrade = "false";
}
