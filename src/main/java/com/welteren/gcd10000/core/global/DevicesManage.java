/*
 * Routes the app's device calls and the devices' media through one shared manager. Building it
 * hands a single sink to both transports; each frame the sink gets is first written to the DID's
 * Recorder, if its channel matches, and then handed to copies of the matching listener lists.
 * Commands go through call, which runs the transport's command on the pool and turns its Bundle
 * into a broadcast, while cmd902 and getRecordInfoByDay shape their own replies. Per-DID state
 * lives in five maps, each guarded by synchronizing on the map itself, and a DID's recorder or
 * local player is replaced by a newer one rather than run side by side.
 */
package com.welteren.gcd10000.core.global;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velleno.vstream.MyApplication;
import com.velleno.vstream.util.MediaManager;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.global.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one entry to the devices. Every call runs on cachedThreadPool, but a device's cmd902 requests
 * run on its own connection, in order; the answer goes out as a broadcast (Constants.Action) through
 * the application context, except the record list of a day, which goes to its callback on the main
 * looper. Pictures go to the listeners registered for the
 * DID and channel, and to those registered for the DID on channel 10000.
 * <p>
 * DIDs starting with "p6s---" go through P2PNewDevProtocol, all others through P2PNewDev.
 * <p>
 * A recording (startRecord) is a file of frames, each written as: long time in ms, int width,
 * int height, int length, then length bytes of I420. Local playback reads it back on channel 0.
 */
public class DevicesManage {

    /**
     * A listener registered under this channel number receives every channel of its DID, because
     * listenersOf appends that list to each per-channel lookup.
     */
    public static final int ALL_CHANNELS = 10000;

    /**
     * Created lazily by the synchronized getInstance, so only one manager is built and only one
     * sink is handed to the transports.
     */
    private static DevicesManage instance;

    /**
     * Unbounded pool: each command and each local player takes its own thread, so a long playback
     * does not hold up commands.
     */
    public ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Live-stream listeners keyed by key(did, channel), for example "ABC/3".
     */
    private final Map<String, List<IAVListener>> listeners = new HashMap<>();
    /**
     * Fed only by LocalPlayer, never by deviceSink, so live frames and local playback frames reach
     * separate listener sets.
     */
    private final Map<String, List<IAVListener>> playBackListeners = new HashMap<>();
    /**
     * At most one recorder per DID; its channel decides which frames are written.
     */
    private final Map<String, Recorder> recorders = new HashMap<>();
    /**
     * At most one player per DID: the entry is the player in charge, and a replaced player removes
     * nothing on exit.
     */
    private final Map<String, LocalPlayer> localPlayers = new HashMap<>();
    /**
     * One single-thread executor per DID, created on demand and kept for the manager's lifetime.
     */
    private final Map<String, ExecutorService> connections = new HashMap<>();
    /**
     * Used to hand the day's record list to its callback on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Where the transports deliver: to the recorder of the DID, then to the listeners. */
    private final IAVListener deviceSink = new IAVListener() {
        // Runs on the transport's delivering thread; the recorder is looked up under the map lock
        // but written outside it, so a disk write does not hold up startRecord or stopRecord for
        // other DIDs.
        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int timestamp, String time) {
            Recorder recorder;
            synchronized (recorders) {
                recorder = recorders.get(did);
            }
            // Only frames of the recorded channel are written: a recorder started on channel 2
            // ignores frames arriving on channel 0.
            if (recorder != null && recorder.channel == channel) {
                recorder.write(yuv, width, height);
            }
            // Listeners are called on a copy, so one may unregister itself during the call without
            // a ConcurrentModificationException.
            for (IAVListener l : listenersOf(listeners, did, channel)) {
                l.updateMoreYUVFrame(did, channel, yuv, width, height, timestamp, time);
            }
        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int sec, byte type) {
            for (IAVListener l : listenersOf(listeners, did, channel)) {
                l.updateMoreDataAVInfoDate(did, channel, sec, type);
            }
        }

