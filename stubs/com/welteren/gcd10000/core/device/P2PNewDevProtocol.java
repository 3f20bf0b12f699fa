package com.welteren.gcd10000.core.device;

/**
 * Stands in for the maker's second transport, used for "p6s---" DIDs. It reaches the same
 * virtual cameras as P2PNewDev (configured with their full DID, prefix included).
 */
public class P2PNewDevProtocol extends P2PNewDev {

    private static P2PNewDevProtocol instance;

    public static synchronized P2PNewDevProtocol getInstance() {
        if (instance == null) {
            instance = new P2PNewDevProtocol();
        }
        return instance;
    }

    /** Asks for a key frame; the virtual camera sends only whole pictures, so there is nothing to do. */
    public void remoteForceIFrame(String did, int channel) {
    }
}
