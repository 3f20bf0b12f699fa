/*
 * Tests the file manager's by-time, by-type and by-device views, and its image pager, using
 * recordings and snapshots that FileManagerSteps creates after clearing storage. Each test makes
 * files for one or two cameras, opens the files page, and switches views through the
 * FileManagerSteps helpers. It checks both the shown rows and the files left on disk after sharing
 * or deleting. The right button of the page tagged FILE turns on edit mode, whose bottom bar holds
 * the share and delete buttons. A delete only takes effect through confirm.
 */
package com.velleno.vstream.fragment;

import static com.velleno.vstream.fragment.FileManagerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The file manager's jobs (menu 4): by time, by type, by device, edit mode, the image pager. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerJobsTest {

    @Before
    public void setUp() throws Exception {
        // Storage starts empty in each test, so the file and row counts asserted below come only
        // from that test's own files.
        FileManagerSteps.freshStorage();
    }

    @Test
    public void byTimeShowsTodaysFilesAndOpensThem() throws Exception {
        String video = record(CAM1, 0, "Hall");
        snapshot(CAM1, "Hall");
        MainActivity main = openFilesPage();

        ListView days = page(main, "FILETIME").findViewById(R.id.datalist);
        assertEquals(1, days.getAdapter().getCount());
        // The day header is checked in yyyy/MM/dd form with English formatting; a single day row
        // means both files were made today.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());
        assertEquals(today, text(days.getChildAt(0), R.id.date));
        AdapterView<?> grid = days.getChildAt(0).findViewById(R.id.gridview_photos);
        assertEquals(2, grid.getCount());
        // Each tile's time reads as a two-digit hour, minute and second.
        assertTrue(text(grid.getChildAt(0), R.id.id_item_image_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        // The test does not fix the tile order. If tile 0 shows the play mark it is the video and
        // the image is at 1; otherwise the image is at 0.
        int image = grid.getChildAt(0).findViewById(R.id.id_item_image_Play).isShown() ? 1 : 0;
        tapItem(grid, image);
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets only the one image and not the video.
        assertEquals(1, pager.getStringArrayListExtra("image_urls").size());

        // 1 - image picks the other tile; for example, an image at 1 means the video is tile 0.
        tapItem(grid, 1 - image);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ProtocolPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player is given the same path that record returned.
        assertEquals(video, play.getStringExtra("VIDEO_URL"));
        Activity player = Start.open(play);
        assertEquals(today, ((TextView) player.findViewById(R.id.tv_top_date)).getText().toString());
    }

    @Test
    public void byTimeEditModeSharesThenDeletesImageAndVideo() throws Exception {
        String video = record(CAM1, 0, "Hall");
        snapshot(CAM1, "Hall");
        MainActivity main = openFilesPage();
        View byTime = page(main, "FILETIME");

        tap(page(main, "FILE").findViewById(R.id.iv_right_back));
        assertTrue(byTime.findViewById(R.id.fl_bottom).isShown());
        tap(byTime.findViewById(R.id.ll_share_photo));
        // Sharing with nothing selected shows a toast and does not open a share chooser.
        assertEquals(main.getString(R.string.pleaseselectfile), ShadowToast.getTextOfLatestToast());

        // After the multi-select button, sharing carries both files, as the URI count below shows.
        tap(byTime.findViewById(R.id.ll_multi_photo));
        tap(byTime.findViewById(R.id.ll_share_photo));
        // The started activity carries the actual ACTION_SEND_MULTIPLE intent as its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // Every shared URI goes through the app's own file provider, with the package name
            // plus ".fileProvider" as its authority.
            assertEquals(main.getPackageName() + ".fileProvider", uri.getAuthority());
        }
        // The URI list is passed as the failure message, and the recording's file name must appear
        // in it.
        assertTrue(uris.toString(), uris.toString().contains(new File(video).getName()));

        tap(byTime.findViewById(R.id.ll_del_photo));
        confirm();
        // Deleting both selected files empties the screenshot folder and removes the recording.
        // The empty layout then shows and the bottom bar hides.
        assertEquals(0, new File(MediaManager.SCREEN_SHOT_PATH).list().length);
        assertFalse(new File(video).exists());
        assertTrue(byTime.findViewById(R.id.no_photo_layout).isShown());
        assertFalse(byTime.findViewById(R.id.fl_bottom).isShown());
    }

    @Test
    public void byTypeShowsImagesAndRecordingsOnTwoTabs() throws Exception {
        String video = record(CAM1, 0, "Hall");
        snapshot(CAM1, "Hall");
        snapshot(CAM2, "Yard");
        MainActivity main = openFilesPage();
        choose(main, 1);

        View images = null, recordings = null;
        // Both tabs are found by fragment class and not by tag. recordings is read only after the
        // video tab is chosen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileImageFragment) images = f.getView();
            if (f instanceof FileVideoFragment) recordings = f.getView();
        }
        // Both cameras' snapshots appear on the images tab, while the recording is kept apart.
        assertEquals(2, files(images));
        tap(page(main, "FILE").findViewById(R.id.iv_right_back));
        tap(images.findViewById(R.id.ll_multi_photo));
        tap(images.findViewById(R.id.ll_del_photo));
        confirm();
        assertTrue(images.findViewById(R.id.no_photo_layout).isShown());
        // Deleting every image leaves the recording on disk.
        assertTrue(new File(video).exists());

        tap(page(main, "FILETYPE").findViewById(R.id.ll_video));
        assertEquals(1, files(recordings));
    }

    @Test
    public void byDeviceShowsOneRowPerDeviceAndDeletesADevicesFiles() throws Exception {
        String video = record(CAM1, 0, "Hall");
        snapshot(CAM1, "Hall");
        snapshot(CAM2, "Yard");
        MainActivity main = openFilesPage();
        choose(main, 2);
        View byDevice = page(main, "DEVICEFRAGMENT");
        ListView devices = byDevice.findViewById(R.id.list_view_video);
        // CAM1 has a recording and a snapshot and CAM2 has a snapshot, which gives two device
        // rows.
        assertEquals(2, devices.getCount());

        // Row order is not fixed, so the row whose DID text is CAM1 is chosen.
        int cam1 = text(devices.getChildAt(0), R.id.tv_video_did).equals(CAM1) ? 0 : 1;
        tapItem(devices, cam1);
        assertTrue(byDevice.findViewById(R.id.relative_videoDetails).isShown());
        assertEquals(2, files(byDevice));
        // The left button of the FILE page returns from a device's details to the device list.
        // Below, the back key does the same.
        tap(page(main, "FILE").findViewById(R.id.iv_left_back));
        assertTrue(byDevice.findViewById(R.id.relative_video).isShown());
        tapItem(devices, cam1);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.settle(main);
        assertTrue(byDevice.findViewById(R.id.relative_video).isShown());

        // In edit mode, tapping a device row and then the delete button removes all of that
        // device's files along with its row.
        tap(page(main, "FILE").findViewById(R.id.iv_right_back));
        tapItem(devices, cam1);
        tap(byDevice.findViewById(R.id.ll_del_photo_device));
        confirm();
        assertEquals(1, devices.getCount());
        assertEquals(CAM2, text(devices.getChildAt(0), R.id.tv_video_did));
        assertFalse(new File(video).exists());
    }

    @Test
    public void imagePagerSwipesSharesAndDeletes() throws Exception {
        snapshot(CAM1, "Hall");
        snapshot(CAM2, "Yard");
        MainActivity main = openFilesPage();
        ListView days = page(main, "FILETIME").findViewById(R.id.datalist);
        tapItem((AdapterView<?>) days.getChildAt(0).findViewById(R.id.gridview_photos), 0);
        Activity pager = Start.open(shadowOf(main).getNextStartedActivity());
        TextView indicator = pager.findViewById(R.id.indicator);
        // The indicator shows the current position out of the total, starting at 1.
        assertEquals("1/2", indicator.getText().toString());

        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
        tap(pager.findViewById(R.id.ll_share_photo));
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(pager.getPackageName() + ".fileProvider", shared.getAuthority());

        tap(pager.findViewById(R.id.ll_del_photo));
        confirm();
        assertEquals("1/1", indicator.getText().toString());
        String[] left = new File(MediaManager.SCREEN_SHOT_PATH).list();
        assertEquals(1, left.length);
        // The remaining file must not be the one just shared, so the delete removed the image on
        // the current page.
        assertFalse(shared.getLastPathSegment().endsWith(left[0]));
    }
}
