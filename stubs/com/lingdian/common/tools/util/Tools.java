package com.lingdian.common.tools.util;

/**
 * Stands in for Tools of the outside library com.lingdian.common (a vendor utility library that no
 * registry serves). Only the member the app calls.
 */
public class Tools {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
