package com.welteren.core.utils;

import java.util.regex.Pattern;

/**
 * Checks input against the caller's pattern.
 */
public class ValidateUtil {

	/**
	 * True only when the whole input matches, so "^...$" anchors in the pattern change nothing, and
	 * an 11-digit run inside a longer text does not pass the phone pattern.
	 */
	public static boolean check(String regex, String input) {
		return Pattern.compile(regex).matcher(input).matches();
	}
}
