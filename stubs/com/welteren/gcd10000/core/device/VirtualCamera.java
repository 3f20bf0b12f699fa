/*
 * Runs named commands and cmd902 text requests for one simulated device, both under the camera's
 * own lock, and keeps its state in memory. Live view and playback run as daemon threads that push
 * generated frames to the transport's listener and stop when a command clears their running flag.
 * A new playbackStart ends the previous playback first, and pause and seek act only on the current
 * one. setWifiInfo succeeds only with the random number from the latest getWifiInfo. Recording
 * lists are worked out afresh for each query from the date asked and the present time. cmd902
 * documents are seeded by path on first use, then changed by PUT merges.
 */
package com.welteren.gcd10000.core.device;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.welteren.gcd10000.core.entity.ChannelStatus;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.device.custom.Monitor;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Stands in for one camera or recorder behind the P2P transport (see P2PNewDev): its settings
 * store for cmd902, its simple settings, I420 test pictures for live view, and recordings of
 * every day up to now for remote playback. The camera's clock is the phone's; it counts time as its
 * wall clock written as epoch seconds, as the devices do.
 */
class VirtualCamera {

    static final int WIDTH = 320;
    static final int HEIGHT = 240;
    private static final int FRAME_MS = 100;
    private static final String P6S_TIME = "yyyyMMdd HH:mm:ss";

    private final String did;
    private String password;
    private final int channels;

    private static final String DOWNLOAD_STATUS = "/System/CloudUpgradeDownloadStatus";

    /** cmd902 documents by path; a path is seeded from VirtualCameraDocs on first use. */
    private final Map<String, String> docs = new HashMap<>();
    private String mirrorMode = "disable";
    private final int[] quality;
    private String ssid = "";
    private String random = "";
    private boolean apMode;
    private final ChannalInfo[] channelList;
    private final Map<Integer, Stream> live = new HashMap<>();
    private Playback playback;

    VirtualCamera(String did, String password, int channels) {
        this.did = did;
        this.password = password;
        this.channels = channels;
        quality = new int[channels];
        channelList = new ChannalInfo[channels];
        for (int i = 0; i < channels; i++) {
            quality[i] = 5;
            channelList[i] = channels > 1
                    ? new ChannalInfo(String.valueOf(i + 1), did + "-" + (i + 1), "127.0.0.1", String.valueOf(i), "6060", "P6S", "admin", "", "connected")
                    : new ChannalInfo("1", did, "127.0.0.1", "0", "6060", "P6S", "admin", "", "connected");
        }
    }

