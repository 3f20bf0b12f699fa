/*
 * Holds NTP settings for getTimeNTPXml. Enable defaults to "false" and the other fields to empty.
 */
package com.velleno.vstream.model.xmlconfig;

public class TIME_NTP {
	public String  Enable = "false";
	public String  ServerName = "";
	public String  TimeZone = "";
	public String  TimeSyncInterval = "";
}
