package com.dps.ppcs_api;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stands in for DPS_API, the native client of the push token service, which is not rebuilt as a
 * server: the token is made here, in-process, and nothing goes over the network. The push service
 * stand-in (com.ndt.ppcs_api.NDT_API) takes it as the INFO of a subscription.
 */
public class DPS_API {

	public static final int DPS_ERROR_NotInitialized = -1;
	public static final int DPS_ERROR_InvalidParameter = -5;

	private static final int TOKEN_LENGTH = 32;

	private static boolean initialized;

	public static synchronized int DPS_Initialize(String serverAddress, int port, String aesKey, int flags) {
		initialized = true;
		return 0;
	}

	/**
	 * Writes a new 32-character token (hex digits) at the start of buf, followed by a 0 byte when
	 * there is room.
	 */
	public static synchronized int DPS_TokenAcquire(byte[] buf, int bufSize) {
		if (!initialized) {
			return DPS_ERROR_NotInitialized;
		}
		if (buf == null || bufSize < TOKEN_LENGTH || bufSize > buf.length) {
			return DPS_ERROR_InvalidParameter;
		}
		byte[] random = new byte[TOKEN_LENGTH / 2];
		new SecureRandom().nextBytes(random);
		StringBuilder token = new StringBuilder();
		for (byte b : random) {
			token.append(String.format("%02x", b & 0xff));
		}
		byte[] bytes = token.toString().getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, buf, 0, TOKEN_LENGTH);
		if (bufSize > TOKEN_LENGTH) {
			buf[TOKEN_LENGTH] = 0;
		}
		return 0;
	}

	public static synchronized int DPS_DeInitialize() {
		initialized = false;
		return 0;
	}
}
