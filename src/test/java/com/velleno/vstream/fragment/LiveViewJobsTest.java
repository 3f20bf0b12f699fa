package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.util.MediaManager;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Live view jobs, each from the devices page: tap the online 4-channel virtual camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = openLive();
    }

    /** Local mode with one stored camera (the 4-channel virtual camera "Yard"), then a tap on its row. */
    public static MainActivity openLive() throws Exception {
        Start.grantPermissions();
        FList.getInstance().clear();
        FList.getInstance().clearLiveViews();
        new DatabaseManager(RuntimeEnvironment.getApplication())
                .addDevice("Yard", "SZWYZ-000002-FGHJK", "", "", "admin", "admin", 0, 4);
        Activity login = Start.next(Start.open(Start.launcher()));
        login.findViewById(R.id.btn_local_device).performClick();
        MainActivity main = (MainActivity) Start.next(login);
        ListView rows = (ListView) main.findViewById(R.id.lv_dev_manager);
        until(main, () -> rows.getCount() == 3 && FList.getInstance().get(1).getStatus() == 1);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        until(main, () -> frame(main, 3));
        return main;
    }

    /** Runs the app until the condition holds (real time passes for the stand-ins and timers). */
    static void until(Activity activity, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            Start.settle(activity);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Monitor monitor(Activity a, int cell) {
        return (Monitor) a.findViewById(MonitorView.MONITOR_ID + cell);
    }

    static boolean frame(Activity a, int cell) {
        Monitor m = monitor(a, cell);
        return m != null && m.m_yuvDatas != null;
    }

    static boolean shown(Activity a, int cell) {
        View rl = a.findViewById(MonitorView.MONITOR_RL_ID + cell);
        return rl != null && rl.isShown();
    }

    static String title(Activity a, int cell) {
        return ((TextView) a.findViewById(MonitorView.TEXT_ID + cell)).getText().toString();
    }

    static int shownCells(Activity a) {
        int n = 0;
        for (int i = 0; i < 16; i++) {
            n += shown(a, i) ? 1 : 0;
        }
        return n;
    }

    /** A user's tap on a button, more than the app's double-click guard (500 ms) after the last one. */
    static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        a.findViewById(id).performClick();
    }

    static void tap(View v, long down) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void watchACamera() throws Exception {
        for (int cell = 0; cell < 4; cell++) {
            assertTrue(shown(main, cell));
            assertEquals("SZWYZ-000002-FGHJK", monitor(main, cell).getDID());
            assertEquals(cell, monitor(main, cell).getMchannel());
        }
        until(main, () -> title(main, 1).matches("Yard-2-.+-[1-9][0-9]*KB/s"));
        assertEquals(main.getString(R.string.quality_smooth), title(main, 0).split("-")[2]);
    }

    @Test
    public void splitsDoubleTapAndSwipe() throws Exception {
        click(main, R.id.liveview_page_nine_img);
        assertEquals(9, shownCells(main));
        click(main, R.id.liveview_page_hex_img);
        assertEquals(16, shownCells(main));
        click(main, R.id.liveview_page_one_img);
        assertEquals(1, shownCells(main));
        click(main, R.id.liveview_page_four_img);
        assertEquals(4, shownCells(main));

        long t = SystemClock.uptimeMillis();
        tap(monitor(main, 2), t);
        tap(monitor(main, 2), t + 100);
        assertEquals(1, shownCells(main));
        assertTrue(shown(main, 2));

        Monitor m = monitor(main, 2);
        m.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 200, 50, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 520, MotionEvent.ACTION_MOVE, 120, 50, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 540, MotionEvent.ACTION_UP, 20, 50, 0));
        assertTrue(shown(main, 3));
        assertEquals(1, shownCells(main));

        tap(monitor(main, 3), t + 1000);
        tap(monitor(main, 3), t + 1100);
        assertEquals(4, shownCells(main));
    }

    @Test
    public void qualityHigh() throws Exception {
        click(main, R.id.ll_quality);
        until(main, () -> main.findViewById(R.id.tv_quality_high).isShown());
        click(main, R.id.tv_quality_high);
        until(main, () -> main.getString(R.string.set_quality_success).equals(ShadowToast.getTextOfLatestToast()));
        until(main, () -> title(main, 0).startsWith("Yard-1-" + main.getString(R.string.quality_hd) + "-"));
    }

    @Test
    public void snapshotAndRecord() throws Exception {
        File shots = new File(MediaManager.SCREEN_SHOT_PATH), videos = new File(MediaManager.RECORD_VIDEO_PATH);
        int before = count(shots);
        click(main, R.id.ll_capture);
        assertEquals(main.getString(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, count(shots));

        int videosBefore = count(videos);
        click(main, R.id.ll_record);
        assertTrue(main.findViewById(MonitorView.IMAGE_ID).isShown());
        Thread.sleep(3100);
        Start.settle(main);
        click(main, R.id.ll_record);
        assertEquals(main.getString(R.string.record_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(MonitorView.IMAGE_ID).isShown());
        assertEquals(videosBefore + 1, count(videos));
        File[] files = videos.listFiles();
        java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void stopAllAndRestore() throws Exception {
        click(main, R.id.iv_all_stop);
        Start.settle(main);
        for (int cell = 0; cell < 4; cell++) {
            assertEquals(null, monitor(main, cell).m_yuvDatas);
        }
        click(main, R.id.iv_all_stop);
        until(main, () -> frame(main, 0) && frame(main, 3));
        assertEquals("SZWYZ-000002-FGHJK", monitor(main, 3).getDID());
    }

    static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }
}
