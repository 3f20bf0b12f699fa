package com.welteren.gcd10000.core.shake;

/**
 * The LAN search request, 8 bytes: the ASCII magic "SRCH", then the command (1 = search) and the
 * protocol version, each as a big-endian short.
 */
public class ShakeRequest {

    public static final int CMD_SEARCH = 1;
    public static final int VERSION = 1;

    public int command = CMD_SEARCH;
    public int version = VERSION;

    public static byte[] toBytes(ShakeRequest request) {
        return new byte[]{'S', 'R', 'C', 'H',
                (byte) (request.command >> 8), (byte) request.command,
                (byte) (request.version >> 8), (byte) request.version};
    }
}
