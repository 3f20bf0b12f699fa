/*
 * Serializable holder for a firmware update's name, description, version, total size and two
 * language strings, all defaulting to empty.
 */
package com.velleno.vstream.model.xmlconfig;

import java.io.Serializable;

public class UPDATE_FIRMWARE implements Serializable{

	public String Name = "";
	 public String Desc = "";
	 public String Version = "";
	 public String TotalSize = "";
	 public String langEn = "";
	 public String langCn = "";
	
}
