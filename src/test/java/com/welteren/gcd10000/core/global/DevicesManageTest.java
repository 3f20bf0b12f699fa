/*
 * Drives the DevicesManage singleton and observes its answers as broadcasts. Before each test, a
 * receiver on MyApplication.app collects four actions into received, and await pumps the main
 * looper and polls that list for a match. The tests cover settings requests over cmd902, status
 * and password checks, live frames with recording and local playback, and a LAN search through
 * ShakeManager. Results from other threads are gathered in concurrent lists and waited for by
 * polling.
 */
package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velleno.vstream.MyApplication;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.TIME;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.XmlUtils;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the device screens rest on, through DevicesManage and the virtual camera (its default
 * devices: DZWYZN-000001-ABCDE, password admin, 1 channel; NZWYZQ-000002-FGHJK, admin, 4 channels).
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageTest {

    private static final String CAMERA = "DZWYZN-000001-ABCDE";
    /**
     * A DID outside the default devices named above, used as a camera that never answers as
     * online.
     */
    private static final String UNKNOWN = "SZWYZ-999999-ZZZZZ";

    /**
     * Filled by the receiver on the main looper and drained by await, with a fresh list for each
     * test instance.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.Action.GET_SET_CONFIG_BY_HTTP);
        filter.addAction(Constants.Action.GET_DEVICES_STATE);
        filter.addAction(Constants.Action.RET_AUTH);
        filter.addAction(Constants.Action.LOCAL_PLAYBACK_FINISH);
        MyApplication.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Runs the main looper until a broadcast of the action for the DID arrives. */
    private Intent await(String action, String didExtra, String did) throws InterruptedException {
        // Runs up to 100 rounds of idling plus a 50 ms sleep, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            // Idling delivers pending broadcasts to the receiver, which runs on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                // A null did matches any intent of the action, which the playback finish wait
                // relies on.
                if (action.equals(intent.getAction()) && (did == null || did.equals(intent.getStringExtra(didExtra)))) {
                    // The match is removed so a later await cannot take it again. Returning at
                    // once avoids iterating the list after changing it, which would throw
                    // ConcurrentModificationException.
                    received.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + action + " for " + did);
    }

    private String cmd902(String did, String request, String tag) throws InterruptedException {
        DevicesManage.getInstance().cmd902(did, request, tag);
        // The reply broadcast carries the device id, the tag sent with the request, and the raw
        // HTTP text under "http".
        Intent reply = await(Constants.Action.GET_SET_CONFIG_BY_HTTP, "deviceId", did);
        assertEquals(tag, reply.getStringExtra("tag"));
        return reply.getStringExtra("http");
    }

    @Test
    public void settingsPutIsWhatTheNextGetReturns() throws Exception {
        String http = cmd902(CAMERA, "GET /System/Time", "GET /System/Time");
        assertEquals(200, HttpUtils.getResponseCode(http));
        // getHttpXmlInfo names the XML root element, which is Time for this document.
        assertEquals("Time", HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http)));
        assertNotNull(XmlUtils.parseTime(HttpUtils.getResponseXML(http)).SystemTime);

        String time = "<Time Version=\"1.0\"><DateTimeFormat>YYYYMMDDWhhmmss</DateTimeFormat>"
                + "<TimeFormat>12hour</TimeFormat><SystemTime>20250102T030405</SystemTime></Time>";
        // The PUT is answered by a ResponseStatus document that echoes the path with status 0.
        http = cmd902(CAMERA, "PUT /System/Time\r\n\r\n" + time, "PUT /System/Time");
        assertEquals("ResponseStatus", HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http)));
        RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
        assertEquals("/System/Time", status.requestURL);
        assertEquals("0", status.statusCode);

        // A request line ending in HTTP/1.1 with an empty tag is still answered, and it returns
        // the values just written.
        http = cmd902(CAMERA, "GET /System/Time HTTP/1.1", "");
        assertTrue(HttpUtils.checkInvalid(http));
        TIME read = XmlUtils.parseTime(HttpUtils.getResponseXML(http));
        assertEquals("20250102T030405", read.SystemTime);
        assertEquals("12hour", read.TimeFormat);

        // A path the camera lacks is a 404; an offline camera still gets a reply to read.
        assertEquals(404, HttpUtils.getResponseCode(cmd902(CAMERA, "GET /Pictures/2/OSD", "osd")));
        // The unknown device still gets a reply, with a non-200 code and a statusCode other than
        // 0.
        http = cmd902(UNKNOWN, "GET /System/Time", "t");
        assertTrue(HttpUtils.getResponseCode(http) != 200);
        assertTrue(!"0".equals(XmlUtils.parseResponse(HttpUtils.getResponseXML(http)).statusCode));
    }

    @Test
    public void statusAndPasswordCheck() throws Exception {
        DevicesManage manage = DevicesManage.getInstance();
        manage.checkStatus(CAMERA);
        // The reachable camera reports status 1, and the unknown one OFFLINE.
        assertEquals(1, await(Constants.Action.GET_DEVICES_STATE, "DID", CAMERA).getIntExtra("status", 0));
        manage.checkStatus(UNKNOWN);
        assertEquals(Constants.DeviceState.OFFLINE, await(Constants.Action.GET_DEVICES_STATE, "DID", UNKNOWN).getIntExtra("status", 0));

        manage.verification(CAMERA, "admin", "admin");
        assertEquals("ok", await(Constants.Action.RET_AUTH, "DID", CAMERA).getStringExtra("result"));
        // A wrong password on a reachable device gives resultCode 21, while the unknown device
        // fails with another code, so the two failures can be told apart.
        manage.verification(CAMERA, "admin", "wrong");
        Intent refused = await(Constants.Action.RET_AUTH, "DID", CAMERA);
        assertTrue(!"ok".equals(refused.getStringExtra("result")));
        assertEquals(21, refused.getIntExtra("resultCode", -1));
        manage.verification(UNKNOWN, "admin", "admin");
        Intent offline = await(Constants.Action.RET_AUTH, "DID", UNKNOWN);
        assertTrue(!"ok".equals(offline.getStringExtra("result")));
        assertTrue(offline.getIntExtra("resultCode", -1) != 21);
    }

    private static class Frames implements IAVListener {
        /**
         * The test thread reads these lists while stream callbacks add to them, so copy-on-write
         * lists are used.
         */
        final List<Integer> channels = new CopyOnWriteArrayList<>();
        final List<Integer> seconds = new CopyOnWriteArrayList<>();

        public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int timestamp, String time) {
            // Each YUV frame must be 4:2:0 sized: width × height luma bytes plus half that again
            // in chroma, so 640 × 360 gives 345600 bytes.
            assertEquals(width * height * 3 / 2, yuv.length);
            channels.add(channel);
        }

        public void updateMoreDataAVInfoDate(String did, int channel, int sec, byte type) {
            seconds.add(sec);
        }

        public void updateAVInfo(String did, int channel, int type, int bps, String time) {
        }

        public void updateMoreDataAVInfo(String did, int channel, byte[] data, int a, int b, int c, int d, int e, int f) {
        }

        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        }
    }

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        // Polls up to 100 × 50 ms and then returns quietly, leaving the caller's asserts to
        // decide.
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void framesReachTheChannelAndChannel10000AndARecordingPlaysBack() throws Exception {
        DevicesManage manage = DevicesManage.getInstance();
        String nvr = "NZWYZQ-000002-FGHJK";
        Frames cell = new Frames(), all = new Frames(), other = new Frames();
        // Frames are expected on the channel 2 listener, copies of them on the channel 10000 one,
        // and none on channel 1.
        manage.regAVListener(nvr, 2, cell);
        manage.regAVListener(nvr, 10000, all);
        manage.regAVListener(nvr, 1, other);
        File recording = File.createTempFile("rec", ".prv");
        // Recording starts before the stream opens and stops before it closes, so the file holds
        // the frames waited for below.
        manage.startRecord(nvr, 2, recording.getPath());
        manage.openVideoStream(nvr, "mask0010", "5", null);
        // Waits for 12 frames on channel 2, the same count the playback check below expects.
        waitFor(cell.channels, 12);
        manage.stopRecord(nvr);
        manage.closeVideoStream(nvr, "mask0010");
        manage.unregAVListener(nvr, 2, cell);
        manage.unregAVListener(nvr, 10000, all);
        assertTrue(cell.channels.size() >= 12);
        assertTrue(all.channels.contains(2));
        assertTrue(other.channels.isEmpty());

        // The recording plays back on channel 0, reports its seconds, and ends with LOCAL_PLAYBACK_FINISH.
        assertTrue(manage.getLocalPlayTotolTime(nvr, recording.getPath()) >= 1);
        Frames playback = new Frames();
        // Playback frames reach the channel 10000 listener and, as asserted below, carry channel
        // 0.
        manage.regAVListenerPlayBack(nvr, 10000, playback);
        manage.startLocalPalyBack(nvr, recording.getPath());
        // isLocalPlaying is 1 while the file plays and 0 once LOCAL_PLAYBACK_FINISH has been
        // broadcast.
        assertEquals(1, manage.isLocalPlaying(nvr));
        await(Constants.Action.LOCAL_PLAYBACK_FINISH, null, null);
        assertEquals(0, manage.isLocalPlaying(nvr));
        assertTrue(playback.channels.size() >= 12 && playback.channels.get(0) == 0);
        assertTrue(playback.seconds.size() >= 2);
        recording.delete();
    }

    @Test
    public void lanSearchFindsTheVirtualCamera() throws Exception {
        // Set before DevicesManage.getInstance() is called, and the hit is expected from
        // 127.0.0.1.
        System.setProperty("shake.address", "127.0.0.1");
        DevicesManage.getInstance();
        final List<String> found = new ArrayList<>();
        final boolean[] ended = new boolean[1];
        ShakeManager shake = ShakeManager.getInstance();
        // Runs on the main looper: message 18 carries a found device as JSON text, and message 17
        // ends the search.
        shake.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 18) {
                    found.add((String) msg.obj);
                } else if (msg.what == 17) {
                    ended[0] = true;
                }
            }
        });
        shake.setSearchTime(1000);
        shake.shaking();
        // Waits up to 200 × 50 ms, about ten seconds, idling the main looper each round so the
        // handler receives its messages.
        for (int i = 0; i < 200 && !ended[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ended[0]);
        assertTrue(!shake.isShaking());
        assertTrue(!found.isEmpty());
        JSONObject hit = new JSONObject(found.get(0));
        // The hit is a device other than the two defaults, found at loopback and reporting a MAC.
        assertEquals("NZWYZP-000003-LMNOP", hit.getString("DID"));
        assertEquals("127.0.0.1", hit.getString("ip"));
        assertNotNull(hit.getString("mac"));
    }
}