        @Override
        public void updateAVInfo(String did, int channel, int type, int bps, String time) {
            for (IAVListener l : listenersOf(listeners, did, channel)) {
                l.updateAVInfo(did, channel, type, bps, time);
            }
        }

        // This callback and updateMoreVFrame are not forwarded: listeners never receive them
        // through this manager.
        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] data, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        }
    };

    public static synchronized DevicesManage getInstance() {
        if (instance == null) {
            instance = new DevicesManage();
        }
        return instance;
    }

    /**
     * Both transports deliver to the same sink, so listeners need not know which transport a DID
     * uses.
     */
    private DevicesManage() {
        P2PNewDev.getInstance().setAVListener(deviceSink);
        P2PNewDevProtocol.getInstance().setAVListener(deviceSink);
    }

    /** A device's cmd902 requests travel over one connection: sent one at a time and answered in order. */
    private ExecutorService connection(String did) {
        synchronized (connections) {
            ExecutorService connection = connections.get(did);
            if (connection == null) {
                // Core size 0, at most 1 thread, unbounded queue: requests run one after another
                // in submission order, and the idle thread exits after 60 seconds, to be recreated
                // by the next request.
                connection = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                connections.put(did, connection);
            }
            return connection;
        }
    }

    private P2PNewDev device(String did) {
        // The prefix test is case-sensitive, so "P6S---" DIDs go to P2PNewDev; a null did throws
        // NullPointerException.
        return did.startsWith("p6s---") ? P2PNewDevProtocol.getInstance() : P2PNewDev.getInstance();
    }

    // ---- listeners ----

    private static String key(String did, int channel) {
        return did + "/" + channel;
    }

    private static void add(Map<String, List<IAVListener>> map, String did, int channel, IAVListener listener) {
        synchronized (map) {
            List<IAVListener> list = map.get(key(did, channel));
            if (list == null) {
                list = new ArrayList<>();
                map.put(key(did, channel), list);
            }
            // Duplicates are ignored by equals, so a listener registered twice needs only one
            // unregister call.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Removes one occurrence; an unknown key or listener is ignored, and an emptied list stays in
     * the map.
     */
    private static void remove(Map<String, List<IAVListener>> map, String did, int channel, IAVListener listener) {
        synchronized (map) {
            List<IAVListener> list = map.get(key(did, channel));
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** The listeners on the channel, then those on ALL_CHANNELS, as a copy. */
    private static List<IAVListener> listenersOf(Map<String, List<IAVListener>> map, String did, int channel) {
        List<IAVListener> result = new ArrayList<>();
        synchronized (map) {
            List<IAVListener> list = map.get(key(did, channel));
            if (list != null) {
                result.addAll(list);
            }
            list = map.get(key(did, ALL_CHANNELS));
            // When channel is itself ALL_CHANNELS both lookups hit the same list, so this check
            // keeps each wildcard listener from being listed twice.
            if (list != null && channel != ALL_CHANNELS) {
                result.addAll(list);
            }
        }
        return result;
    }

    public void regAVListener(String did, int channel, IAVListener listener) {
        add(listeners, did, channel, listener);
    }

    public void unregAVListener(String did, int channel, IAVListener listener) {
        remove(listeners, did, channel, listener);
    }

    public void regAVListenerPlayBack(String did, int channel, IAVListener listener) {
        add(playBackListeners, did, channel, listener);
    }

    public void unregAVListenerPlayBack(String did, int channel, IAVListener listener) {
        remove(playBackListeners, did, channel, listener);
    }

    // ---- commands ----

    private static void send(Intent intent) {
        // Broadcasts through the application object, so it works from pool threads with no
        // Activity at hand.
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Runs the command on the pool and broadcasts its reply under action (none when action is
     * null), with the DID added. An unreachable device answers result "timeout".
     */
    private void call(final String action, final String did, final String name, final String... args) {
        // Unlike cmd902 this uses the shared pool, so two commands to the same DID may run at once
        // and their broadcasts may arrive out of order.
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A null reply is taken as no answer from the device.
                Bundle reply = device(did).command(did, name, args);
                // Commands with no reply action are fire-and-forget, yet still occupy a pool
                // thread until the transport returns.
                if (action == null) {
                    return;
                }
                Intent intent = new Intent(action);
                intent.putExtra("DID", did);
                if (reply != null) {
                    // putExtras copies every key of the reply after DID is set, so a DID key
                    // inside the reply would replace it.
                    intent.putExtras(reply);
                } else if (Constants.Action.GET_DEVICES_STATE.equals(action)) {
                    // Status checks report OFFLINE under "status" instead of a "result", so their
                    // receivers read one key for both outcomes.
                    intent.putExtra("status", Constants.DeviceState.OFFLINE);
                } else {
                    intent.putExtra("result", "timeout");
                }
                send(intent);
            }
        });
    }

    public void checkStatus(String did) {
        call(Constants.Action.GET_DEVICES_STATE, did, "checkStatus");
    }

    public void verification(String did, String user, String pwd) {
        call(Constants.Action.RET_AUTH, did, "verification", user, pwd);
    }

    public void getDeviceInfo(String did) {
        call(Constants.Action.RET_DEVICEINFO, did, "getDeviceInfo");
    }

    public void getDeviceCap(String did) {
        call(Constants.Action.RET_DEVICECAP, did, "getDeviceCap");
    }

    public void disconnectDevice(String did) {
        call(null, did, "disconnectDevice");
    }

    public void openVideoStream(String did, String channel, String quality, String extra) {
        call(Constants.Action.RET_OPENSTREAM, did, "openVideoStream", channel, quality);
    }

    public void closeVideoStream(String did, String channel) {
        call(null, did, "closeVideoStream", channel);
    }

    public void getDeviceImageQuality(String did, String channel) {
        call(Constants.Action.RET_GET_DEVICEQUALITY, did, "getDeviceImageQuality", channel);
    }

    public void setDeviceImageQuality(String did, int channel, String quality) {
        // The channel number goes to the transport as text, like every other argument.
        call(Constants.Action.RET_SET_DEVICEQUALITY, did, "setDeviceImageQuality", String.valueOf(channel), quality);
    }

    /** op is up, down, left, right, zoomin, zoomout, focus_far or focus_near; action "start", "stop" or null. */
    public void ptzNormal(String did, String channel, String op, String speed, String ms, String action) {
        call(null, did, "ptzNormal", channel, op, speed, ms, action);
    }

    public void openAudioStream(String did, String channel) {
        call(null, did, "openAudioStream", channel);
    }

    public void closeAudioStream(String did, String channel) {
        call(null, did, "closeAudioStream", channel);
    }

    public void openAudioDecode(String did) {
        call(null, did, "openAudioDecode");
    }

    public void closeAudioDecode(String did) {
        call(null, did, "closeAudioDecode");
    }

    public void speak(String did, String action) {
        call(null, did, "speak", action);
    }

    public void startTalk(String did) {
        call(null, did, "startTalk");
    }

    public void stopTalk(String did) {
        call(null, did, "stopTalk");
    }

    public void playAudioClose(String did, String channel, boolean close) {
        call(null, did, "playAudioClose", channel, String.valueOf(close));
    }

    public void getMirrorMode(String did, String channel) {
        call(Constants.Action.RET_GET_MIRROR_MODE, did, "getMirrorMode", channel);
    }

    public void setMirrorMode(String did, String channel, String mode) {
        call(Constants.Action.RET_SET_MIRROR_MODE, did, "setMirrorMode", channel, mode);
    }

    public void getNetcfg(String did) {
        call(Constants.Action.RET_GET_NETCFG, did, "getNetcfg");
    }

    public void getNetcardInfo(String did) {
        call(Constants.Action.RET_GET_NETCARD_INFO, did, "getNetcardInfo");
    }

    public void getAPList(String did) {
        call(Constants.Action.RET_GET_AP_LIST, did, "getAPList");
    }

    public void getWifiInfo(String did, String mac) {
        call(Constants.Action.RET_GET_WIFI_INFO, did, "getWifiInfo", mac);
    }

    /** password is Base64. */
    public void setWifiInfo(String did, String mac, String ssid, String random, String password) {
        call(Constants.Action.RET_SET_WIFI_INFO, did, "setWifiInfo", mac, ssid, random, password);
    }

    public void enterAPMode(String did) {
        call(Constants.Action.RET_ENTER_AP_MODE, did, "enterAPMode");
    }

    public void getSDcardInfo(String did) {
        call(Constants.Action.RET_GET_SDCARD_INFO, did, "getSDcardInfo");
    }

    public void formatSDcard(String did) {
        call(Constants.Action.RET_FORMAT_SDCARD, did, "formatSDcard");
    }

    public void modifyPwd(String did, String user, String oldPwd, String newPwd) {
        call(Constants.Action.RET_MODIFY_PWD, did, "modifyPwd", user, oldPwd, newPwd);
    }

    public void setDeviceSysTime(String did, GregorianCalendar time) {
        // Locale.ENGLISH keeps the digits ASCII whatever the phone's locale, and the calendar's
        // own zone is used, so the device gets the wall-clock time of that zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(time.getTimeZone());
        call(Constants.Action.RET_SET_DEVICETIME, did, "setDeviceSysTime", format.format(time.getTime()));
    }

    public void remoteReboot(String did) {
        call(Constants.Action.RET_REMOTE_REBOOT, did, "remoteReboot");
    }

    public void getChanelList(String did, String kind) {
        call(Constants.Action.GET_FRONT_DEVICE_LIST, did, "getChanelList", kind);
    }

    public void getChanelStatusList(String did, String kind) {
        call(Constants.Action.GET_FRONT_DEVICE_STATUS_LIST, did, "getChanelStatusList", kind);
    }

    /** jsonArray: one {ch, mode, operate, uid, proto, username, password, ipc_address, port, devicename, mac} a channel. */
    public void setChanelList(String did, String kind, String jsonArray) {
        call(Constants.Action.SET_FRONT_DEVICE_LIST, did, "setChanelList", kind, jsonArray);
    }

    // ---- remote playback ----

    public void getRecordinfoByMonth(String did, String channelMask, String kind, String year, String month) {
        call(Constants.Action.RET_GET_RECORDINFO_BY_MONTH, did, "getRecordinfoByMonth", channelMask, kind, year, month);
    }

    /** The day's clips go to listener, on the main looper, sorted by start time. */
    public void getRecordInfoByDay(final String did, final String channelMask, final String kind, final String year,
                                   final String month, final String day, final DevRetCallback.GetRecordInfoByDayListener listener) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bundle reply = device(did).command(did, "getRecordInfoByDay", channelMask, kind, year, month, day);
                // A null reply, a result other than "ok", or a missing recordList all end in
                // onFail.
                final List<RecordListVO> list = reply == null || !"ok".equals(reply.getString("result"))
                        ? null : (List<RecordListVO>) reply.getSerializable("recordList");
                if (list != null) {
                    // Start times in yyyyMMdd HH:mm:ss sort correctly as text because every field
                    // is fixed-width and ordered from most to least significant.
                    Collections.sort(list, new Comparator<RecordListVO>() {
                        @Override
                        public int compare(RecordListVO a, RecordListVO b) {
                            return a.getStart_time().compareTo(b.getStart_time());
                        }
                    });
                }
                // The callback is called exactly once, on the main thread, whatever the outcome.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null) {
                            listener.onFail();
                        } else {
                            listener.onSuccess(list);
                        }
                    }
                });
            }
        });
    }

    /** start and end are "yyyyMMdd HH:mm:ss"; stream is "", "main" or "sub". */
    public void playbackStart(String did, String channelMask, String kind, String start, String end, int channel, String stream) {
        call(Constants.Action.RET_PLAYBACK_START, did, "playbackStart", channelMask, kind, start, end, String.valueOf(channel), stream);
    }

    public void playbackPause(String did, String pause) {
        call(Constants.Action.RET_PLAYBACK_PAUSE, did, "playbackPause", pause);
    }

    public void playbackSeek(String did, String time) {
        call(Constants.Action.RET_PLAYBACK_SEEK, did, "playbackSeek", time);
    }

    public void playbackClose(String did, int channel) {
        call(Constants.Action.RET_PLAYBACK_CLOSE, did, "playbackClose", String.valueOf(channel));
    }

    // ---- cmd902 ----

    /**
     * Sends a text request ("GET /path" or "PUT /path\r\n\r\n&lt;body&gt;"). The reply goes out as
     * GET_SET_CONFIG_BY_HTTP with deviceId, http (the whole reply) and tag (echoed). A JPEG reply is
     * saved as the device's snapshot and announced by RET_SCREENSHOT_BY_HTTP instead.
     */
    public void cmd902(final String did, final String request, final String tag) {
        // Queued on the DID's single-thread connection, so a GET followed by a PUT to the same
        // device is sent and answered in that order.
        connection(did).execute(new Runnable() {
            @Override
            public void run() {
                byte[] reply = device(did).cmd902(did, request);
                String http;
                if (reply == null) {
                    // Splitting on space, '?', CR or LF puts the path at index 1: "GET /a/b?x=1"
                    // gives [GET, /a/b, x=1], so requestURL is /a/b without its query; a request
                    // with no separator gives an empty URL.
                    String[] head = request.split("[ ?\r\n]");
                    http = "HTTP/1.1 408 Request Timeout\r\nContent-Type: application/xml\r\n\r\n"
                            + "<ResponseStatus><requestURL>" + (head.length > 1 ? head[1] : "") + "</requestURL>"
                            + "<statusCode>18001</statusCode><statusString>no reply</statusString></ResponseStatus>\n";
                } else {
                    // ISO-8859-1 maps each byte to one char, so bodyAt is also the byte offset
                    // where the header ends, and bodyAt + 4 skips the blank line into the JPEG
                    // bytes.
                    http = new String(reply, StandardCharsets.ISO_8859_1);
                    int bodyAt = http.indexOf("\r\n\r\n");
                    // bodyAt > 0 needs some header before the blank line, and the type check is
                    // case-sensitive and looks at the header only.
                    if (bodyAt > 0 && http.substring(0, bodyAt).contains("image/jpeg")) {
                        saveSnapshot(did, reply, bodyAt + 4);
                        return;
                    }
                    // A text reply is decoded again as UTF-8 so that non-ASCII XML is read
                    // correctly.
                    http = new String(reply, StandardCharsets.UTF_8);
                }
                Intent intent = new Intent(Constants.Action.GET_SET_CONFIG_BY_HTTP);
                intent.putExtra("deviceId", did);
                intent.putExtra("http", http);
                // A null tag is sent as "" so receivers can always read a string.
                intent.putExtra("tag", tag == null ? "" : tag);
                send(intent);
            }
        });
    }

    /**
     * Overwrites one fixed file per DID; the broadcast carries no extras, so receivers find the
     * picture by that name.
     */
    private void saveSnapshot(String did, byte[] reply, int offset) {
        File dir = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, did + "_snapshot.jpg"));
            try {
                out.write(reply, offset, reply.length - offset);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails, neither RET_SCREENSHOT_BY_HTTP nor GET_SET_CONFIG_BY_HTTP goes
            // out for this request.
            return;
        }
        send(new Intent(Constants.Action.RET_SCREENSHOT_BY_HTTP));
    }

    // ---- recording ----

    /** Writes what the device sends on the channel into path, until stopRecord. */
    public void startRecord(String did, int channel, String path) {
        try {
            // The file is opened before the swap, so if opening throws, the running recording for
            // the DID carries on untouched.
            Recorder recorder = new Recorder(channel, path);
            Recorder old;
            synchronized (recorders) {
                old = recorders.put(did, recorder);
            }
            // The replaced recorder is closed outside the lock; its synchronized close waits for
            // any frame it is writing.
            if (old != null) {
                old.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecord(String did) {
        Recorder recorder;
        synchronized (recorders) {
            // Does nothing when the DID is not recording.
            recorder = recorders.remove(did);
        }
        if (recorder != null) {
            recorder.close();
        }
    }

    private static class Recorder {
        final int channel;
        final DataOutputStream out;

        Recorder(int channel, String path) throws IOException {
            this.channel = channel;
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates any existing file at path, so restarting on the same path
            // discards the earlier recording.
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        }

        /**
         * Each frame costs a 20-byte header (8 + 4 + 4 + 4) plus its data: a 640x480 I420 frame
         * adds 640 * 480 * 3 / 2 = 460800 bytes.
         */
        synchronized void write(byte[] yuv, int width, int height) {
            try {
                out.writeLong(System.currentTimeMillis());
                out.writeInt(width);
                out.writeInt(height);
                out.writeInt(yuv.length);
                out.write(yuv);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing flushes the buffered frames; synchronized so it cannot cut a frame in half.
         */
        synchronized void close() {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---- local playback of a recording ----

    /** The recording's length in seconds, 0 when it cannot be read. */
    public int getLocalPlayTotolTime(String did, String path) {
        long first = -1, last = -1;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
            try {
                while (true) {
                    // Only the stamps matter here: width and height are read past and each frame's
                    // data is skipped.
                    long time = in.readLong();
                    in.readInt();
                    in.readInt();
                    int length = in.readInt();
                    in.skipBytes(length);
                    if (first < 0) {
                        first = time;
                    }
                    last = time;
                }
            } catch (EOFException end) {
                // all frames read
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
        // Whole seconds between the first and last stamps: 10000 ms and 72500 ms give 62; a single
        // frame gives 0.
        return first < 0 ? 0 : (int) ((last - first) / 1000);
    }

    /** 0 when not playing, 1 playing, 2 paused. */
    public int isLocalPlaying(String did) {
        synchronized (localPlayers) {
            LocalPlayer player = localPlayers.get(did);
            return player == null ? 0 : (player.paused ? 2 : 1);
        }
    }

    public void startLocalPalyBack(String did, String path) {
        LocalPlayer player = new LocalPlayer(did, path);
        synchronized (localPlayers) {
            // The older player is told to stop but not waited for; with running false it sends no
            // finish broadcast.
            LocalPlayer old = localPlayers.put(did, player);
            if (old != null) {
                old.running = false;
            }
        }
        // Started only after the map holds it, so its own cleanup finds itself as the current
        // player.
        cachedThreadPool.execute(player);
    }

    public void stopLocalPalyBack(String did) {
        synchronized (localPlayers) {
            LocalPlayer player = localPlayers.remove(did);
            if (player != null) {
                // The loop sees this at its next pass; a pending sleep of up to one second still
                // runs out first.
                player.running = false;
            }
        }
    }

    public void setLocalPause(String did, boolean pause) {
        synchronized (localPlayers) {
            LocalPlayer player = localPlayers.get(did);
            if (player != null) {
                player.paused = pause;
            }
        }
    }

    /** While the user drags the seek bar, playback holds. */
    public void setlocalPlaySeek(String did, boolean dragging) {
        synchronized (localPlayers) {
            LocalPlayer player = localPlayers.get(did);
            if (player != null) {
                player.dragging = dragging;
            }
        }
    }

    /** Goes to the first frame at or after the absolute second sec. */
    public void localPlaySeekToTime(String did, int sec) {
        synchronized (localPlayers) {
            LocalPlayer player = localPlayers.get(did);
            if (player != null) {
                // sec is compared with each stamp divided by 1000, so a caller holding an offset
                // from the start must add the first frame's second.
                player.seekTo = sec;
            }
        }
    }

    /** Recordings hold no sound, so there is nothing to switch. */
    public void setLocalPlayAudio(String did, boolean play) {
    }

    /**
     * Reads a recording at its own pace: frames go to the playback listeners on channel 0 (and
     * ALL_CHANNELS), the second of each frame as a time report when it changes; at the end
     * LOCAL_PLAYBACK_FINISH is broadcast.
     */
    private class LocalPlayer implements Runnable {
        final String did;
        final String path;
        /**
         * Written by the manager's methods on other threads and read by the loop, hence volatile.
         */
        volatile boolean running = true;
        volatile boolean paused;
        volatile boolean dragging;
        /**
         * -1 means no seek pending.
         */
        volatile long seekTo = -1;

        LocalPlayer(String did, String path) {
            this.did = did;
            this.path = path;
        }

        @Override
        public void run() {
            try {
                play();
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (localPlayers) {
                // Removes the entry only if it is still this player, so a newer player on the DID
                // keeps its entry.
                if (localPlayers.get(did) == this) {
                    localPlayers.remove(did);
                }
            }
            // Still true only after a natural end or a read error; a stop, a replacement or an
            // interrupt clears it and so suppresses LOCAL_PLAYBACK_FINISH.
            if (running) {
                send(new Intent(Constants.Action.LOCAL_PLAYBACK_FINISH));
            }
        }

        private void play() throws IOException {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
            try {
                long previous = -1;
                int lastSec = -1;
                while (running) {
                    // Paused or dragging polls every 50 ms without reading, so the file position
                    // holds until play resumes.
                    if (paused || dragging) {
                        sleep(50);
                        continue;
                    }
                    long time;
                    byte[] yuv;
                    int width, height;
                    try {
                        time = in.readLong();
                        width = in.readInt();
                        height = in.readInt();
                        yuv = new byte[in.readInt()];
                        in.readFully(yuv);
                    } catch (EOFException end) {
                        return;
                    }
                    int sec = (int) (time / 1000);
                    if (seekTo >= 0) {
                        // Rewinds once for a backward seek: showing second 100 with seekTo 40
                        // reopens the file, then frames below 40 are skipped until one at 40 or
                        // later plays. A target before the first frame plays from the first frame,
                        // since lastSec is -1 after the reopen.
                        if (seekTo < sec && lastSec >= 0) {
                            // Back to the start, then forward to the second asked for.
                            in.close();
                            in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
                            lastSec = -1;
                            continue;
                        }
                        if (sec < seekTo) {
                            continue;
                        }
                        // previous is cleared so no sleep spans the frames skipped by the seek.
                        seekTo = -1;
                        previous = -1;
                    }
                    if (previous >= 0 && time > previous) {
                        // Waits the recorded gap, capped at one second: frames 40 ms apart wait 40
                        // ms, a 5 s gap waits 1 s, and equal or backward stamps play at once.
                        sleep(Math.min(time - previous, 1000));
                    }
                    previous = time;
                    // The time report goes out once per second of stamps, before that second's
                    // first frame.
                    if (sec != lastSec) {
                        lastSec = sec;
                        for (IAVListener l : listenersOf(playBackListeners, did, 0)) {
                            l.updateMoreDataAVInfoDate(did, 0, sec, (byte) 0);
                        }
                    }
                    for (IAVListener l : listenersOf(playBackListeners, did, 0)) {
                        l.updateMoreYUVFrame(did, 0, yuv, width, height, (int) time, String.valueOf(sec));
                    }
                }
            } finally {
                in.close();
            }
        }

        private void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // An interrupt ends playback as a stop would, without the finish broadcast.
                running = false;
            }
        }
    }
}
