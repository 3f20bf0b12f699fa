/*
 * Drives remote playback end to end under Robolectric: openMainPage saves one device and logs in
 * by the local-device button, then a test either goes through the playback page's add button to
 * ChoosePlayBackActivity or leaves live view, and checks what the main page shows. chooseChannel
 * steps the calendar back one month, and the String day(int) helper formats dates of last month,
 * so a day number passed to play matches the date the main page later prints. Taps go through tap,
 * which waits past the app's double-tap guard, with Start.settle between steps before each check.
 */
package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovia.calendar.DateWidgetDayCell;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.AddSingleChannelByPlayBackActivity;
import com.velleno.vstream.activity.ChoosePlayBackActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.view.RuleView;
import com.velleno.vstream.view.WheelView;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.global.FList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Remote playback of the virtual camera's recordings, from the playback page and from live view. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackJobsTest {

    /**
     * Id of the device openMainPage saves; the live-view test finds its row in the device list by
     * it.
     */
    public static final String DID = "DZWYZN-000001-ABCDE";

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aChosenDayAndTimePlayFromThePlaybackPage() throws Exception {
        MainActivity main = openMainPage();
        ChoosePlayBackActivity choose = chooseChannel(main);
        // chooseChannel has moved the calendar to last month, and day 1 there must carry
        // recordings, or the checks below would follow the no-record path instead.
        assertTrue(day(choose.getWindow().getDecorView(), 1).getRecord());

        // Day 1 at 05:30 plays; the chooser closes and the main page's time label must begin with
        // that date, built by day(1) for the same month.
        play(choose.getWindow().getDecorView(), 1, 5, 30);

        assertTrue(choose.isFinishing());
        Start.settle(main);
        assertTrue(text(main, R.id.tv_channel_name).endsWith(" -> Channel 1"));
        // The label is also passed as the assertion message, so a failure shows what was
        // displayed.
        assertTrue(text(main, R.id.tv_play_back_time), text(main, R.id.tv_play_back_time).startsWith(day(1) + " 05:30"));
        // The loading indicator must be gone once playback has settled.
        assertFalse(main.findViewById(R.id.window_progressbar).isShown());
    }

    @Test
    public void pauseSeekStreamSnapshotFullScreenAndAnotherDay() throws Exception {
        MainActivity main = openMainPage();
        play(chooseChannel(main).getWindow().getDecorView(), 1, 12, 5);
        Start.settle(main);

        // The first tap on the play control pauses: the device singleton's user-pause flag is set
        // and the time label stays the same across one more settle; the second tap resumes, so the
        // label moves on.
        tap(main.findViewById(R.id.ll_remote_playback_controlbar_play));
        assertTrue(P2PNewDev.getInstance().m_isPlaybackPauseByUser);
        Start.settle(main);
        String paused = text(main, R.id.tv_play_back_time);
        Start.settle(main);
        assertEquals(paused, text(main, R.id.tv_play_back_time));
        tap(main.findViewById(R.id.ll_remote_playback_controlbar_play));
        Start.settle(main);
        assertNotEquals(paused, text(main, R.id.tv_play_back_time));

        RuleView ruler = (RuleView) main.findViewById(R.id.remote_ruleview);
        // Dragging left by one hour's worth of pixels moves playback forward from 12:05 to 13:0x;
        // for example a 720-pixel ruler gives 4*3600/720 = 20 seconds a pixel, so 3600/20 = 180
        // pixels, a drag from 200 to 20. Integer division can round the step, which is why only
        // the "13:0" prefix is checked.
        drag(ruler, 200, 200 - 3600 / secondsPerPixel(ruler));
        Start.settle(main);
        assertTrue(text(main, R.id.tv_play_back_time), text(main, R.id.tv_play_back_time).startsWith(day(1) + " 13:0"));

        // Selecting HD can take more than one settle, so up to five rounds are allowed before the
        // check.
        assertTrue(main.findViewById(R.id.playback_stream_support).isShown());
        tap(main.findViewById(R.id.playback_tv_HD));
        for (int i = 0; i < 5 && !main.findViewById(R.id.playback_tv_HD).isSelected(); i++) {
            Start.settle(main);
        }
        assertTrue(main.findViewById(R.id.playback_tv_HD).isSelected());
        assertFalse(main.findViewById(R.id.playback_tv_SD).isSelected());

        // A snapshot during playback is confirmed by the snapshot toast.
        tap(main.findViewById(R.id.ll_remote_playback_controlbar_capture));
        assertEquals(main.getString(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());

        // Landscape swaps the portrait ruler for the landscape one, and portrait brings it back.
        rotate(main, "+land");
        assertTrue(main.findViewById(R.id.land_remote_ruleview).isShown());
        assertFalse(main.findViewById(R.id.remote_ruleview).isShown());
        rotate(main, "+port");
        assertTrue(main.findViewById(R.id.remote_ruleview).isShown());

        // Tapping the time label opens a calendar popup; play and day look ids up under the view
        // they get, so they are given the popup's content view instead of the chooser's window.
        // One step back puts the popup on the month that day(2) formats.
        tap(main.findViewById(R.id.tv_play_back_time));
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        Start.settle(main);
        tap(popup.findViewById(R.id.iv_previous_month));
        Start.settle(main);
        play(popup, 2, 8, 0);
        Start.settle(main);
        assertTrue(text(main, R.id.tv_play_back_time), text(main, R.id.tv_play_back_time).startsWith(day(2) + " 08:00"));
    }

    @Test
    public void liveViewJumpsToThePlaybackOfItsCamera() throws Exception {
        MainActivity main = openMainPage();
        ListView devices = (ListView) main.findViewById(R.id.lv_dev_manager);
        // the device's row, after the list's refresh header
        int row = FList.getInstance().list().indexOf(FList.getInstance().getDeviceInfoById(DID)) + 1;
        // The row's index is passed as both position and id for the click.
        devices.performItemClick(devices.getChildAt(row), row, row);
        Start.settle(main);

        // Taken just before leaving live view: playback is expected to open at the minute ten
        // minutes before this tap, so the check allows one minute earlier for the cut to the
        // minute and 30 seconds later for the time the tap takes.
        long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000;
        tap(main.findViewById(R.id.ll_port_back));
        Start.settle(main);

        // Leaving live view must bring the fragment tagged REMOTE to the front with the camera's
        // first channel.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("REMOTE").isVisible());
        assertTrue(text(main, R.id.tv_channel_name).endsWith(" -> Channel 1"));
        // The label is parsed with the pattern it is shown in; a label in any other form makes
        // parse throw and the test fail.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text(main, R.id.tv_play_back_time)).getTime();
        // from the minute ten minutes before the tap
        assertTrue(text(main, R.id.tv_play_back_time), shown > tenMinutesAgo - 60 * 1000 && shown < tenMinutesAgo + 30 * 1000);
    }

    @Test
    public void aDayWithoutRecordsGivesItsMessage() throws Exception {
        MainActivity main = openMainPage();
        ChoosePlayBackActivity choose = chooseChannel(main);
        // Two steps forward from last month reach next month, which has no recordings, so day 1
        // there is not marked.
        tap(choose.findViewById(R.id.iv_next_month));
        Start.settle(choose);
        tap(choose.findViewById(R.id.iv_next_month));
        Start.settle(choose);
        assertFalse(day(choose.getWindow().getDecorView(), 1).getRecord());

        play(choose.getWindow().getDecorView(), 1, 5, 30);

        // Playing a day without recordings only shows the select-date toast, and the chooser stays
        // open.
        assertEquals(choose.getString(R.string.plz_select_date), ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
    }

    public static MainActivity openMainPage() throws Exception {
        // The device must be in the database before the launcher starts, so the main page lists
        // it. The launcher's next screen is the login page, whose local-device button leads to the
        // main page.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Front", DID, "", "", "admin", "admin", 3, 0);
        Activity login = Start.next(Start.open(Start.launcher()));
        tap(login.findViewById(R.id.btn_local_device));
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        return main;
    }

    /** From the playback page: its add button, then the device's first channel. */
    static ChoosePlayBackActivity chooseChannel(MainActivity main) throws Exception {
        // Opening the side menu and clicking its row 3 switches to the playback page.
        main.toggleStatus();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(3), 3, 3);
        Start.settle(main);
        tap(main.findViewById(R.id.iv_add_monitor));
        // The picker lists devices as groups; group 0 is expanded so its channel rows exist, list
        // position 1 is the first channel under the group's own row, and 0 is passed as its id.
        AddSingleChannelByPlayBackActivity picker = (AddSingleChannelByPlayBackActivity) Start.next(main);
        ExpandableListView channels = (ExpandableListView) picker.findViewById(R.id.ex_listview_channels);
        channels.expandGroup(0);
        Start.settle(picker);
        channels.performItemClick(channels.getChildAt(1), 1, 0);
        ChoosePlayBackActivity choose = (ChoosePlayBackActivity) Start.next(picker);
        Start.settle(choose);
        // One step back leaves the calendar on last month, the month that day(int) formats.
        tap(choose.findViewById(R.id.iv_previous_month));
        Start.settle(choose);
        return choose;
    }

    /** Picks the day of the month shown, the hour and the minute, and plays. */
    public static void play(View screen, int day, int hour, int minute) throws Exception {
        // Hour and minute are used directly as item indexes of the two wheels.
        tap(day(screen, day));
        ((WheelView) screen.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) screen.findViewById(R.id.minute)).setCurrentItem(minute);
        tap(screen.findViewById(R.id.bt_next_play));
    }

    /** "yyyy-MM-dd" of that day of last month. */
    public static String day(int day) {
        // Moving back one month from January lands on December of the previous year, and %<tm
        // reuses the same Calendar for the month; for month 3 and day 1 the result is YYYY-03-01
        // with that year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return String.format(Locale.ENGLISH, "%tY-%<tm-%02d", c, day);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap after the app's half-second guard against double taps. */
    public static void tap(View view) throws InterruptedException {
        // 510 ms is just over the 500 ms guard, so each tap counts even right after the last one.
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idle(); // what came meanwhile is handled before the touch, as on a phone
        // performClick returns true only when a click listener ran, so tapping a view without one
        // fails the test.
        assertTrue(view.performClick());
    }

    /** The ruler's scale, which it takes on its first drawing. */
    static int secondsPerPixel(RuleView ruler) {
        // Drawing once onto a bitmap as wide as the ruler gives it its scale; four hours span that
        // width, so 720 pixels give 20 seconds a pixel, truncated by integer division.
        ruler.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(ruler.mViewWidth, 60, android.graphics.Bitmap.Config.ARGB_8888)));
        return 4 * 3600 / ruler.mViewWidth;
    }

    static void drag(View view, float from, float to) {
        // All three events share one down time; the move and the up come 50 and 100 ms later at
        // the target x, with y fixed at 10.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    static void rotate(MainActivity main, String qualifiers) throws InterruptedException {
        // The new qualifiers are handed to the activity by calling onConfigurationChanged with a
        // copy of the updated configuration.
        RuntimeEnvironment.setQualifiers(qualifiers);
        main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
        Start.settle(main);
    }

    /** The cell of that day in the month the calendar shows. */
    public static DateWidgetDayCell day(View screen, int day) {
        // Field 1 of the header, split on "/", is the shown month counted from 1, while cells
        // count months from 0, hence the +1; matching the month keeps a cell of another month with
        // the same day number from being picked.
        String[] shown = ((TextView) screen.findViewById(R.id.tv_current_time)).getText().toString().split("/");
        for (DateWidgetDayCell cell : cells(screen.findViewById(R.id.calendarview))) {
            if (cell.iDateMonth + 1 == Integer.parseInt(shown[1]) && cell.iDateDay == day) {
                return cell;
            }
        }
        // No cell for that day in the shown month fails the test.
        throw new AssertionError("no day " + day);
    }

    /**
     * Walks the view tree depth first and collects day cells in layout order; a cell's own
     * children are not searched.
     */
    static List<DateWidgetDayCell> cells(View view) {
        List<DateWidgetDayCell> list = new ArrayList<>();
        if (view instanceof DateWidgetDayCell) {
            list.add((DateWidgetDayCell) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
