/*
 * Opens the playback day-and-time screen for one channel and checks it against the broadcasts it
 * receives and sends. open starts the activity with a ChannelInfo under "singleInfo", keeps its
 * decor view and settles it. The tests then reach the calendar and wheels through PlayBackJobsTest
 * helpers. Each test idles the main looper so that sent broadcasts are handled before it checks
 * the result.
 */
package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.fragment.PlayBackJobsTest;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The day and time screen of remote playback: the month's record days and the time chosen. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePlayBackRulesTest {

    /**
     * Set by open, so each test must call open before using these fields.
     */
    private ChoosePlayBackActivity choose;
    private View screen;

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
    }

    private void open(String did) throws Exception {
        choose = (ChoosePlayBackActivity) Start.open(new Intent(RuntimeEnvironment.getApplication(), ChoosePlayBackActivity.class)
                .putExtra("singleInfo", new ChannelInfo(did, 0, false, "Channel 1", "Front", 1)));
        screen = choose.getWindow().getDecorView();
        Start.settle(choose);
    }

    @Test
    public void theMonthAnswerMarksADayForEachOneAndAFailureSaysSo() throws Exception {
        // No month answer comes back for this DID, and the screen reports that there is no record
        // history.
        open("SZWYZ-000009-OFFLN");
        assertEquals(choose.getString(R.string.no_record_history), ShadowToast.getTextOfLatestToast());

        // queryResult holds one character per day, starting at day 1, and "1" marks a day with
        // records: for "0110", days 2 and 3 are marked while days 1 and 4 are not.
        choose.sendBroadcast(new Intent("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH")
                .putExtra("result", "ok").putExtra("queryResult", "0110"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PlayBackJobsTest.day(screen, 1).getRecord());
        assertTrue(PlayBackJobsTest.day(screen, 2).getRecord());
        assertTrue(PlayBackJobsTest.day(screen, 3).getRecord());
        assertFalse(PlayBackJobsTest.day(screen, 4).getRecord());
    }

    @Test
    public void theChosenDayHourAndMinuteGoToThePlaybackPage() throws Exception {
        List<Intent> sent = new ArrayList<>();
        // Registered before the screen opens, so the broadcast sent when a time is chosen is
        // caught.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS"));
        open(PlayBackJobsTest.DID);
        // Moves the calendar back one month before day 1 is chosen.
        PlayBackJobsTest.tap(screen.findViewById(R.id.iv_previous_month));
        Start.settle(choose);

        // Chooses day 1 at 9:07; the label and the hour and minute extras hold zero-padded
        // two-digit text.
        PlayBackJobsTest.play(screen, 1, 9, 7);
        assertEquals("09:07", ((TextView) screen.findViewById(R.id.time_select_date)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sent.size());
        Intent choice = sent.get(0);
        assertEquals("09", choice.getStringExtra("hour"));
        assertEquals("07", choice.getStringExtra("minute"));
        assertEquals(1, choice.getIntExtra("iMonthViewCurrentDay", 0));
        // The year and month sent, formatted as "%d-%02d", must equal the first seven characters
        // of PlayBackJobsTest.day(1).
        assertEquals(PlayBackJobsTest.day(1).substring(0, 7), String.format("%d-%02d",
                choice.getIntExtra("iMonthViewCurrentYear", 0), choice.getIntExtra("iMonthViewCurrentMonth", 0)));
        assertEquals(PlayBackJobsTest.DID, ((ChannelInfo) choice.getSerializableExtra("singleInfo")).getDid());
        assertTrue(choose.isFinishing());
    }
}
