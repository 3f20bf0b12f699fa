package com.velleno.pushcore.pushcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription through the in-process push service: the query's reply names the subscribe
 * servers, which the subscribe command is then sent to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void subscribeQueriesThenReachesTheNamedServer() {
        final List<Integer> results = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        PushManager.DPS_token = "token-1";
        PushManager pushManager = PushManager.getInstance();

        pushManager.subOrUnSub(handler, "ZWYZ-123456-ABCDE", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(1002, (int) results.get(0));
        // -1000 would mean no server list was read from the query's "Subs=" reply.
        assertTrue(pushManager.Subscribe("UnSubscribe") >= 0);
    }
}
