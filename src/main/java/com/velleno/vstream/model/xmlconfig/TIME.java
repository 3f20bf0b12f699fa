/*
 * Holds the date format, time format and system time written by getTimeXml. The fields start null,
 * and String.format prints null as "null".
 */
package com.velleno.vstream.model.xmlconfig;

public class TIME {
	
	public String  DateTimeFormat;
	public String  TimeFormat;
	public String  SystemTime;
}
