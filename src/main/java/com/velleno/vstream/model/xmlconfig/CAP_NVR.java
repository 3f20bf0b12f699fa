/*
 * Holds whether sub-stream remote playback is supported, as a string.
 */
package com.velleno.vstream.model.xmlconfig;

public class CAP_NVR {
    public String   SubHistoryStreamSupport = "";			  //子码流远程回放：0-不支持；1-支持
}
