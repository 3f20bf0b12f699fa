/*
 * Drives the two ways of adding a device found nearby. The LAN test opens the scan page from the
 * add menu, waits for the recorder's DID among the results, picks it, and expects the add form to
 * come up filled in. The hotspot test makes Robolectric's Wi-Fi report a URM_ SSID and takes the
 * AP add path through two screens to the Wi-Fi settings page. There it checks the three access
 * points, the saved device row, and the matching DBID in FList. The tests share one WifiInfo,
 * which tearDown moves off the hotspot.
 */
package com.velleno.vstream.fragment;

import static com.velleno.vstream.fragment.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceAddActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.WifiConfigActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a device found on the network: by LAN search, and over the device's own hotspot (URM_). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {

    /**
     * A shadow WifiInfo; the hotspot test hands it to WifiManager, and tearDown changes its SSID.
     */
    private final WifiInfo wifi = ShadowWifiInfo.newInstance();

    /**
     * The phone leaves the hotspot (the device page's timer, which outlives the test, searches while on it) and the
     * search ends, so that the next test's search can take the reply port.
     */
    @After
    public void tearDown() throws Exception {
        shadowOf(wifi).setSSID("Home");
        ShakeManager.getInstance().stopShaking();
        waitForSearchPort();
    }

    @Test
    public void lanSearchFindsTheRecorderAndPickingItFillsTheAddForm() throws Exception {
        MainActivity main = openMain(null);
        Activity search = addMenu(main, R.id.ll_lan_scan_add);
        ListView found = (ListView) search.findViewById(R.id.lan_search_listview);
        // Search results arrive later, so the row is polled until it shows up.
        until(() -> row(found, RECORDER) >= 0);
        int position = row(found, RECORDER);
        found.performItemClick(found.getChildAt(position), position, position);
        // The form is taken as main's next started activity once the search page has been backed
        // out of.
        back(search);
        Activity add = follow(main);

        assertTrue(add instanceof DeviceAddActivity);
        assertEquals(RECORDER, ((TextView) add.findViewById(R.id.edtUID)).getText().toString());
        // The nickname comes filled in as 000002 without being typed.
        assertEquals("000002", ((TextView) add.findViewById(R.id.edtNickName)).getText().toString());
    }

    @Test
    public void onTheHotspotTheCameraIsSavedAndItsWifiListShown() throws Exception {
        MainActivity main = openMain(null);
        // A URM_ name puts the phone on the device's own hotspot.
        shadowOf(wifi).setSSID("URM_000003");
        WifiManager manager = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        // WifiManager is enabled and made to return this info before the add type page is opened.
        shadowOf(manager).setConnectionInfo(wifi);
        Activity type = addMenu(main, R.id.ll_manually_add);
        tap(type.findViewById(R.id.acti_add_type_ap));
        // The AP choice passes through one more screen before the Wi-Fi settings page.
        Activity settings = follow(follow(type));

        assertTrue(settings instanceof WifiConfigActivity);
        ListView aps = (ListView) settings.findViewById(R.id.lv_wifi_info);
        // The access point list fills in later, so its count is polled until it reaches three.
        until(() -> aps.getCount() == 3);
        assertEquals(3, aps.getCount());
        Cursor row = new DatabaseManager(main).getReadableDatabase().rawQuery(
                "select _id, view_acc, view_pwd from device where dev_uid = ?", new String[]{CAMERA});
        assertTrue(row.moveToFirst());
        assertEquals("admin admin", row.getString(1) + " " + row.getString(2));
        // The DBID that FList holds for the camera must be the id of the row saved in the
        // database.
        assertEquals(row.getLong(0), FList.getInstance().getDeviceInfoById(CAMERA).DBID);
        row.close();
    }

    /** The position of the search result showing the DID, or -1. */
    private static int row(ListView list, String did) {
        // Measuring and laying out creates the child views, which a list never drawn does not
        // have.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_uid);
            // Each result shows its DID after a DID: prefix.
            if (tv != null && tv.getText().toString().equals("DID:" + did)) {
                // A child index; the caller uses it as the item position, and the two agree while
                // the list starts at item 0.
                return i;
            }
        }
        return -1;
    }
}
