/*
 * Wraps Apache Commons Codec Base64: decode turns encoded bytes back into raw bytes, and encode
 * returns raw bytes as a Base64 string.
 */
package com.velleno.vstream.util;

/**
 * 提供Base64的编码和解码
 */
public class Base64Util {
/**
 * 解码
*/
    public static byte[] decode(byte[] data) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(data);
    }
/**
 * 编码
*/
public static String encode(byte[] data) {
       String encodeBase64String = new String(org.apache.commons.codec.binary.Base64.encodeBase64(data));
    return encodeBase64String;

    }
}
