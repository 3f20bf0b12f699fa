package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.ImagePagerActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.ProtocolPlayActivity;
import com.velleno.vstream.util.MediaManager;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The file manager's jobs (menu 4): by time, by type, by device, edit mode, the image pager. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerJobsTest {

    static final String CAM1 = "SZWYZ-000001-ABCDE", CAM2 = "SZWYZ-000002-FGHJK";

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
        for (String dir : new String[]{MediaManager.SCREEN_SHOT_PATH, MediaManager.RECORD_VIDEO_PATH}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    @Test
    public void byTimeShowsTodaysFilesAndOpensThem() throws Exception {
        String video = record(CAM1, 0, "Hall");
        snapshot(CAM1, "Hall");
        MainActivity main = openFilesPage();

        ListView days = page(main, "FILETIME").findViewById(R.id.datalist);
        assertEquals(1, days.getAdapter().getCount());
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());
        assertEquals(today, text(days.getChildAt(0), R.id.date));
        AdapterView<?> grid = days.getChildAt(0).findViewById(R.id.gridview_photos);
        assertEquals(2, grid.getCount());
        assertTrue(text(grid.getChildAt(0), R.id.id_item_image_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        int image = grid.getChildAt(0).findViewById(R.id.id_item_image_Play).isShown() ? 1 : 0;
        tapItem(grid, image);
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getStringArrayListExtra("image_urls").size());

        tapItem(grid, 1 - image);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ProtocolPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("VIDEO_URL"));
        Activity player = Start.open(play);
        assertEquals(today, ((TextView) player.findViewById(R.id.tv_top_date)).getText().toString());
    }

    static MainActivity openFilesPage() throws Exception {
        Activity login = Start.next(Start.open(Start.launcher()));
        login.findViewById(R.id.btn_local_device).performClick();
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        main.toggleStatus();
        ListView items = main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(4), 4, 4);
        Start.settle(main);
        return main;
    }

    /** A snapshot as live view takes it. */
    static void snapshot(String did, String nick) {
        Bitmap picture = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        assertTrue(MediaManager.saveScreenShot(RuntimeEnvironment.getApplication(), did, 0, picture, nick));
    }

    /** A recording of the camera's live stream as live view makes it, with its thumbnail; returns its path. */
    static String record(String did, int channel, String nick) throws Exception {
        String path = MediaManager.recordPrepareProtocol(did, channel, nick);
        DevicesManage.getInstance().startRecord(did, channel, path);
        DevicesManage.getInstance().openVideoStream(did, String.valueOf(channel), "1", "");
        for (int i = 0; i < 200 && new File(path).length() == 0; i++) {
            Thread.sleep(20);
        }
        DevicesManage.getInstance().stopRecord(did);
        DevicesManage.getInstance().closeVideoStream(did, String.valueOf(channel));
        assertTrue(new File(path).length() > 0);
        Bitmap picture = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        assertTrue(MediaManager.saveScreenShotByVideo(RuntimeEnvironment.getApplication(), did, channel, picture,
                path.substring(path.lastIndexOf("/") + 1)));
        return path;
    }

    static View page(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        pause();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** DoubleClickAble drops a tap that comes within 500 ms (of the real clock) of the last one. */
    static void pause() throws InterruptedException {
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap, half a second after the last one (the screens drop faster taps). */
    static void tap(View view) throws InterruptedException {
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
