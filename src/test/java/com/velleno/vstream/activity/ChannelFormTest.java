/*
 * Opens the hand-entry channel form directly, with the extras the add screen passes, and checks
 * what it refuses on save by reading the latest toast. form builds the intent. save types one
 * field, taps the save button through ChannelJobsTest.tap (which waits out the repeated-tap guard)
 * and returns the toast text. Fields typed earlier stay in the form between saves, so each
 * assertion depends on the ones before it and their order matters.
 */
package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks of the channel form, opened as the add screen opens it (slot 2 of a recorder that is not reachable). */
@RunWith(RobolectricTestRunner.class)
public class ChannelFormTest {

    static final String RECORDER = "SZWYZ-0000007-ABCDE";

    /**
     * Channel "1" is the second slot, which the form names "Camera 2"; did or type may be null,
     * and the tests below open one form with each.
     */
    static Activity form(String did, String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChannalByHandActivity.class)
                .putExtra("ch", "1").putExtra("mydid", RECORDER).putExtra("did", did).putExtra("type", type);
        return Start.open(intent);
    }

    static String save(Activity form, int field, String text) throws Exception {
        ((EditText) form.findViewById(field)).setText(text);
        ChannelJobsTest.tap(form, R.id.iv_right_back);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aDidNeedsThreePartsOf17Or19CharsAUid20AndNotTheRecordersOwn() throws Exception {
        Activity zwp2p = form("SZWYZ-000001-ABCDE", null);
        assertEquals("ZWP2P", ((TextView) zwp2p.findViewById(R.id.edts)).getText().toString());
        assertEquals("Camera 2", ((EditText) zwp2p.findViewById(R.id.edtNickName)).getText().toString());
        // With the DID passed in, every save fails the DID check first: 5 + 1 + 6 + 1 + 5 gives 18
        // characters, which is neither 17 nor 19.
        assertEquals(zwp2p.getString(R.string.chnnel_did_error), save(zwp2p, R.id.edtUserName, "admin"));
        // Four dash-separated parts fail even though the length is 19.
        assertEquals(zwp2p.getString(R.string.chnnel_did_error), save(zwp2p, R.id.edtUID, "SZWYZ-00001-ABC-DEF"));
        ((EditText) zwp2p.findViewById(R.id.edtUserName)).setText("");
        assertEquals(zwp2p.getString(R.string.tips_dev_acc), save(zwp2p, R.id.edtUID, "SZWYZ-0000001-KLMNP"));
        ((EditText) zwp2p.findViewById(R.id.edtUserName)).setText("admin");
        // With an account set again, entering the recorder's own DID is refused.
        assertEquals(zwp2p.getString(R.string.not_support_addNativeDid), save(zwp2p, R.id.edtUID, RECORDER));

        Activity tutk = form("ABCDEFGHJKLMNPRSTUVW", null);
        assertEquals("TUTK", ((TextView) tutk.findViewById(R.id.edts)).getText().toString());
        // A TUTK UID needs 20 characters; one of 19 is refused.
        assertEquals(tutk.getString(R.string.channel_uid_error), save(tutk, R.id.edtUID, "ABCDEFGHJKLMNPRSTUV"));
    }

    @Test
    public void aRecordersChannelTakesP6sByAddressAndPort() throws Exception {
        Activity p6s = form(null, "NVR");
        assertEquals("P6S", ((TextView) p6s.findViewById(R.id.edts)).getText().toString());
        // The UID row is hidden for a P6S channel, which is reached by address and port instead.
        assertFalse(p6s.findViewById(R.id.liner_uid).isShown());
        ((EditText) p6s.findViewById(R.id.edtUserName)).setText("admin");
        // 256 is out of range for an address part, and on the next save a first part of 0 is
        // refused too.
        assertEquals(p6s.getString(R.string.ip_error), save(p6s, R.id.edtIp, "192.168.1.256"));
        assertEquals(p6s.getString(R.string.ip_error), save(p6s, R.id.edtIp, "0.168.1.2"));
        // A valid address passes the IP check, so the save stops at the empty port.
        assertEquals(p6s.getString(R.string.port_infomation), save(p6s, R.id.edtIp, "192.168.1.20"));
        assertTrue(AddChannalByHandActivity.isIP("10.0.0.1"));
    }
}
