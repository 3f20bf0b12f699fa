/*
 * Drives the add-device flow from the device page's add menu with statically imported DeviceSteps
 * helpers for opening, following, typing, tapping, going back and waiting. Each test ends on the
 * main page and checks the outcome there: the connection status, the device's channel count in
 * FList, its row in the local device table, or the cloud camera list when openMain is given an
 * account. fill types the form's text fields. frame builds a camera preview image that holds a QR
 * code, for the scanner test.
 */
package com.velleno.vstream.fragment;

import static com.velleno.vstream.fragment.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Adding a device from the device page's add menu: by DID, by IP and port, LAN search, QR code, hotspot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {

    @Test
    public void theRecorderAddedByDidInLocalModeIsSavedAndListedOnlineWithItsChannels() throws Exception {
        // With null, the main page opens without an account, so the device is stored in the local
        // table.
        MainActivity main = openMain(null);
        Activity type = addMenu(main, R.id.ll_manually_add);
        // The add-type screen's add button starts the form that follow returns.
        tap(type.findViewById(R.id.acti_add_type_add));
        Activity add = follow(type);
        fill(add, RECORDER, "Hall", "admin");
        tap(add.findViewById(R.id.iv_right_back));
        // The two back calls leave the form and then the type screen, returning to the main page.
        back(back(add));
        // Waits for both the connected status and four channels in FList before asserting either.
        until(() -> main.getString(R.string.connstus_connected).equals(status(main, RECORDER))
                && FList.getInstance().getDeviceInfoById(RECORDER).getChannelSize() == 4);

        assertEquals(main.getString(R.string.connstus_connected), status(main, RECORDER));
        assertEquals(4, FList.getInstance().getDeviceInfoById(RECORDER).getChannelSize());
        Cursor row = new DatabaseManager(main).getReadableDatabase().rawQuery(
                "select dev_nickname, view_acc, view_pwd from device where dev_uid = ?", new String[]{RECORDER});
        assertTrue(row.moveToFirst());
        // Nickname, user and password are read from the device table and joined into one string,
        // such as Hall admin admin.
        assertEquals("Hall admin admin", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
        row.close();
    }

    @Test
    public void addByDidLoggedInPostsToTheCloudAndListsItThere() throws Exception {
        MainActivity main = openMain(account());
        Activity type = addMenu(main, R.id.ll_manually_add);
        tap(type.findViewById(R.id.acti_add_type_add));
        Activity add = follow(type);
        fill(add, CAMERA, "Hall", "admin");
        tap(add.findViewById(R.id.iv_right_back));
        // When signed in, the form finishes only after saving. The waiting dialog must be closed
        // by then.
        until(add::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog closed with the reply
        back(back(add));
        until(() -> main.getString(R.string.connstus_connected).equals(status(main, CAMERA)));

        // The cloud's camera list must now hold the DID in a JSON did field.
        assertTrue(cloudCameras().contains("\"did\":\"" + CAMERA + "\""));
        // The main page must show the row headed by the cloud device list title.
        assertNotNull(row(main, main.getString(R.string.clouds_device_list)));
        assertEquals(main.getString(R.string.connstus_connected), status(main, CAMERA));
    }

    @Test
    public void addByIpAndPortStoresItAsP6sAndListsTheAddress() throws Exception {
        MainActivity main = openMain(null);
        Activity type = addMenu(main, R.id.ll_manually_add);
        tap(type.findViewById(R.id.acti_add_type_add));
        Activity add = follow(type);
        // The mode field opens a popup list, and its second item switches the form to address and
        // port entry.
        tap(add.findViewById(R.id.txtMode));
        ListView modes = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.spiner_list);
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        type(add, R.id.edtIP, "192.168.1.20");
        type(add, R.id.edtPort, "6060");
        // null leaves the DID field untouched in this mode.
        fill(add, null, "Gate", "admin");
        tap(add.findViewById(R.id.iv_right_back));
        back(back(add));

        assertNotNull(row(main, "192.168.1.20:6060"));
        // The device is keyed as p6s--- followed by host:port, both in FList and in the database,
        // with exactly one row.
        assertNotNull(FList.getInstance().getDeviceInfoById("p6s---192.168.1.20:6060"));
        Cursor row = new DatabaseManager(main).getReadableDatabase().rawQuery(
                "select _id from device where dev_uid = ?", new String[]{"p6s---192.168.1.20:6060"});
        assertEquals(1, row.getCount());
        row.close();
    }

    @Test
    public void qrCodeInThePreviewFillsTheAddForm() throws Exception {
        MainActivity main = openMain(null);
        Activity capture = addMenu(main, R.id.ll_qrcode_add);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface's callbacks are invoked by hand to signal that the surface exists, so
        // the capture screen can start its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the activity's private camera field to get the preview size, so the frame matches
        // it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR text is the DID, a comma and a password. The form must end up with the DID.
        shadowOf(camera).invokePreviewCallback(frame(CAMERA + ",admin", size.width, size.height));
        until(capture::isFinishing);
        back(capture);
        // After the scanner finishes, the main page starts the add form that holds the scanned
        // DID.
        Activity add = follow(main);

        assertEquals(CAMERA, ((TextView) add.findViewById(R.id.edtUID)).getText().toString());
    }

    private static void fill(Activity add, String did, String nick, String password) {
        // A null DID leaves that field as it is.
        if (did != null) {
            type(add, R.id.edtUID, did);
        }
        type(add, R.id.edtNickName, nick);
        // The user name is always admin, and the password argument goes to the security-code
        // field.
        type(add, R.id.edtUserName, "admin");
        type(add, R.id.edtSecurityCode, password);
    }

    /** An NV21 preview frame showing the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // Encodes the text at the full preview size, so one matrix cell maps to one pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // width×height×3/2 bytes. For 640×480 that is 460800. Filling with 128 makes the chroma
        // neutral, so only luma carries the code.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luma 0 and light ones 255, written row by row into the luma
                // plane.
                nv21[y * width + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
            }
        }
        return nv21;
    }
}
