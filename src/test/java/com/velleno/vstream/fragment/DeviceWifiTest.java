/*
 * Drives a saved camera's Wi-Fi job end to end through the DeviceSteps helpers. The camera is
 * stored in the local database, the app opens in local mode, and the Wi-Fi icon on the camera's
 * row starts the network-config screen. There the test picks either a station network or AP mode.
 * Each test follows the config screen to its result screen and confirms it. It then waits for the
 * row to show the disconnected status and brings it back, once with the refresh button and once by
 * pulling the list down. openWifi must come after connected, because it taps the row that
 * connected waits for.
 */
package com.velleno.vstream.fragment;

import static com.velleno.vstream.fragment.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.NetWorkConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Giving a connected device a Wi-Fi network, or switching it to AP mode, from its row's Wi-Fi icon; then refreshing the list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiTest {

    @Test
    public void theChosenNetworkReachesTheCameraAndTheRefreshButtonFindsItAgain() throws Exception {
        MainActivity main = connected();
        Activity config = openWifi(main);
        ListView aps = (ListView) config.findViewById(R.id.lv_wifi_info);
        // The scan list fills in asynchronously, so until keeps running the main looper, for up to
        // 20 s, until exactly three networks are listed.
        until(() -> aps.getCount() == 3);
        // Without a measure and layout the ListView has no child views, and getChildAt(0) would
        // return null.
        aps.measure(0, 0);
        aps.layout(0, 0, 1080, 2000);
        assertEquals("VCAM-Home", ((TextView) aps.getChildAt(0).findViewById(R.id.tv_wifiName)).getText().toString());
        // A click on the first network opens the password dialog, which is then fetched as the
        // latest dialog.
        aps.performItemClick(aps.getChildAt(0), 0, 0);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.wifi_dialog_password)).setText("home-secret");
        tap(password.findViewById(R.id.wifi_dialog_positive));
        // follow runs the app until the config screen starts its result screen, then opens that
        // screen.
        Activity result = follow(config);

        assertEquals(main.getString(R.string.set_wifi_success),
                ((TextView) result.findViewById(R.id.tv_setWifiResult)).getText().toString());
        tap(result.findViewById(R.id.btn_confirm));
        // Confirming the result takes the camera off its current link, so the row must first show
        // disconnected before any refresh.
        until(() -> main.getString(R.string.connstus_disconnect).equals(status(main, CAMERA)));
        assertTrue(config.isFinishing());
        // The refresh button on the page's title bar is what restores the connected status here;
        // the pull-down in the other test is its counterpart.
        tap(page(main).findViewById(R.id.cam_iv_refresh));
        until(() -> main.getString(R.string.connstus_connected).equals(status(main, CAMERA)));
        assertEquals(main.getString(R.string.connstus_connected), status(main, CAMERA));
    }

    @Test
    public void switchingToApModeShowsItsOutcomeAndAPullRefreshesTheList() throws Exception {
        MainActivity main = connected();
        Activity config = openWifi(main);
        TextView mode = (TextView) config.findViewById(R.id.tv_network_mode);
        // The mode label stays empty until the camera reports its current mode, so the test waits
        // for any text before checking that it reads station mode.
        until(() -> mode.getText().length() > 0);
        assertEquals(main.getString(R.string.wifi_type_sta), mode.getText().toString());
        tap(config.findViewById(R.id.btn_setAPMode));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button of the confirm dialog starts the switch to AP mode.
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        Activity result = follow(config);

        assertEquals(main.getString(R.string.enter_ap_mode_successfully),
                ((TextView) result.findViewById(R.id.tv_setWifiResult)).getText().toString());
        tap(result.findViewById(R.id.btn_confirm));
        until(() -> main.getString(R.string.connstus_disconnect).equals(status(main, CAMERA)));
        pullDown(list(main));
        until(() -> main.getString(R.string.connstus_connected).equals(status(main, CAMERA)));
        assertEquals(main.getString(R.string.connstus_connected), status(main, CAMERA));
    }

    /** The device page in local mode with the camera listed online and its Wi-Fi icon shown. */
    private static MainActivity connected() throws Exception {
        saved("Hall", CAMERA, "admin", "admin");
        MainActivity main = openMain(null);
        // Waits until the row exists and its Wi-Fi layout is visible, since openWifi taps exactly
        // that layout.
        until(() -> row(main, CAMERA) != null && row(main, CAMERA).findViewById(R.id.wifiLayout).isShown());
        return main;
    }

    private static Activity openWifi(MainActivity main) throws Exception {
        tap(row(main, CAMERA).findViewById(R.id.wifiLayout));
        Activity config = follow(main);
        assertTrue(config instanceof NetWorkConfigActivity);
        return config;
    }

    private static void pullDown(ListView list) {
        // All the events share one down time t. There is a down at y 0, then ten moves 60 px apart
        // reaching y 600 by t+100 ms, then an up at y 600 at t+200 ms: a 600 px drag down the
        // list.
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int i = 1; i <= 10; i++) {
            list.onTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 10, 60 * i, 0));
        }
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
    }
}
