/*
 * Drives the live view page of MainActivity through user jobs under Robolectric. Each test opens
 * local mode with two stored cameras and waits on the devices page until they report online. It
 * then works the live page by taps, touch events, broadcasts and activity results. The helpers
 * find a grid cell's Monitor, its container and its title by adding the cell index to
 * MonitorView's id bases. until repeats Start.settle so background work and timers can run between
 * checks, and tearDown removes the live fragment so the next test starts afresh.
 */
package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.AddSingleChannelActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.MediaManager;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Live view jobs, each from the devices page: tap the online 4-channel virtual camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

    /**
     * Opened in setUp and shared by the test body and tearDown.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        // Reports external storage as mounted for the snapshot and recording jobs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = openDevices();
    }

    /** The app goes away (its pages close their streams and timers), so the next test starts afresh. */
    @After
    public void tearDown() throws Exception {
        // TAGS[2] is the live page's tag, as in live(); findFragmentByTag gives null when that
        // page was never added, and then nothing is removed.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[2]);
        if (page != null) {
            // commitNow removes the page at once, before the settle below runs.
            main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        }
        Start.settle(main);
    }

    /** Local mode with two stored cameras (the 4-channel "Yard" above the 1-channel "Porch"), online on the devices page. */
    public static MainActivity openDevices() throws Exception {
        Start.grantPermissions();
        // FList is a shared singleton, so devices and live views left by an earlier test are
        // cleared before the database rows go in.
        FList.getInstance().clear();
        FList.getInstance().clearLiveViews();
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.addDevice("Porch", "DZWYZN-000001-ABCDE", "", "", "admin", "admin", 0, 1);
        db.addDevice("Yard", "NZWYZQ-000002-FGHJK", "", "", "admin", "admin", 0, 4);
        Activity login = Start.next(Start.open(Start.launcher()));
        click(login.getWindow().getDecorView(), R.id.btn_local_device);
        MainActivity main = (MainActivity) Start.next(login);
        ListView rows = (ListView) main.findViewById(R.id.lv_dev_manager);
        // The wait needs four rows in the list and FList's entry at index 1 to report status 1
        // before the page counts as ready.
        until(main, () -> rows.getCount() == 4 && FList.getInstance().get(1).getStatus() == 1);
        return main;
    }

    /** A tap on the camera's row: live view of its four channels. */
    public static void tapTheCamera(MainActivity main) throws Exception {
        ListView rows = (ListView) main.findViewById(R.id.lv_dev_manager);
        Thread.sleep(550); // the app's double-click guard
        // After tapping row 2, the wait needs the fourth cell (index 3) to hold frame data and its
        // title to end in a KB/s rate, so all four channels are playing.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        until(main, () -> frame(main, 3) && title(main, 3).endsWith("KB/s"));
    }

    /** Runs the app until the condition holds (real time passes for the stand-ins and timers). */
    static void until(Activity activity, BooleanSupplier condition) throws Exception {
        // At most 20 settle rounds; if the condition still fails, the assert after the loop fails
        // the test instead of letting it hang.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            Start.settle(activity);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Monitor monitor(Activity a, int cell) {
        // Cell views have ids of a base plus the cell index; a cell missing from the layout gives
        // null, which frame() checks for.
        return (Monitor) a.findViewById(MonitorView.MONITOR_ID + cell);
    }

    static boolean frame(Activity a, int cell) {
        Monitor m = monitor(a, cell);
        // Non-null m_yuvDatas counts as a frame having arrived; the tests expect it null once a
        // stream is stopped.
        return m != null && m.m_yuvDatas != null;
    }

    static boolean shown(Activity a, int cell) {
        View rl = a.findViewById(MonitorView.MONITOR_RL_ID + cell);
        // isShown is false if the container or any ancestor is hidden, so cells outside the
        // current split don't count.
        return rl != null && rl.isShown();
    }

    static String title(Activity a, int cell) {
        return ((TextView) a.findViewById(MonitorView.TEXT_ID + cell)).getText().toString();
    }

    static int shownCells(Activity a) {
        int n = 0;
        // 16 is the largest split, so this covers every cell id the tests use.
        for (int i = 0; i < 16; i++) {
            n += shown(a, i) ? 1 : 0;
        }
        return n;
    }

    /** A user's tap on a button, more than the app's double-click guard (500 ms) after the last one. */
    /** The live page's own views (other pages of MainActivity use the same title bar ids). */
    static View live(MainActivity main) {
        // Looks inside the live fragment's root, since other pages use the same title bar ids and
        // an activity-wide lookup could find theirs first.
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[2]).getView();
    }

    static void click(MainActivity main, int id) throws InterruptedException {
        click(live(main), id);
    }

    static void click(View a, int id) throws InterruptedException {
        // 550 ms of real sleep clears the 500 ms double-click guard; idleFor then also runs the
        // main looper 600 ms ahead.
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        a.findViewById(id).performClick();
    }

    static void tap(View v, long down) {
        // Down and up 50 ms apart at the same point make one short tap; two such taps 100 ms apart
        // make a double tap below.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchACamera() throws Exception {
        tapTheCamera(main);
        for (int cell = 0; cell < 4; cell++) {
            assertTrue(shown(main, cell));
            assertEquals("NZWYZQ-000002-FGHJK", monitor(main, cell).getDID());
            assertEquals(cell, monitor(main, cell).getMchannel());
        }
        String quality = "(" + main.getString(R.string.quality_smooth) + "|" + main.getString(R.string.quality_distinct)
                + "|" + main.getString(R.string.quality_hd) + ")";
        // Cell 1 is channel index 1, shown 1-based in its title as name, channel, quality text and
        // rate, e.g. "Yard-2-<quality>-35KB/s". The rate must start with a digit from 1 to 9.
        until(main, () -> title(main, 1).matches("Yard-2-" + quality + "-[1-9][0-9]*KB/s"));
        // the cell as the screen draws it shows the test picture's bars, dark on the left and light on the right
        View cell = main.findViewById(MonitorView.MONITOR_RL_ID);
        int w = cell.getWidth(), h = cell.getHeight();
        Bitmap seen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(seen));
        // Samples the middle row at 1/8 and 7/8 of the width; the pixels differ only if a picture
        // was actually drawn, which needs this test's native graphics mode.
        assertNotEquals(seen.getPixel(w / 8, h / 2), seen.getPixel(w * 7 / 8, h / 2));
    }

    @Test
    public void splitsDoubleTapAndSwipe() throws Exception {
        tapTheCamera(main);
        // Each split button sets how many cells are shown: 9, 16, 1, then back to 4.
        click(main, R.id.liveview_page_nine_img);
        assertEquals(9, shownCells(main));
        click(main, R.id.liveview_page_hex_img);
        assertEquals(16, shownCells(main));
        click(main, R.id.liveview_page_one_img);
        assertEquals(1, shownCells(main));
        click(main, R.id.liveview_page_four_img);
        assertEquals(4, shownCells(main));

        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart on cell 2 form a double tap, which leaves that cell shown alone.
        tap(monitor(main, 2), t);
        tap(monitor(main, 2), t + 100);
        assertEquals(1, shownCells(main));
        assertTrue(shown(main, 2));

        Monitor m = monitor(main, 2);
        // A leftward drag from x 200 to 20 moves the single view on to the next cell, 3, still one
        // cell at a time.
        m.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 200, 50, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 520, MotionEvent.ACTION_MOVE, 120, 50, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 540, MotionEvent.ACTION_UP, 20, 50, 0));
        assertTrue(shown(main, 3));
        assertEquals(1, shownCells(main));

        // Another double tap, begun 1000 ms after the first so it isn't paired with the earlier
        // taps, returns to the four-cell grid.
        tap(monitor(main, 3), t + 1000);
        tap(monitor(main, 3), t + 1100);
        assertEquals(4, shownCells(main));
    }

    @Test
    public void qualityHigh() throws Exception {
        tapTheCamera(main);
        click(main, R.id.ll_quality);
        until(main, () -> main.findViewById(R.id.tv_quality_high).isShown());
        click(main, R.id.tv_quality_high);
        // The quality change is checked twice: by the success toast, then by cell 0's title
        // carrying the HD text.
        until(main, () -> main.getString(R.string.set_quality_success).equals(ShadowToast.getTextOfLatestToast()));
        until(main, () -> title(main, 0).startsWith("Yard-1-" + main.getString(R.string.quality_hd) + "-"));
    }

    @Test
    public void snapshotAndRecord() throws Exception {
        tapTheCamera(main);
        File shots = new File(MediaManager.SCREEN_SHOT_PATH), videos = new File(MediaManager.RECORD_VIDEO_PATH);
        // Counts before and after rather than assuming empty folders, since this class doesn't
        // clear them.
        int before = count(shots);
        click(main, R.id.ll_capture);
        assertEquals(main.getString(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, count(shots));

        int videosBefore = count(videos);
        click(main, R.id.ll_record);
        // The first record tap shows the record indicator; if it doesn't, the latest toast becomes
        // the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), main.findViewById(MonitorView.IMAGE_ID).isShown());
        // About three seconds of real time let stream data reach the file before the second tap
        // stops recording.
        Thread.sleep(3100);
        Start.settle(main);
        click(main, R.id.ll_record);
        assertEquals(main.getString(R.string.record_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(MonitorView.IMAGE_ID).isShown());
        assertEquals(videosBefore + 1, count(videos));
        File[] files = videos.listFiles();
        // Sorts newest first by modification time, so files[0] is the recording just made.
        java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void stopAllAndRestore() throws Exception {
        tapTheCamera(main);
        // The same button toggles: the first tap stops every cell's stream and clears its frame
        // data, and the second restarts them.
        click(main, R.id.iv_all_stop);
        Start.settle(main);
        for (int cell = 0; cell < 4; cell++) {
            assertEquals(null, monitor(main, cell).m_yuvDatas);
        }
        click(main, R.id.iv_all_stop);
        until(main, () -> frame(main, 0) && frame(main, 3));
        // The restarted streams still belong to the same camera.
        assertEquals("NZWYZQ-000002-FGHJK", monitor(main, 3).getDID());
    }

    @Test
    public void addOneChannelToAnEmptyCellFromTheLivePage() throws Exception {
        // Opens the side menu; item 2 opens the live page with no camera, so all four cells are
        // empty.
        main.toggleStatus();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        Thread.sleep(550); // the app's double-click guard
        items.performItemClick(items.getChildAt(2), 2, 2);
        Start.settle(main);
        for (int cell = 0; cell < 4; cell++) {
            assertTrue(shown(main, cell));
            assertEquals("", monitor(main, cell).getDID());
        }

        // A single tap on an empty cell starts the channel picker, and settle returns the intent
        // it started.
        tap(monitor(main, 2), SystemClock.uptimeMillis());
        Intent pick = Start.settle(main);
        assertEquals(AddSingleChannelActivity.class.getName(), pick.getComponent().getClassName());
        Activity add = Start.open(pick);
        ExpandableListView channels = (ExpandableListView) add.findViewById(R.id.ex_listview_channels);
        channels.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Once group 0 is expanded, flat position 0 is the group row, so position 4 is its fourth
        // child, read back below as channel index 3.
        channels.performItemClick(channels.getChildAt(4), 4, 4);
        assertTrue(add.isFinishing());

        // Robolectric doesn't pass results between activities by itself, so the picker's result is
        // handed to main as the answer to pick.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        until(main, () -> frame(main, 2));
        assertEquals(3, monitor(main, 2).getMchannel());
        // Only the tapped cell is filled; cell 0 stays empty.
        assertEquals("", monitor(main, 0).getDID());
    }

    @Test
    public void addChannelsToTheView() throws Exception {
        tapTheCamera(main);
        click(main, R.id.iv_right_back);
        Intent pick = Start.settle(main);
        Activity add = Start.open(pick);
        ExpandableListView channels = (ExpandableListView) add.findViewById(R.id.ex_listview_channels);
        channels.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The four playing channels come ticked; untick channels 2 and 4.
        channels.performItemClick(channels.getChildAt(2), 2, 2);
        // Flat positions 2 and 4 are the second and fourth channels, so channels with indices 0
        // and 2 stay ticked.
        channels.performItemClick(channels.getChildAt(4), 4, 4);
        click(add.getWindow().getDecorView(), R.id.bt_next_play);
        assertTrue(add.isFinishing());

        // The result arrives with code 200 rather than RESULT_OK.
        shadowOf(main).receiveResult(pick, 200, shadowOf(add).getResultIntent());
        until(main, () -> frame(main, 0) && frame(main, 1));
        assertEquals(0, monitor(main, 0).getMchannel());
        assertEquals(2, monitor(main, 1).getMchannel());
        // The two kept channels fill cells 0 and 1 in order, leaving cell 2 empty.
        assertEquals("", monitor(main, 2).getDID());
    }

    @Test
    public void ptzPresetAndDigitalZoom() throws Exception {
        tapTheCamera(main);
        click(main, R.id.ll_ptz);
        // PTZ mode shows a single cell with the direction buttons, and a second tap on ll_ptz
        // returns to four cells.
        assertEquals(1, shownCells(main));
        assertTrue(main.findViewById(R.id.iv_ptz_up).isShown());
        click(main, R.id.ptz_auto);
        // The preset choices open in a popup window, found as the latest one the application
        // showed.
        View presets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        presets.findViewById(R.id.live_ptz_dialog_3).performClick();
        presets.findViewById(R.id.ptz_pointer_set).performClick();
        until(main, () -> main.getString(R.string.modify_success).equals(ShadowToast.getTextOfLatestToast()));
        click(main, R.id.ll_ptz);
        assertEquals(4, shownCells(main));

        click(main, R.id.ll_zoom_out);
        assertEquals(1, shownCells(main));
        int cell = 0;
        // Searches for the single shown cell rather than assuming its index.
        while (!shown(main, cell)) {
            cell++;
        }
        assertTrue(monitor(main, cell).support_zoom);
        assertEquals(main.getString(R.string.electronic_enlargement),
                ((TextView) live(main).findViewById(R.id.tv_top_title)).getText().toString());
    }

    @Test
    public void rotateToLandscapeAndBack() throws Exception {
        tapTheCamera(main);
        // A qualifier starting with "+" changes only the orientation and keeps the rest of the
        // configuration.
        rotate("+land");
        assertTrue(live(main).findViewById(R.id.land_ll_capture).isShown());
        assertFalse(live(main).findViewById(R.id.ll_capture).isShown());
        click(main, R.id.land_btn_split_1);
        assertEquals(1, shownCells(main));

        rotate("+port");
        assertTrue(live(main).findViewById(R.id.ll_capture).isShown());
        assertFalse(live(main).findViewById(R.id.land_ll_capture).isShown());
        assertEquals(1, shownCells(main));
    }

    /** The system's turn: the activity handles orientation itself (configChanges), so it is told of it. */
    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        main.onConfigurationChanged(main.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveAFavouriteGroupThenGoToPlayback() throws Exception {
        tapTheCamera(main);
        click(main, R.id.ll_port_favo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_favorite_et)).setText("Front");
        dialog.findViewById(R.id.dialog_favorite_ok).performClick();
        assertFalse(dialog.isShowing());
        String saved = FileOperation.readFromFile(main, FileOperation.FavoriteFile);
        // The saved text holds one entry per channel, 1 to 4, each as "&Front&" followed by the
        // DID, "$" and the channel.
        for (int channel = 1; channel <= 4; channel++) {
            assertTrue(saved, saved.contains("&Front&NZWYZQ-000002-FGHJK$" + channel));
        }

        // A single tap selects cell 2; going back to playback then stores the camera's DID and
        // that cell's channel index, 2, in default preferences.
        tap(monitor(main, 2), SystemClock.uptimeMillis());
        Start.settle(main);
        click(main, R.id.ll_port_back);
        Start.settle(main);
        // TAGS[3] names the page that the back button on the live page opens.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[3]).isVisible());
        assertEquals("NZWYZQ-000002-FGHJK", PreferenceManager.getDefaultSharedPreferences(main).getString("live2backDid", null));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("live2backChannel", -1));
    }

    @Test
    public void reconnectWhenTheNetworkComesBack() throws Exception {
        tapTheCamera(main);
        // With Wi-Fi down and mobile data off, every cell's frame data is gone; bringing Wi-Fi
        // back restarts the streams without a user action.
        network(NetworkInfo.State.DISCONNECTED);
        for (int cell = 0; cell < 4; cell++) {
            assertEquals(null, monitor(main, cell).m_yuvDatas);
        }
        network(NetworkInfo.State.CONNECTED);
        until(main, () -> frame(main, 0) && frame(main, 3));
    }

    /** The phone's Wi-Fi goes down or comes back (mobile data stays off), as the system announces it. */
    private void network(NetworkInfo.State state) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        boolean up = state == NetworkInfo.State.CONNECTED;
        // Wi-Fi takes the given state while mobile is always disconnected, so Wi-Fi alone decides
        // whether the phone is online.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast reaches the app's connectivity receivers, and idling the looper runs them.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** IR-cut on the 4-channel camera's second channel; WDR only on a camera of fewer channels ("Porch"). */
    @Test
    public void irCutAndWdr() throws Exception {
        tapTheCamera(main);
        // Tapping cell 1 selects channel index 1, so the IR-cut change lands under /Images/2.
        tap(monitor(main, 1), SystemClock.uptimeMillis());
        click(main, R.id.ll_port_ircut);
        // Waits for the dialog shown after the IR-cut tap to close before choosing a mode.
        until(main, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.tv_ircut_intelli);
        until(main, () -> ShadowToast.showedToast(main.getString(R.string.modify_success)));
        // Reads the setting back from the camera by the same kind of request, for channel 2.
        assertTrue(camera("NZWYZQ-000002-FGHJK", "GET /Images/2/IrCutFilter").contains("<Mode>intelligent</Mode>"));
        click(main, R.id.ll_wdr);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.mirror_toast_unsupport)));

        // Back returns to the devices page, where row 3 is the 1-channel Porch camera.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.settle(main);
        ListView rows = (ListView) main.findViewById(R.id.lv_dev_manager);
        Thread.sleep(550); // the app's double-click guard
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        until(main, () -> frame(main, 0) && "DZWYZN-000001-ABCDE".equals(monitor(main, 0).getDID()));
        click(main, R.id.ll_wdr);
        click(main, R.id.wdr_intense);
        // A 1-channel camera keeps its images settings under /Images/1.
        until(main, () -> camera("DZWYZN-000001-ABCDE", "GET /Images/1").contains("<WDR>strong</WDR>"));
    }

    /** What the camera keeps, read back as the app's own requests are. */
    static String camera(String did, String request) {
        // cmd902 gives back bytes, turned into text with the platform's default charset.
        return new String(P2PNewDev.getInstance().cmd902(did, request));
    }

    @Test
    public void removeACellByDraggingItOut() throws Exception {
        tapTheCamera(main);
        Monitor m = monitor(main, 1);
        long t = SystemClock.uptimeMillis();
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // Running the looper one second past the down event counts as a long press, which shows
        // the delete bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press
        View bar = live(main).findViewById(R.id.ll_delete_camera);
        assertTrue(bar.isShown());
        for (int move = 1; move <= 2; move++) { // the second move sees where the first one laid the cell
            m.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + move, MotionEvent.ACTION_MOVE, 50, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lifting the finger there clears cell 1's camera and frame data while cell 0 keeps
        // playing.
        m.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, 0, 0));
        Start.settle(main);
        assertFalse(bar.isShown());
        assertEquals("", monitor(main, 1).getDID());
        assertEquals(null, monitor(main, 1).m_yuvDatas);
        assertTrue(frame(main, 0));
    }

    /** The stand-in carries no sound: the user sees the listen button's state and the talk toasts. */
    @Test
    public void listenAndTalk() throws Exception {
        tapTheCamera(main);
        View sound = live(main).findViewById(R.id.ll_sound), speak = live(main).findViewById(R.id.ll_speak);
        click(main, R.id.ll_sound);
        // Each tap on the listen button flips its selected state.
        assertTrue(sound.isSelected());
        click(main, R.id.ll_sound);
        assertFalse(sound.isSelected());
        long t = SystemClock.uptimeMillis();
        // Talk works by press and hold: on down the button is selected and the start toast shows,
        // and on release 900 ms later both are undone with the stop toast.
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(speak.isSelected());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.start_talk)));
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(speak.isSelected());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.stop_talk)));
    }

    static int count(File dir) {
        // dir.list gives null when the folder doesn't exist, which counts as zero files.
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }
}
