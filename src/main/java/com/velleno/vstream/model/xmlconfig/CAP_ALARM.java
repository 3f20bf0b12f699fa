/*
 * Capability flags for the channel named by the string ChannelID. Every flag starts false, so any
 * flag never set reads as off.
 */
package com.velleno.vstream.model.xmlconfig;

public class CAP_ALARM {
    public String   ChannelID = "";
    public boolean  ColorNight = false;			    //彩转黑报警
    public boolean  IntelligentNight = false;			    //智能补光
    public boolean Highest = false;
    public boolean High = false;
    public boolean Middle = false;
    public boolean Low = false;
    public boolean Lowest = false;
    public boolean fastPlayback = false;
    public boolean isUrmetDev = false;
}
