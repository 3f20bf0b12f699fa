/*
 * Pairs a request URL with its status code, both strings defaulting to empty.
 */
package com.velleno.vstream.model.xmlconfig;

public class RESPONSESTATUS {
	public String requestURL = "";
	public String statusCode = "";
}
