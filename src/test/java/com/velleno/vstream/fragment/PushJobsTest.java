/*
 * Tests push subscription for one device from two sides: the subscribe screen reached from the
 * alarm page, and PushManager and the WiPN string codec called directly. motion first writes the
 * camera's motion alarm through cmd902, and the screen's check then decides: with motion off the
 * set dialog appears, with it on the subscription goes through. Each change is recorded as a line
 * "DID&1" or "DID&0" in the subscription file, which the test reads back. The device and the main
 * page come from AlarmJobsTest, so both must use the same DID.
 */
package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.pushcore.pushcore.PushManager;
import com.velleno.pushcore.pushcore.WiPN_StringEncDec;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.SubDeviceActivity;
import com.velleno.vstream.util.FileOperation;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Push per device: the subscribe screen, and the rules of the push protocol it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Taken from AlarmJobsTest so the device its localMain lists is the one subscribed here.
     */
    private static final String DID = AlarmJobsTest.DID;

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
    }

    /** The camera's motion alarm, as its settings page would save it. */
    private static void motion(MainActivity main, boolean enable) throws Exception {
        // The PUT turns motion detection on or off and enables its push trigger either way;
        // settling lets the reply be handled before the screen checks the camera.
        DevicesManage.getInstance().cmd902(DID, "PUT /Pictures/1/Motion\r\n\r\n<Motion Version=\"1.0\"><Enable>" + enable
                + "</Enable><Trigger><Push><Enable>true</Enable></Push></Trigger></Motion>", "test");
        Start.settle(main);
    }

    private static SubDeviceActivity openSubscriptions(MainActivity main) throws Exception {
        AlarmJobsTest.alarmPage(main);
        // The alarm fragment's subscribe row opens SubDeviceActivity, which settles before it is
        // returned.
        main.getSupportFragmentManager().findFragmentByTag("ALARM").getView().findViewById(R.id.frag_alarm_sub).performClick();
        SubDeviceActivity sub = (SubDeviceActivity) Start.next(main);
        Start.settle(sub);
        return sub;
    }

    private static android.view.View pushSwitch(Activity sub) {
        // The switch image in the first row of the subscription list.
        return ((ListView) sub.findViewById(R.id.acti_sub_lv)).getChildAt(0).findViewById(R.id.item_lv_sub_iv);
    }

    private static void tapOnAndCheck(Activity sub) throws Exception {
        pushSwitch(sub).performClick();
        // Tapping the switch opens a dialog, and its check button starts the camera check.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sub_check).performClick();
        Start.settle(sub);
    }

    @Test
    public void pushIsTurnedOnAfterTheCameraCheckAndOffAgain() throws Exception {
        MainActivity main = AlarmJobsTest.localMain();
        motion(main, false);
        SubDeviceActivity sub = openSubscriptions(main);

        // With motion off the check shows the set dialog; cancelling it leaves push off.
        tapOnAndCheck(sub);
        Dialog set = ShadowDialog.getLatestDialog();
        assertTrue(set.findViewById(R.id.dialog_sub_set).isShown());
        set.findViewById(R.id.dialog_sub_set_cancel).performClick();
        Start.settle(sub);
        assertFalse(pushSwitch(sub).isSelected());

        motion(main, true);
        tapOnAndCheck(sub);
        assertEquals(sub.getString(R.string.push_sub_success), ShadowToast.getTextOfLatestToast());
        // The file holds only this device's line, with 1 for subscribed.
        assertEquals(DID + "&1\n", subscriptions());

        sub.finish();
        // Reopening shows the switch on, read back from the saved state; tapping it then
        // unsubscribes without a dialog, and the same line is rewritten with 0 rather than a
        // second line added.
        sub = openSubscriptions(main);
        assertTrue(pushSwitch(sub).isSelected());
        pushSwitch(sub).performClick();
        Start.settle(sub);
        assertEquals(sub.getString(R.string.push_unsub_success), ShadowToast.getTextOfLatestToast());
        assertEquals(DID + "&0\n", subscriptions());
        assertFalse(pushSwitch(sub).isSelected());
    }

    @Test
    public void aSubscriptionTheServerRefusesIsReportedAsFailed() {
        // A one-slot array lets the anonymous handler hand its message code back to the test.
        int[] reported = new int[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported[0] = msg.what;
            }
        };
        // the push service refuses a subscription without the phone's token
        PushManager.DPS_token = "";
        // subOrUnSub reports through the handler, and idling the main looper delivers the message
        // before the check; 1001 is the code this test expects for a refused subscription.
        PushManager.getInstance().subOrUnSub(handler, DID, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, reported[0]);
    }

    private static String subscriptions() {
        return FileOperation.readFromFile(RuntimeEnvironment.getApplication(), FileOperation.SubFile + ".txt");
    }

    @Test
    public void wipnStringsDecodeToWhatWasEncodedAndBadInputIsRefused() {
        WiPN_StringEncDec codec = new WiPN_StringEncDec();
        // For a 23-byte input the encoder is given 2*23+3 = 49 bytes, and 0 means success; the
        // decoder gets one byte more than the text and only the first 23 are compared.
        byte[] key = "YOUR_AES128_KEY_".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "DID=SZWYZ-000001-ABCDE&".getBytes(StandardCharsets.US_ASCII);
        byte[] encoded = new byte[plain.length * 2 + 3];
        assertEquals(0, codec.iPN_StringEnc(key, plain, encoded, encoded.length));
        byte[] decoded = new byte[plain.length + 1];
        assertEquals(0, codec.iPN_StringDnc(key, encoded, decoded, decoded.length));
        assertEquals("DID=SZWYZ-000001-ABCDE&", new String(decoded, 0, plain.length, StandardCharsets.US_ASCII));

        // One byte less, 48 for 23, is refused with -1, so the encoder needs at least twice the
        // length plus three; input that is not a valid encoding, such as "AbC", is refused too.
        assertEquals(-1, codec.iPN_StringEnc(key, plain, new byte[plain.length * 2 + 2], plain.length * 2 + 2));
        assertEquals(-1, codec.iPN_StringDnc(key, "AbC".getBytes(StandardCharsets.US_ASCII), decoded, decoded.length));
    }

    @Test
    public void pushManagerReadsTheServiceClockAndTheServerListsItIsGiven() {
        PushManager push = PushManager.getInstance();
        // After initNDT, time_NDT(null) must give the current time in seconds within 5 seconds.
        push.initNDT();
        assertEquals(System.currentTimeMillis() / 1000, PushManager.time_NDT(null), 5);

        byte[] reply = new byte[128];
        int[] size = {reply.length};
        // A send with the list "Subs=1,SRV-1,SRV-2" returns 0, and the readable part of the reply
        // is "DID=X&Subs=1,SRV-1&".
        assertEquals(0, push.WiPN_API_Send("Subs=1,SRV-1,SRV-2", "DID=X&", reply, size, null, null, null));
        assertEquals("DID=X&Subs=1,SRV-1&", PushManager.getAvailableString(reply));
        // a count before the first comma, and no more servers than listed
        assertEquals(PushManager.WiPN_ERROR_InvalidParameter, push.WiPN_API_Send("SRV-1", "DID=X&", reply, size, null, null, null));
        assertEquals(PushManager.WiPN_ERROR_InvalidParameter, push.WiPN_API_Send("3,SRV-1,SRV-2", "DID=X&", reply, size, null, null, null));
        // QueryAll is refused as well when a server in its list is null.
        assertEquals(PushManager.WiPN_ERROR_InvalidParameter, push.WiPN_QueryAll("X", new String[]{"QS-1", null}, reply, size, null, null));
    }
}
