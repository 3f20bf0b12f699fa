/*
 * Finds devices on the local network by UDP broadcast and hands each reply to a Handler. run opens
 * two sockets and starts a sender thread. The sender broadcasts a ShakeRequest once per second for
 * broadcastCount rounds. Meanwhile, run's loop reads replies from both sockets in turn until
 * stopRunning clears running. Each reply is cut at fixed byte offsets into a JSON string and
 * posted as message 18, and message 17 is posted when run ends. The two threads share running and
 * broadcastSocket, and each calls ShakeManager's stopShaking when it finishes.
 */
package com.welteren.gcd10000.core.shake;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.utils.PublicFunction;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeThread extends Thread {

    public static final int NONE = 0;
    public static final int MAX_VALUE = 999;
    public static final int SHAKE_PORT = 5556;
    public static final int DEFAULT_PORT = 5555;

    /**
     * No method here changes this, so every request goes to port 5555.
     */
    private int targetPort = DEFAULT_PORT;// 发送端目标端口
    /**
     * Volatile because the thread calling stopRunning writes it while the receive loop and the
     * sender thread read it.
     */
    private volatile boolean running;
    /**
     * Number of send rounds, about one per second. The sender reads it again on every round, so a
     * change made while sending takes effect at once.
     */
    public int broadcastCount = 10;

    private String broadcastAddress;

    private DatagramSocket broadcastSocket;
    private DatagramSocket receiveSocket;
    private Handler handler;


    public ShakeThread(Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * 设置广播发送持续时间，单位ms
     *
     * @param millis
     */
    public void setBroadcastDuration(long millis) {
        // Integer division drops the remainder, so 3500 ms gives 3 rounds. Anything under 1000 ms
        // gives 0 rounds: no request is sent, and the sender goes straight to closing the socket
        // and calling stopShaking.
        this.broadcastCount = (int) (millis / 1000);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setBroadcastAddress(String broadcastAddress) {
        this.broadcastAddress = broadcastAddress;
    }

    public void run() {
        running = true;
        try {

            // The 500 ms timeouts make each receive throw instead of blocking, so the loop below
            // alternates between both sockets and re-checks running.
            receiveSocket = new DatagramSocket(SHAKE_PORT, InetAddress.getByName("255.255.255.255"));
            receiveSocket.setSoTimeout(500);
            // No port is given, so the system picks a free one; replies addressed back to the
            // sender's port arrive on this socket.
            broadcastSocket = new DatagramSocket();
            // Sending to a broadcast address fails unless this is set.
            broadcastSocket.setBroadcast(true);
            broadcastSocket.setSoTimeout(500);

            byte[] receiveByte = new byte[2048];

            // Both packets share receiveByte, so a reply must be parsed before the next receive
            // overwrites it. The loop below keeps this by reading and parsing on one thread, one
            // packet at a time.
            DatagramPacket recvIpPk = new DatagramPacket(receiveByte, receiveByte.length);
            DatagramPacket recvOtherPk = new DatagramPacket(receiveByte, receiveByte.length);

            // Runs beside the receive loop; the two threads share running and broadcastSocket.
            new Thread() {
                public void run() {
                    try {
                        try {
                            for (int i = 0; i < broadcastCount; i++) {
                                if (running) {
                                    Log.e("my", "shake thread send broadcast.");
                                    // Every round goes to the limited broadcast address (or the
                                    // shake.address setting), whatever setBroadcastAddress stored.
                                    broadcastAddress = System.getProperty("shake.address", "255.255.255.255");

                                    ShakeRequest shakeRequest = new ShakeRequest();
                                    byte[] sendBuffer = ShakeRequest.toBytes(shakeRequest);

                                    // Only the first 8 bytes of the serialized request are sent.
                                    DatagramPacket sendPacket = new DatagramPacket(
                                            sendBuffer, 8,
                                            InetAddress.getByName(broadcastAddress),
                                            targetPort);

                                    broadcastSocket.send(sendPacket);
                                    // The one-second pause makes broadcastCount roughly the
                                    // duration in seconds, which matches the division in
                                    // setBroadcastDuration.
                                    sleep(1000);
                                } else {
                                    return;
                                }
                            }
                            Log.e("my", "shake thread broadcast end.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        try {
                            broadcastSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 停止摇一摇 :
                        ShakeManager.getInstance().stopShaking();
                    }

                }

                ;
            }.start();

            // Within this class, running is cleared only by stopRunning; the sender finishing its
            // rounds does not end this loop by itself.
            while (running) {
                try {
                    // Reads alternate: one reply on the sending socket, then one on port 5556. A
                    // timeout or error on either is logged, and the other is still read.
                    broadcastSocket.receive(recvIpPk);
                    parseResponse(recvIpPk);
                } catch (Exception e) {
                    Log.e("ShakeThread", e.toString(), e);
                }
                try {
                    receiveSocket.receive(recvOtherPk);
                    parseResponse(recvOtherPk);
                } catch (Exception e) {
                    Log.e("ShakeThread", e.toString(), e);
                }
            }
            Log.e("my", "shake thread end.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 停止摇一摇 :
            ShakeManager.getInstance().stopShaking();
            // Reached both on a normal end and when setup fails. A socket that was never created
            // makes close throw, and the catch lets the other socket and the handler message still
            // be handled.
            try {
                broadcastSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                receiveSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Message 17 tells the handler the search has ended; it is sent only after both
            // sockets are closed.
            if (handler != null) {
                Message msg = new Message();
                msg.what = 17;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Fields are read at fixed offsets from the whole 2048-byte buffer, not limited to the packet
     * length, so bytes past a short reply are left over from earlier data. The offsets are MAC at
     * 17–22, IP text at 24–39, gid at 97–100 and device id text at 136–167.
     */
    private void parseResponse(DatagramPacket recvPacket) throws JSONException {
        byte[] msg = recvPacket.getData();

        byte[] macBuffer = PublicFunction.subByte(msg, 17, 6);
        byte[] ipBuffer = PublicFunction.subByte(msg, 24, 16);
        byte[] deviceIdBuffer = PublicFunction.subByte(msg, 136, 32);
        byte[] gidBuffer = PublicFunction.subByte(msg, 97, 4);


        String ip = new String(ipBuffer);
        String macHexString = formatMac(macBuffer);
        String deviceId = new String(deviceIdBuffer);
        String gid = String.valueOf(PublicFunction.byteToInt(gidBuffer));

        if (!TextUtils.isEmpty(ip)) ip = ip.trim();
        // Keeps only the text before the first comma: "ABC,DEF" becomes "ABC".
        if (!TextUtils.isEmpty(deviceId)) deviceId = deviceId.trim().split(",")[0];

        // The keys ip, DID, mac and sid form the payload of message 18. Because the object is new,
        // accumulate stores each value just as put would.
        JSONObject object = new JSONObject();
        object.accumulate("ip", ip);
        object.accumulate("DID", deviceId);
        object.accumulate("mac", macHexString);
        object.accumulate("sid", gid);

        Message msg2 = Message.obtain();
        msg2.what = 18;
        msg2.obj = object.toString();
        // This runs on the shake thread. A null handler throws here, and the receive loop catches
        // and logs that, so the reply is dropped.
        handler.sendMessage(msg2);

    }

    /**
     * 从回复信息中读取mac地址
     *
     * @return
     */
    @SuppressLint("DefaultLocale")
    private static String formatMac(byte[] bytes) {

        StringBuilder macHexString = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {

            byte b = bytes[i];
            // toHexString sign-extends negative bytes: (byte)0xAB gives "FFFFFFAB", and
            // substring(6) keeps "AB". A non-negative byte such as 0x0A gives "A", which the
            // padding below turns into "0A". Six bytes thus become a string such as
            // "00:1A:2B:3C:4D:5E".
            String src = Integer.toHexString(b).toUpperCase();
            String result = "";
            if (src.length() == 8) {
                result = src.substring(6);
            } else {

                result = src;
            }

            if (result.length() <= 1) {
                result = "0" + result;
            }

            if (i == 0) {
                macHexString.append(result);
            } else {
                macHexString.append(":").append(result);
            }

        }

        return macHexString.toString();

    }

    /**
     * Only clears the flag. The receive loop notices within two socket timeouts, and the sender
     * notices before its next round.
     */
    public void stopRunning() {
        if (running) {
            running = false;
        }
    }

}
