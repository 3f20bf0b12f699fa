package com.velleno.vstream.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.util.MediaManager;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/** Steps of the file manager tests: files made as live view makes them, and a user's taps on the file pages. */
public class FileManagerSteps {

    public static final String CAM1 = "DZWYZN-000001-ABCDE", CAM2 = "NZWYZQ-000002-FGHJK";

    /** The cloud stand-in, the permissions, and empty snapshot and recording folders. */
    public static void freshStorage() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
        // The phone's storage stays where MediaManager found it when it was first used.
        ShadowEnvironment.setExternalStorageDirectory(new File(MediaManager.SCREEN_SHOT_PATH).getParentFile().getParentFile().toPath());
        for (String dir : new String[]{MediaManager.SCREEN_SHOT_PATH, MediaManager.RECORD_VIDEO_PATH}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public static MainActivity openFilesPage() throws Exception {
        Activity login = Start.next(Start.open(Start.launcher()));
        tap(login.findViewById(R.id.btn_local_device));
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        main.toggleStatus();
        ListView items = main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(4), 4, 4);
        Start.settle(main);
        return main;
    }

    /** A snapshot as live view takes it. */
    public static void snapshot(String did, String nick) {
        Bitmap picture = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        assertTrue(MediaManager.saveScreenShot(RuntimeEnvironment.getApplication(), did, 0, picture, nick));
    }

    /** A recording of the camera's live stream as live view makes it, with its thumbnail; returns its path. */
    public static String record(String did, int channel, String nick) throws Exception {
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

    /** Taps the title and picks a view from its list: 0 by time, 1 by type, 2 by device. */
    public static void choose(MainActivity main, int position) throws InterruptedException {
        tap(page(main, "FILE").findViewById(R.id.tv_top_title));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        tapItem((AdapterView<?>) windows.get(windows.size() - 1).findViewById(R.id.spiner_list), position);
        Start.settle(main);
    }

    /** The files a page shows, over all its days. */
    public static int files(View page) {
        ListView days = page.findViewById(R.id.datalist);
        int n = 0;
        for (int i = 0; i < days.getChildCount(); i++) {
            n += ((AdapterView<?>) days.getChildAt(i).findViewById(R.id.gridview_photos)).getCount();
        }
        return n;
    }

    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View page(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        pause();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** DoubleClickAble drops a tap that comes within 500 ms (of the real clock) of the last one. */
    public static void pause() throws InterruptedException {
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap, half a second after the last one (the screens drop faster taps). */
    public static void tap(View view) throws InterruptedException {
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
