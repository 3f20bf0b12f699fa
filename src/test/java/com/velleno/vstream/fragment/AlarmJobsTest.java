/*
 * Exercises alarms kept in the app's alarm text file, one line per record made of id, type, time,
 * DID and a last number joined by '&'. Tests write lines straight into that file with alarm. Each
 * test then opens either the main page's alarm page or AlarmDidActivity for the DID, and reads the
 * file back with stored to check deletions. The public localMain saves the camera as Door in the
 * database, goes from the launcher through login to the main page in local mode, and settles it.
 * Two tests hand AlarmDidActivity's result back to the main page to check which fragment it then
 * shows.
 */
package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.AccountSteps;
import com.velleno.vstream.activity.AlarmDidActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.util.FileOperation;
import com.welteren.gcd10000.global.FList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Alarms: the menu's alarm page, one device's alarm records, and an alarm that arrives. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * The virtual camera's DID. Every record written by alarm belongs to it.
     */
    public static final String DID = "DZWYZN-000001-ABCDE";

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
    }

    /** Local mode with the virtual camera DID added as "Door", the main page opened and settled. */
    public static MainActivity localMain() throws Exception {
        // Adds the device before the app starts, so the main page loads it and names its alarms
        // Door.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", DID, "", "", "admin", "admin", 3, 0);
        // Start.next on the launcher yields the login screen. AccountSteps.tap runs before the
        // local-device button is clicked.
        Activity login = Start.next(Start.open(Start.launcher()));
        AccountSteps.tap();
        login.findViewById(R.id.btn_local_device).performClick();
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        return main;
    }

    /**
     * Calls add up rather than replace: after four calls the file holds four lines, as the
     * expected text in the deletion test shows.
     */
    static void alarm(String id, String time) {
        FileOperation.writeToFile(RuntimeEnvironment.getApplication(), FileOperation.AlarmFile + ".txt",
                id + "&Motion&" + time + "&" + DID + "&2");
    }

    /** Opens the menu's last row, the alarm page. */
    public static ListView alarmPage(MainActivity main) throws Exception {
        // Row 7 of the left menu opens the alarm page, and the fragment tagged ALARM must then be
        // visible.
        main.toggleStatus();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(7), 7, 7);
        Start.settle(main);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("ALARM");
        assertTrue(page.isVisible());
        // The tests read data rows from child 1 onwards and subtract header and footer counts,
        // because the list carries a header.
        return (ListView) page.getView().findViewById(R.id.frag_push_xlv);
    }

    @Test
    public void anArrivingAlarmRaisesTheBadgeOnTheAlarmPage() throws Exception {
        MainActivity main = localMain();
        alarm("1", "2026-12-01 10:00:00");
        ListView list = alarmPage(main);

        // The second alarm is written after the page is built, so only the broadcast carrying the
        // DID makes the page read it.
        alarm("2", "2026-12-01 10:05:00");
        main.sendBroadcast(new Intent(MainActivity.UPDATE_ALARM_MSG).putExtra("alarm_did", DID));
        Start.settle(main);

        View row = list.getChildAt(1);
        assertEquals(DID, ((TextView) row.findViewById(R.id.item_alarm_dev_did)).getText().toString());
        assertEquals("Door", ((TextView) row.findViewById(R.id.item_alarm_dev)).getText().toString());
        // After the broadcast, the DID's row shows 1 in its message field, and its name comes from
        // the database entry Door.
        assertEquals("1", ((TextView) row.findViewById(R.id.item_alarm_msg)).getText().toString());
    }

    @Test
    public void anAlarmOpensAsPlaybackAndAsLiveView() throws Exception {
        MainActivity main = localMain();
        alarm("1", "2026-12-01 10:00:00");
        ListView list = alarmPage(main);
        list.getChildAt(1).findViewById(R.id.item_alarm_did_layout).performClick();
        // Tapping the device row starts AlarmDidActivity. The Intent returned by settle is opened
        // by hand and later used to deliver that activity's result.
        Intent started = Start.settle(main);
        AlarmDidActivity alarms = (AlarmDidActivity) Start.open(started);
        ListView records = (ListView) alarms.findViewById(R.id.frag_push_xlv);
        Start.settle(alarms);
        assertEquals("[Door] Motion", ((TextView) records.getChildAt(1).findViewById(R.id.item_alarm_title)).getText().toString());

        records.getChildAt(1).findViewById(R.id.item_alarm_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing playback finishes the alarm screen and leaves static channel 1 and hour 10,
        // matching the 10:00 time of the record.
        dialog.findViewById(R.id.dialog_alarm_playback).performClick();
        assertTrue(alarms.isFinishing());
        assertEquals(1, AlarmDidActivity.channel);
        assertEquals(10, AlarmDidActivity.hour);
        // Result code 102 sent back to main must switch it to the REMOTE fragment. Code 101 below
        // switches it to REALTIME.
        shadowOf(main).receiveResult(started, 102, new Intent());
        Start.settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("REMOTE").isVisible());

        list.getChildAt(1).findViewById(R.id.item_alarm_did_layout).performClick();
        started = Start.settle(main);
        alarms = (AlarmDidActivity) Start.open(started);
        records = (ListView) alarms.findViewById(R.id.frag_push_xlv);
        records.getChildAt(1).findViewById(R.id.item_alarm_iv).performClick();
        // Choosing live view puts the device's channel 1, with its name Door, at the head of
        // FList's live-view list.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarm_live).performClick();
        ChannelInfo live = FList.getInstance().getLiveViewLists().get(0);
        assertEquals(DID + " 1 Door", live.getDid() + " " + live.getChannel() + " " + live.getNickName());
        shadowOf(main).receiveResult(started, 101, new Intent());
        Start.settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("REALTIME").isVisible());
    }

    @Test
    public void aLongPressOnTheAlarmPageDeletesTheDevicesRecords() throws Exception {
        MainActivity main = localMain();
        alarm("1", "2026-12-01 10:00:00");
        alarm("2", "2026-12-01 10:05:00");
        // A record for a different DID. It must survive the deletion of the first device's
        // records.
        String other = "3&Motion&2026-12-01 10:06:00&NZWYZQ-000002-FGHJK&1";
        FileOperation.writeToFile(RuntimeEnvironment.getApplication(), FileOperation.AlarmFile + ".txt", other);
        ListView list = alarmPage(main);

        // The long press is built from real touch events 10 px below row 2's top. A second of
        // looper time between down and up makes the list treat it as long.
        int y = list.getChildAt(2).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may start from the press. A confirm dialog opens instead of the records
        // screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both of the DID's lines are gone. Only the other line and its newline remain, and the
        // list holds one data row.
        assertEquals(other + "\n", stored());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void alarmRecordsAreDeletedOneSomeAndAll() throws Exception {
        // Writes four alarms with ids 1 to 4 and minutes 01 to 04.
        for (int i = 1; i <= 4; i++) {
            alarm("" + i, "2026-12-01 10:0" + i + ":00");
        }
        // Opened directly with the DID extra, without the main page.
        AlarmDidActivity alarms = (AlarmDidActivity) Start.open(new Intent(RuntimeEnvironment.getApplication(),
                AlarmDidActivity.class).putExtra("alarm_did", DID));
        ListView records = (ListView) alarms.findViewById(R.id.frag_push_xlv);

        // Deleting position 1 removes id 4, which shows the list puts the newest record first.
        records.getOnItemLongClickListener().onItemLongClick(records, records.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored().contains("4&"));

        // The right header button enters selection mode. With rows 3, 2, 1 left, child 2 is id 2,
        // so deleting it leaves ids 1 and 3 in the file.
        alarms.findViewById(R.id.iv_right_back).performClick();
        Start.settle(alarms);
        records.getChildAt(2).findViewById(R.id.item_alarm_iv).performClick();
        alarms.findViewById(R.id.frag_alarm_select_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1&Motion&2026-12-01 10:01:00&" + DID + "&2\n3&Motion&2026-12-01 10:03:00&" + DID + "&2\n", stored());

        // Select all followed by delete empties the file and leaves no data rows between header
        // and footer.
        alarms.findViewById(R.id.frag_alarm_select_all).performClick();
        alarms.findViewById(R.id.frag_alarm_select_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", stored());
        Start.settle(alarms);
        assertEquals(0, records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount());
    }

    static String stored() {
        // Reads the whole alarm file back as one string.
        return FileOperation.readFromFile(RuntimeEnvironment.getApplication(), FileOperation.AlarmFile + ".txt");
    }
}
