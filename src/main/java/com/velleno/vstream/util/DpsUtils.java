/*
 * Declares an empty utility class with no members.
 */
package com.velleno.vstream.util;

public class DpsUtils {
}
