/*
 * Records a few seconds of the virtual camera's live stream into a file, then plays it through two
 * players. ProtocolPlayActivity is opened from the file manager's grid, and LocalPlaybackActivity
 * is opened with the file path as an extra. The static helpers are shared by the tests: record
 * makes the file and its thumbnail, recordings walks the main page's menu to the grid, until pumps
 * the main looper while waiting for a condition, and text reads a TextView. Each test starts from
 * fresh, mounted external storage and a media player shadow that accepts any sound. Each test
 * calls record before it opens any grid or player.
 */
package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.fragment.FileManagerSteps;
import com.velleno.vstream.fragment.PlayBackJobsTest;
import com.velleno.vstream.util.MediaManager;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import java.io.File;

/** Recordings of the virtual camera's live stream, played back from the file manager and by the file player. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordingJobsTest {

    @Before
    public void setUp() throws Exception {
        // Storage is reset before each test, so the grid's first cell is the recording this test
        // made.
        FileManagerSteps.freshStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's player reads every sound (the capture click)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void aRecordingOpensFromTheFileManagerAndPlaysToItsEnd() throws Exception {
        MainActivity main = PlayBackJobsTest.openMainPage();
        record(main);
        GridView grid = recordings(main);
        // Clicking the first cell opens the player for the recording just made.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ProtocolPlayActivity player = (ProtocolPlayActivity) Start.next(main);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // record runs for 3.5 s of real time, and the player shows the file as 3 on the seek bar's
        // maximum and 00:00:03 on the length counter.
        assertEquals(3, seekBar.getMax());
        assertEquals("00:00:03", text(player, R.id.count_time));

        PlayBackJobsTest.tap(player.findViewById(R.id.id_image_Play));
        Monitor monitor = (Monitor) player.findViewById(R.id.single_monitor);
        // Waiting until progress reaches 1 gives the player time to hand a decoded frame to the
        // monitor, whose yuv buffer must then be filled.
        until(() -> seekBar.getProgress() == 1);
        assertNotNull(monitor.m_yuvDatas);

        PlayBackJobsTest.tap(player.findViewById(R.id.playBtn));
        // The test expects isLocalPlaying to read 2 while paused, 1 while playing again and 0 once
        // playback has ended.
        assertEquals(2, DevicesManage.getInstance().isLocalPlaying(PlayBackJobsTest.DID));
        assertTrue(player.findViewById(R.id.id_image_Play).isShown());
        // Settling the looper while paused must not advance the bar, as the unchanged progress of
        // 1 shows.
        Start.settle(player);
        assertEquals(1, seekBar.getProgress());
        PlayBackJobsTest.tap(player.findViewById(R.id.playBtn));
        assertEquals(1, DevicesManage.getInstance().isLocalPlaying(PlayBackJobsTest.DID));

        PlayBackJobsTest.tap(player.findViewById(R.id.audioBtn));
        assertTrue(player.findViewById(R.id.audioBtn).isSelected());

        until(() -> seekBar.getProgress() == 2);
        // Calls the activity's own tracking callbacks around setProgress, as a user's drag would,
        // to seek back to the start.
        player.onStartTrackingTouch(seekBar);
        seekBar.setProgress(0);
        player.onStopTrackingTouch(seekBar);
        // The seek shows a dialog that closes once playback goes on from the new position. A
        // progress below 2 afterwards proves the jump back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(seekBar.getProgress() < 2);

        // Playback runs to its end: the play button returns, the state reads 0 and the current
        // time resets to 00:00:00.
        until(() -> player.findViewById(R.id.id_image_Play).isShown());
        assertEquals(0, DevicesManage.getInstance().isLocalPlaying(PlayBackJobsTest.DID));
        assertEquals("00:00:00", text(player, R.id.curr_time));
    }

    @Test
    public void aPlayedRecordingIsExportedToTheAlbumAndItsClosedPlayerFollowsNoOtherRun() throws Exception {
        MainActivity main = PlayBackJobsTest.openMainPage();
        String path = record(main);
        GridView grid = recordings(main);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Instead of using Start.next, builds the player from the Intent that settling main
        // returns, keeping the controller so the test can later drive pause, stop and destroy
        // itself.
        ActivityController<ProtocolPlayActivity> opened = Robolectric.buildActivity(ProtocolPlayActivity.class, Start.settle(main)).setup();
        ProtocolPlayActivity player = opened.get();
        // closed keeps the first player's bar so the test can later check that the second player's
        // run does not move it.
        SeekBar closed = (SeekBar) player.findViewById(R.id.seekBar);
        PlayBackJobsTest.tap(player.findViewById(R.id.id_image_Play));
        until(() -> closed.getProgress() == 2);
        until(() -> player.findViewById(R.id.id_image_Play).isShown());

        PlayBackJobsTest.tap(player.findViewById(R.id.ll_export_photo));
        // Confirms the export dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> player.getString(R.string.export_files_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The exported copy in the album path must keep the recording's file name and match its
        // byte length.
        assertEquals(new File(path).length(), new File(MediaManager.ALBUM_PATH, new File(path).getName()).length());

        PlayBackJobsTest.tap(player.findViewById(R.id.iv_left_back));
        // Under a controller, the back tap only finishes the activity, so pause, stop and destroy
        // are driven here before the grid is used again.
        opened.pause().stop().destroy();
        Start.settle(main);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ProtocolPlayActivity again = (ProtocolPlayActivity) Start.next(main);
        SeekBar seekBar = (SeekBar) again.findViewById(R.id.seekBar);
        PlayBackJobsTest.tap(again.findViewById(R.id.id_image_Play));
        until(() -> seekBar.getProgress() == 2);
        // The second player reaches 2 while the destroyed player's bar stays at 0, so a closed
        // player is not updated by another run.
        assertEquals(0, closed.getProgress());
    }

    @Test
    public void theFilePlayerPlaysARecording() throws Exception {
        // Records with the application context, since no activity is open yet.
        String path = record(RuntimeEnvironment.getApplication());
        LocalPlaybackActivity player = (LocalPlaybackActivity) Start.open(
                new Intent(RuntimeEnvironment.getApplication(), LocalPlaybackActivity.class).putExtra("file_path", path));
        // The player starts playing the file by itself. The test waits until mbPlay is false, then
        // expects mCurrentValues and the bar maximum to be 3 and the label to read 00:00.
        until(() -> !player.mbPlay);
        assertEquals(3, player.mCurrentValues);
        assertEquals(3, player.mSeekBar.getMax());
        assertEquals("00:00", text(player, R.id.local_playback_progress_text));

        // The first tap plays and the second pauses.
        PlayBackJobsTest.tap(player.findViewById(R.id.local_playback_controlbar_play));
        assertTrue(player.mbPlay);
        PlayBackJobsTest.tap(player.findViewById(R.id.local_playback_controlbar_play));
        assertTrue(player.mbPause);
        // Two settles with the same text show that the paused clock does not move.
        Start.settle(player);
        String paused = text(player, R.id.local_playback_progress_text);
        Start.settle(player);
        assertEquals(paused, text(player, R.id.local_playback_progress_text));
        // Resumes playback, then fast sets the rate shown to 2X, capture takes a snapshot and the
        // sound button mutes.
        PlayBackJobsTest.tap(player.findViewById(R.id.local_playback_controlbar_play));
        PlayBackJobsTest.tap(player.findViewById(R.id.local_playback_controlbar_fast));
        assertEquals("2X", text(player, R.id.local_playback_playrate_text));
        PlayBackJobsTest.tap(player.findViewById(R.id.local_playback_controlbar_capture));
        PlayBackJobsTest.tap(player.findViewById(R.id.local_playback_controlbar_soundopen));
        assertTrue(player.mbMute);

        // Once this run ends, the capture must have written at least one file under
        // p2pviewcam/Snapshot in external storage.
        until(() -> !player.mbPlay);
        File[] snapshots = new File(Environment.getExternalStorageDirectory(), "p2pviewcam/Snapshot").listFiles();
        assertTrue(snapshots != null && snapshots.length > 0);
    }

    /** The file manager's grid of recordings, reached from the main page's menu. */
    static GridView recordings(MainActivity main) throws InterruptedException {
        // Row 4 of the left menu's list is clicked by index, so reordering the menu changes which
        // page opens.
        main.toggleStatus();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(4), 4, 4);
        Start.settle(main);
        // The grid is taken from the first row of the page's datalist, which holds the recording's
        // thumbnail cell.
        return (GridView) ((ListView) main.findViewById(R.id.datalist)).getChildAt(0).findViewById(R.id.gridview_photos);
    }

    /** Runs the app, in steps of 10 ms, until done (at most 10 s), and what that posted. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s cap. Each round sleeps in real time for background
        // threads and advances the paused main looper by the same 10 ms, so posted and delayed
        // work runs.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails the test if the time ran out before the condition held.
        assertTrue(done.getAsBoolean());
        // A final idle runs whatever the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the camera's live stream for three seconds and a half as live view does, with its thumbnail; returns the file. */
    static String record(Context activity) throws Exception {
        DevicesManage devices = DevicesManage.getInstance();
        // A Monitor with no attributes is registered as channel 0's stream listener, so decoded
        // frames land in its m_yuvDatas.
        Monitor monitor = new Monitor(activity, null);
        devices.regAVListener(PlayBackJobsTest.DID, 0, monitor);
        devices.openVideoStream(PlayBackJobsTest.DID, "0", "5", null);
        // Waits up to 50 × 100 ms = 5 s for the first frame, since the thumbnail below is
        // converted from that frame.
        for (int i = 0; i < 50 && monitor.m_yuvDatas == null; i++) {
            Thread.sleep(100);
        }
        String path = MediaManager.recordPrepareProtocol(PlayBackJobsTest.DID, 0, "Front");
        // Recording starts into the path MediaManager prepared, and the thumbnail is saved under
        // the recording's file name.
        devices.startRecord(PlayBackJobsTest.DID, 0, path);
        MediaManager.saveScreenShotByVideo(activity, PlayBackJobsTest.DID, 0,
                Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height), new File(path).getName());
        // 3.5 s of real time, which the players report as a length of 3.
        Thread.sleep(3500);
        // Teardown reverses setup: the test stops the recording, closes the stream, then
        // unregisters the listener.
        devices.stopRecord(PlayBackJobsTest.DID);
        devices.closeVideoStream(PlayBackJobsTest.DID, "0");
        devices.unregAVListener(PlayBackJobsTest.DID, 0, monitor);
        return path;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
