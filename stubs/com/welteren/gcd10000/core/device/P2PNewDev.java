package com.welteren.gcd10000.core.device;

import android.os.Bundle;
import android.util.Log;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.shake.ShakeRequest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the camera maker's P2P transport library and the devices it reaches: a virtual
 * camera (VirtualCamera) for each DID in the system property vcam.devices, written as
 * "DID:password:channels,DID2:password:channels" (default DEFAULT_DEVICES). Other DIDs stay
 * offline: every call for them answers null. The cameras are shared with P2PNewDevProtocol.
 * The first use also starts the cameras' answer to the LAN search (ShakeThread) on
 * 127.0.0.1:5555.
 */
public class P2PNewDev {

    public static final String DEFAULT_DEVICES = "NZWYZP-000003-LMNOP:admin:1,DZWYZN-000001-ABCDE:admin:1,NZWYZQ-000002-FGHJK:admin:4";
    public static final int LAN_SEARCH_PORT = 5555;
    private static final int ROUND_TRIP_MS = 50;

    private static P2PNewDev instance;
    private static Map<String, VirtualCamera> cameras;
    private static DatagramSocket lanSocket;

    /** Set while the user has paused remote playback; the cameras hold their playback meanwhile. */
    public boolean m_isPlaybackPauseByUser;
    IAVListener sink;

    public static synchronized P2PNewDev getInstance() {
        if (instance == null) {
            instance = new P2PNewDev();
        }
        return instance;
    }

    protected P2PNewDev() {
        startLanSearchAnswer();
    }

    /** Where the frames and play times of every stream go. */
    public void setAVListener(IAVListener sink) {
        this.sink = sink;
    }

    /**
     * Runs a named command on the camera; answers the reply's fields, or null when the DID is
     * not reachable.
     */
    public Bundle command(String did, String name, String... args) {
        roundTrip();
        VirtualCamera camera = camera(did);
        return camera == null ? null : camera.command(this, name, args);
    }

    /** Sends a cmd902 text request; answers the whole HTTP reply, or null when the DID is not reachable. */
    public byte[] cmd902(String did, String request) {
        roundTrip();
        VirtualCamera camera = camera(did);
        return camera == null ? null : camera.http(request);
    }

    /** A request and its reply cross the network: the app has gone on before the reply comes. */
    private static void roundTrip() {
        try {
            Thread.sleep(ROUND_TRIP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static synchronized VirtualCamera camera(String did) {
        return cameras().get(did);
    }

    private static synchronized Map<String, VirtualCamera> cameras() {
        if (cameras == null) {
            cameras = new LinkedHashMap<>();
            for (String entry : System.getProperty("vcam.devices", DEFAULT_DEVICES).split(",")) {
                String[] f = entry.trim().split(":");
                if (f.length == 3) {
                    cameras.put(f[0], new VirtualCamera(f[0], f[1], Integer.parseInt(f[2])));
                }
            }
        }
        return cameras;
    }

    /**
     * Answers each search request with one reply per camera, each at its own loopback address
     * (127.0.0.n), in the layout ShakeThread reads:
     * MAC at 17 (6 bytes), IP text at 24 (16), gid at 97 (4, least significant first), DID text at
     * 136 (32).
     */
    private static synchronized void startLanSearchAnswer() {
        if (lanSocket != null) {
            return;
        }
        try {
            lanSocket = new DatagramSocket(LAN_SEARCH_PORT, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            Log.e("P2PNewDev", "LAN search answer not started: " + e);
            return;
        }
        Thread thread = new Thread("vcam-lan-search") {
            public void run() {
                byte[] request = ShakeRequest.toBytes(new ShakeRequest());
                byte[] buffer = new byte[512];
                while (true) {
                    try {
                        DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                        lanSocket.receive(in);
                        if (in.getLength() < 8 || !Arrays.equals(Arrays.copyOf(in.getData(), 8), Arrays.copyOf(request, 8))) {
                            continue;
                        }
                        int n = 0;
                        for (String did : cameras().keySet()) {
                            byte[] reply = new byte[168];
                            n++;
                            reply[17] = 0x02;
                            reply[22] = (byte) n;
                            reply[97] = (byte) n;
                            put(reply, 24, 16, "127.0.0." + n);
                            put(reply, 136, 32, did);
                            lanSocket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        Log.e("P2PNewDev", "LAN search answer: " + e);
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static void put(byte[] to, int offset, int size, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, to, offset, Math.min(size, b.length));
    }
}