    synchronized Bundle command(P2PNewDev transport, String name, String... a) {
        Bundle b = new Bundle();
        b.putString("result", "ok");
        switch (name) {
            case "checkStatus":
                b.putInt("status", 1);
                break;
            case "verification":
                boolean ok = password.equals(a[1]);
                b.putString("result", ok ? "ok" : "auth failure");
                b.putInt("resultCode", ok ? 0 : 21);
                break;
            case "getDeviceInfo":
                b.putString("channel", String.valueOf(channels));
                b.putString("dev_type", channels > 1 ? "NVR" : "IPC");
                b.putString("version", "1.0.0-20240101");
                b.putString("model", channels > 1 ? "VCAM-NVR" : did.startsWith("NZWYZP") ? "VCAM-IPC-LTE" : "VCAM-IPC");
                break;
            case "getDeviceCap":
                b.putString("sd", "yes");
                b.putString("wifi", "yes");
                b.putString("support_mask_for_realstream", channels > 1 ? "yes" : "no");
                break;
            case "disconnectDevice":
            case "remoteReboot":
                for (Stream s : live.values()) {
                    s.running = false;
                }
                live.clear();
                stopPlayback();
                break;
            case "openVideoStream":
                for (int ch : channels(a[0])) {
                    if (!live.containsKey(ch)) {
                        Stream s = new Stream(transport, ch);
                        live.put(ch, s);
                        s.start();
                    }
                }
                b.putString("channel", a[0]);
                break;
            case "closeVideoStream":
                for (int ch : channels(a[0])) {
                    Stream s = live.remove(ch);
                    if (s != null) {
                        s.running = false;
                    }
                }
                break;
            case "getDeviceImageQuality": {
                int ch = channels(a[0]).get(0);
                b.putString("channel", String.valueOf(ch));
                b.putSerializable("imageQuality", new ImageQualityVO(String.valueOf(quality[ch])));
                break;
            }
            case "setDeviceImageQuality":
                quality[Integer.parseInt(a[0])] = Integer.parseInt(a[1]);
                break;
            case "getMirrorMode":
                b.putString("mode", mirrorMode);
                break;
            case "setMirrorMode":
                mirrorMode = a[1];
                break;
            case "getNetcfg": {
                ArrayList<NetworkVO> list = new ArrayList<>();
                list.add(new NetworkVO("wire", "02:00:00:00:00:01", "127.0.0.1", "255.0.0.0", "127.0.0.1", "127.0.0.1"));
                list.add(new NetworkVO("wireless", "02:00:00:00:00:02", "", "", "", ""));
                b.putSerializable("network", list);
                break;
            }
            case "getNetcardInfo":
                b.putString("netcardType", ssid.length() > 0 ? "wifi" : "wired1");
                b.putString("apMode", apMode ? "AP" : "STA");
                break;
            case "getAPList": {
                ArrayList<APListVO> list = new ArrayList<>();
                list.add(new APListVO("VCAM-Home", "80"));
                list.add(new APListVO("VCAM-Office", "55"));
                list.add(new APListVO("VCAM-Guest", "30"));
                b.putSerializable("apList", list);
                break;
            }
            case "getWifiInfo":
                random = String.valueOf(100000 + new Random().nextInt(900000));
                b.putString("random", random);
                b.putString("ssid", ssid);
                break;
            case "setWifiInfo":
                // The random number from the last getWifiInfo proves the request is fresh.
                if (random.equals(a[2])) {
                    ssid = a[1];
                    apMode = false;
                } else {
                    b.putString("result", "other error");
                }
                b.putString("mac", a[0]);
                b.putString("ssid", a[1]);
                b.putString("random", a[2]);
                break;
            case "enterAPMode":
                apMode = true;
                break;
            case "getSDcardInfo":
                b.putString("total", "31166976");
                b.putString("available", "15583488");
                b.putString("sdcard_name", "SD");
                b.putString("status", "rw");
                break;
            case "modifyPwd":
                if (password.equals(a[1])) {
                    password = a[2];
                } else {
                    b.putString("result", "auth failure");
                }
                break;
            case "getChanelList": {
                ArrayList<ChannalInfo> list = new ArrayList<>();
                for (ChannalInfo c : channelList) {
                    list.add(c);
                }
                b.putSerializable("list", list);
                break;
            }
            case "getChanelStatusList": {
                ArrayList<ChannelStatus> list = new ArrayList<>();
                for (ChannalInfo c : channelList) {
                    list.add(new ChannelStatus(c.getCh(), c.getStatus()));
                }
                b.putSerializable("list", list);
                break;
            }
            case "setChanelList":
                b.putString("result", setChannels(a[1]));
                break;
            case "getRecordinfoByMonth":
                b.putString("queryResult", monthDays(Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                break;
            case "getRecordInfoByDay":
                b.putSerializable("recordList", dayClips(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])));
                break;
            case "playbackStart":
                stopPlayback();
                long start = deviceSeconds(a[2]);
                long end = deviceSeconds(a[3]);
                if (start < 0 || end < start) {
                    b.putString("result", "other error");
                    break;
                }
                playback = new Playback(transport, Integer.parseInt(a[4]), start, end);
                playback.start();
                break;
            case "playbackPause":
                if (playback != null) {
                    playback.paused = "true".equals(a[0]);
                }
                break;
            case "playbackSeek":
                long to = deviceSeconds(a[0]);
                if (playback == null || to < 0) {
                    b.putString("result", "other error");
                } else {
                    playback.position = Math.min(to, playback.end);
                }
                break;
            case "playbackClose":
                stopPlayback();
                break;
            default:
                // PTZ moves nothing and there is no audio; setting the time needs no answer.
                break;
        }
        return b;
    }

