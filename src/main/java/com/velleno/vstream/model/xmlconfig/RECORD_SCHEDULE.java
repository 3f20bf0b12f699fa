/*
 * Holds a recording schedule as strings: a stream type, an AllDay flag and seven time blocks, all
 * defaulting to empty.
 */
package com.velleno.vstream.model.xmlconfig;

public class RECORD_SCHEDULE
{
	public String StreamType = "";
	public String AllDay  = "";
	public String TimeBlock_0  = "";
	public String TimeBlock_1  = "";
	public String TimeBlock_2  = "";
	public String TimeBlock_3  = "";
	public String TimeBlock_4  = "";
	public String TimeBlock_5  = "";
	public String TimeBlock_6  = "";
}
