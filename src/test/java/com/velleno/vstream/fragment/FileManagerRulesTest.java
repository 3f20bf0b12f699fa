/*
 * Checks with Robolectric how the file pages group and label saved media. The first test saves
 * snapshots through the app's own saving path and renames them to fixed times. It then expects the
 * by-time page to read the days and times from those names, newest first. The second test saves
 * files under two DIDs and switches to the by-device view. It expects one device row per DID, with
 * the "p6s---" prefix gone from the shown DID, and expects a tap on a row to narrow the files to
 * that device.
 */
package com.velleno.vstream.fragment;

import static com.velleno.vstream.fragment.FileManagerSteps.CAM1;
import static com.velleno.vstream.fragment.FileManagerSteps.page;
import static com.velleno.vstream.fragment.FileManagerSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.util.MediaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The rules the file pages rest on: the day and time come from the file name, and the device from its DID. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerRulesTest {

    @Before
    public void setUp() throws Exception {
        // Empties both media folders before each test, so counts such as the two day rows below
        // hold only files this test makes.
        FileManagerSteps.freshStorage();
    }

    @Test
    public void daysAndTimesComeFromTheFileNameNewestFileFirst() throws Exception {
        // Two snapshots fall on one day and one falls on the next, with modification times rising
        // in the same order as the names.
        snapshotAt("2024_01_01_10_00_00", 1000);
        snapshotAt("2024_01_01_11_00_00", 2000);
        snapshotAt("2024_01_02_09_00_00", 3000);
        MainActivity main = FileManagerSteps.openFilesPage();

        ListView days = page(main, "FILETIME").findViewById(R.id.datalist);
        // Three files on two distinct days give two day rows, and the later day, 2024/01/02, comes
        // first.
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("2024/01/02", text(days.getChildAt(0), R.id.date));
        assertEquals("2024/01/01", text(days.getChildAt(1), R.id.date));
        // Row 1 is the older day, which holds the 10:00 and 11:00 snapshots with 11:00 listed
        // first.
        AdapterView<?> first = days.getChildAt(1).findViewById(R.id.gridview_photos);
        assertEquals(2, first.getCount());
        assertEquals("11:00:00", text(first.getChildAt(0), R.id.id_item_image_time));
        assertEquals("10:00:00", text(first.getChildAt(1), R.id.id_item_image_time));
    }

    @Test
    public void aDeviceIsKeyedByItsDidWithoutTheP6sPrefix() throws Exception {
        FileManagerSteps.record(CAM1, 0, "Hall");
        FileManagerSteps.snapshot(CAM1, "Hall");
        FileManagerSteps.snapshot("p6s---127.0.0.1:6060", "Gate");
        MainActivity main = FileManagerSteps.openFilesPage();
        // Position 2 of the title's list is the by-device view.
        FileManagerSteps.choose(main, 2);

        View byDevice = page(main, "DEVICEFRAGMENT");
        ListView devices = byDevice.findViewById(R.id.list_view_video);
        assertEquals(2, devices.getCount());
        // The test doesn't rely on the device order: gate is the row whose DID isn't CAM1, and 1 -
        // gate is the other row.
        int gate = text(devices.getChildAt(0), R.id.tv_video_did).equals(CAM1) ? 1 : 0;
        assertEquals("127.0.0.1:6060", text(devices.getChildAt(gate), R.id.tv_video_did));
        assertEquals("Gate", text(devices.getChildAt(gate), R.id.tv_video_name));
        assertEquals("Hall", text(devices.getChildAt(1 - gate), R.id.tv_video_name));

        FileManagerSteps.tapItem(devices, gate);
        ListView days = byDevice.findViewById(R.id.datalist);
        // Only the Gate snapshot belongs to that device; the Hall recording and snapshot are under
        // CAM1.
        assertEquals(1, FileManagerSteps.files(byDevice));
        assertEquals("127.0.0.1:6060", text(days.getChildAt(0), R.id.deviceName));
    }

    /** A snapshot as the app names it, taken at the time given (yyyy_MM_dd_HH_mm_ss), last changed at the second given. */
    private static void snapshotAt(String time, long second) {
        FileManagerSteps.snapshot(CAM1, "Hall");
        // Earlier calls already renamed their files to names holding 2024, so the filter leaves
        // just the file saved on the line above.
        File taken = new File(MediaManager.SCREEN_SHOT_PATH).listFiles((dir, name) -> !name.contains("2024"))[0];
        File named = new File(MediaManager.SCREEN_SHOT_PATH, CAM1 + "_" + time + "_imageNameHall.jpg");
        assertTrue(taken.renameTo(named));
        // setLastModified takes milliseconds, so second 1000 becomes 1,000,000 ms.
        assertTrue(named.setLastModified(second * 1000));
    }
}