    private void stopPlayback() {
        if (playback != null) {
            playback.running = false;
            playback = null;
        }
    }

    /** Channels named by "N" or by "mask0100" (a 1 for each channel, from channel 0). */
    private List<Integer> channels(String ch) {
        List<Integer> list = new ArrayList<>();
        if (ch.startsWith("mask")) {
            for (int i = 4; i < ch.length() && i - 4 < channels; i++) {
                if (ch.charAt(i) == '1') {
                    list.add(i - 4);
                }
            }
        } else {
            int c = Integer.parseInt(ch.trim());
            if (c >= 0 && c < channels) {
                list.add(c);
            }
        }
        if (list.isEmpty()) {
            list.add(0);
        }
        return list;
    }

    /** Applies a JSON array of {ch, operate: "modify"|"delete", uid, ipc_address, port, proto, username, password}. */
    private String setChannels(String json) {
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                int ch = Integer.parseInt(o.getString("ch"));
                if (ch < 0 || ch >= channels) {
                    return "Invalid channel";
                }
                String name = String.valueOf(ch + 1);
                channelList[ch] = "delete".equals(o.optString("operate"))
                        ? new ChannalInfo(name, "", "", String.valueOf(ch), "", "", "", "", "disabled")
                        : new ChannalInfo(name, o.optString("uid"), o.optString("ipc_address"), String.valueOf(ch),
                        o.optString("port"), o.optString("proto"), o.optString("username"), o.optString("password"), "connected");
            }
            return "ok";
        } catch (Exception e) {
            return "other error";
        }
    }

    // ---- recordings: every hour up to now, plus a motion clip at noon ----

    private static SimpleDateFormat p6sFormat() {
        SimpleDateFormat f = new SimpleDateFormat(P6S_TIME, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** The wall-clock time "yyyyMMdd HH:mm:ss" as the device's epoch seconds, or -1. */
    static long deviceSeconds(String time) {
        try {
            return p6sFormat().parse(time).getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    private static long nowDeviceSeconds() {
        Calendar c = Calendar.getInstance();
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 1000;
    }

    private static String monthDays(int year, int month) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= days; d++) {
            sb.append(dayClips(year, month, d).isEmpty() ? '0' : '1');
        }
        return sb.toString();
    }

    private static ArrayList<RecordListVO> dayClips(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        long dayStart = c.getTimeInMillis() / 1000;
        long now = nowDeviceSeconds();
        SimpleDateFormat f = p6sFormat();
        ArrayList<RecordListVO> list = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            long start = dayStart + h * 3600L;
            if (start >= now) {
                break;
            }
            // the hour being recorded now ends at the present second
            long end = Math.min(start + 3599, now);
            if (h == 12 && start + 720 < end) {
                // 12:10 to 12:12 is a motion recording between two timed ones
                list.add(new RecordListVO(f.format(start * 1000), f.format((start + 599) * 1000), "time"));
                list.add(new RecordListVO(f.format((start + 600) * 1000), f.format((start + 720) * 1000), "motion"));
                start += 721;
            }
            list.add(new RecordListVO(f.format(start * 1000), f.format(end * 1000), "time"));
        }
        return list;
    }

    // ---- pictures ----

    /** A test picture: grey steps per channel, a white bar that moves with time, a tint per channel. */
    static byte[] picture(int channel, long millis) {
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        int bar = (int) (millis / FRAME_MS * 4 % WIDTH);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean inBar = x >= bar && x < bar + 12;
                yuv[y * WIDTH + x] = (byte) (inBar ? 235 : 40 + (x * 8 / WIDTH) * 20 + channel * 10);
            }
        }
        int quarter = WIDTH * HEIGHT / 4;
        for (int i = 0; i < quarter; i++) {
            yuv[WIDTH * HEIGHT + i] = (byte) (128 + 20 * ((channel % 3) - 1));
            yuv[WIDTH * HEIGHT + quarter + i] = (byte) (128 + 20 * (((channel + 1) % 3) - 1));
        }
        return yuv;
    }

    private class Stream extends Thread {
        final P2PNewDev transport;
        final int channel;
        volatile boolean running = true;

        Stream(P2PNewDev transport, int channel) {
            super("vcam-live-" + did + "-" + channel);
            this.transport = transport;
            this.channel = channel;
            setDaemon(true);
        }

        public void run() {
            while (running) {
                long now = System.currentTimeMillis();
                if (transport.sink != null) {
                    transport.sink.updateMoreYUVFrame(did, channel, picture(channel, now), WIDTH, HEIGHT, (int) now, String.valueOf(now / 1000));
                }
                try {
                    sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Plays from start to end in real time: ten pictures and one time report a second. */
    private class Playback extends Thread {
        final P2PNewDev transport;
        final int channel;
        final long end;
        volatile long position;
        volatile boolean paused;
        volatile boolean running = true;

        Playback(P2PNewDev transport, int channel, long start, long end) {
            super("vcam-playback-" + did);
            this.transport = transport;
            this.channel = channel;
            this.position = start;
            this.end = end;
            setDaemon(true);
        }

        public void run() {
            int frame = 0;
            while (running) {
                if (!paused && !transport.m_isPlaybackPauseByUser && transport.sink != null) {
                    if (frame == 0) {
                        transport.sink.updateMoreDataAVInfoDate(did, channel, (int) position, (byte) 0);
                    }
                    transport.sink.updateMoreYUVFrame(did, channel, picture(channel, position * 1000 + frame * FRAME_MS),
                            WIDTH, HEIGHT, (int) position, String.valueOf(position));
                    if (++frame == 1000 / FRAME_MS) {
                        frame = 0;
                        if (position >= end) {
                            return;
                        }
                        position++;
                    }
                }
                try {
                    sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    // ---- cmd902 ----

    /** Answers a cmd902 request: "GET /path[?query][ HTTP/1.1]" or "PUT /path\r\n\r\n&lt;body&gt;". */
    synchronized byte[] http(String request) {
        String[] head = request.split("\r\n", 2)[0].trim().split(" ");
        String method = head[0];
        String path = head.length > 1 ? head[1].split("\\?")[0] : "";
        int bodyAt = request.indexOf("\r\n\r\n");
        String body = bodyAt < 0 ? "" : request.substring(bodyAt + 4).trim();
        if ("GET".equals(method)) {
            if (path.contains("RemoteImageCaptureV2")) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                Bitmap bitmap = Monitor.convertBitmap(picture(0, System.currentTimeMillis()), WIDTH, HEIGHT);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                byte[] head2 = ("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                byte[] reply = new byte[head2.length + jpeg.size()];
                System.arraycopy(head2, 0, reply, 0, head2.length);
                System.arraycopy(jpeg.toByteArray(), 0, reply, head2.length, jpeg.size());
                return reply;
            }
            String xml = doc(path);
            if (xml != null && path.equals(DOWNLOAD_STATUS)) {
                // A cloud download is half done at the first read and done at the next.
                docs.put(path, xml.replace("<Status>1</Status>", "<Status>2</Status>").replace("<SentSize>512</SentSize>", "<SentSize>1024</SentSize>"));
            }
            return xml == null ? reply("404 Not Found", "") : reply("200 OK", xml);
        }
        if ("PUT".equals(method)) {
            boolean ok = put(path, body);
            return reply("200 OK", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResponseStatus Version=\"1.0\"><requestURL>" + path
                    + "</requestURL><statusCode>" + (ok ? "0" : "18004") + "</statusCode><statusString>"
                    + (ok ? "OK" : "Bad XML") + "</statusString></ResponseStatus>");
        }
        return reply("405 Method Not Allowed", "");
    }

    private static byte[] reply(String status, String xml) {
        return ("HTTP/1.1 " + status + "\r\nContent-Type: application/xml\r\nContent-Length: " + xml.length()
                + "\r\n\r\n" + xml + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The stored document of a path, seeded on first use; null when the camera has no such path. */
    private String doc(String path) {
        String xml = docs.get(path);
        if (xml != null) {
            return xml;
        }
        String pattern = path.replaceAll("/\\d+(?=/|$)", "/{n}");
        String seed = VirtualCameraDocs.SEEDS.get(pattern);
        if (seed == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(\\d+)").matcher(path);
        String n = m.find() ? m.group(1) : "1";
        if (pattern.startsWith("/Images/") || pattern.startsWith("/Pictures/") || pattern.startsWith("/Streams/")
                || pattern.startsWith("/Record/") || pattern.startsWith("/System/DeviceCap/")) {
            if (Integer.parseInt(n) < 1 || Integer.parseInt(n) > channels) {
                return null;
            }
        }
        xml = seed.replace("{n}", n).replace("{did}", did);
        docs.put(path, xml);
        return xml;
    }

    /**
     * A body whose root is the root of the path's document is merged into it; a body whose root is
     * a child of the parent path's document (PUT /Images/1/Basic) is merged into that child. Factory
     * defaults drop every stored document. A body that is not well-formed XML is refused (false).
     */
    private boolean put(String path, String body) {
        if (path.startsWith("/System/FactoryDefault")) {
            docs.clear();
            return true;
        }
        if (path.startsWith("/System/CloudUpgrade")) {
            String passport = body.replaceAll("(?s).*<Passport>(.*)</Passport>.*", "$1");
            if (path.endsWith("DownloadStart")) {
                docs.put(DOWNLOAD_STATUS, "<Status Version=\"1.0\"><Status>1</Status><TotalSize>1024</TotalSize>"
                        + "<SentSize>512</SentSize><Passport>" + passport + "</Passport></Status>");
            } else if (path.endsWith("StartUpgrade")) {
                docs.put("/System/CloudUpgradeResult", "<UpgradeStatus Version=\"1.0\"><Status>0</Status><Passport>"
                        + passport + "</Passport><FirmwareName></FirmwareName></UpgradeStatus>");
            } else if (path.endsWith("DownloadTerminate")) {
                docs.remove(DOWNLOAD_STATUS);
            }
            return true;
        }
        if (!body.startsWith("<")) {
            return true;
        }
        try {
            Element root = DocumentHelper.parseText(body).getRootElement();
            String current = doc(path);
            Document stored = current == null ? null : DocumentHelper.parseText(current);
            if (stored != null && stored.getRootElement().getName().equals(root.getName())) {
                merge(stored.getRootElement(), root);
                docs.put(path, stored.asXML());
                return true;
            }
            String parentPath = path.substring(0, path.lastIndexOf('/'));
            String parent = parentPath.isEmpty() ? null : doc(parentPath);
            if (parent != null) {
                Document doc = DocumentHelper.parseText(parent);
                Element old = doc.getRootElement().element(root.getName());
                if (old != null) {
                    merge(old, root);
                    docs.put(parentPath, doc.asXML());
                }
            }
        } catch (Exception e) {
            // A body that is not XML changes nothing.
            return false;
        }
        return true;
    }

    /**
     * A PUT changes the elements it carries and keeps the others, as a device does: each element of
     * from goes into the element of the same name and place among its namesakes in to (added when
     * to has none); a leaf, or a list (a name ending in List), replaces the stored one whole.
     */
    private static void merge(Element to, Element from) {
        Map<String, Integer> seen = new HashMap<>();
        for (Element child : from.elements()) {
            int place = seen.merge(child.getName(), 1, Integer::sum) - 1;
            List<Element> namesakes = to.elements(child.getName());
            if (place >= namesakes.size()) {
                to.add(child.createCopy());
            } else if (child.elements().isEmpty() || child.getName().endsWith("List")) {
                List<Element> children = to.elements();
                children.set(children.indexOf(namesakes.get(place)), child.createCopy());
            } else {
                merge(namesakes.get(place), child);
            }
        }
    }
}
