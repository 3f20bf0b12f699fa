/*
 * Edits and deletes devices from the main page's list, locally against the device table and signed
 * in against the cloud camera list, and checks the QR screen reached from the edit form. Tests
 * seed rows with saved, open the main page with openMain and wait on a row's status before acting.
 * openEdit taps a row's event area and follows the activity it starts. title reads a row's
 * heading. longPress calls the list's long-click listener and confirms the delete dialog, waiting
 * until it closes.
 */
package com.velleno.vstream.fragment;

import static com.velleno.vstream.fragment.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.QRActivity;
import com.velleno.vstream.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Editing a device (name, user, password), deleting it, locally and in the cloud, and showing its DID as a QR code. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditTest {

    @Test
    public void editLocallyUpdatesTheRowAndTheDatabase() throws Exception {
        // An offline row is saved first, so the edited camera is not the only row. saved returns
        // the row id that is checked at the end.
        saved("Old", OFFLINE, "admin", "x");
        // Saved with the wrong password, so the status must first read wrong password.
        long id = saved("Hall", CAMERA, "admin", "wrong");
        MainActivity main = openMain(null);
        until(() -> main.getString(R.string.connstus_wrong_password).equals(status(main, CAMERA)));
        Activity edit = openEdit(main, CAMERA);
        type(edit, R.id.edtNickName, "Porch");
        type(edit, R.id.edtSecurityCode, "admin");
        tap(edit.findViewById(R.id.iv_right_back));
        back(edit);
        // After the right password is saved, the status must turn to connected.
        until(() -> main.getString(R.string.connstus_connected).equals(status(main, CAMERA)));

        assertEquals("Porch", title(main, CAMERA));
        assertEquals(main.getString(R.string.connstus_connected), status(main, CAMERA));
        Cursor row = new DatabaseManager(main).getReadableDatabase().rawQuery(
                "select _id, dev_nickname, view_pwd from device where dev_uid = ?", new String[]{CAMERA});
        assertTrue(row.moveToFirst());
        // The same _id shows the edit updated the existing row in place.
        assertEquals(id + " Porch admin", row.getLong(0) + " " + row.getString(1) + " " + row.getString(2));
        row.close();
    }

    @Test
    public void editInTheCloudPostsCameraUpdate() throws Exception {
        // The account string joins DID, user and password with colons, and the camera is listed
        // from the cloud.
        MainActivity main = openMain(account(CAMERA + ":admin:admin"));
        until(() -> row(main, CAMERA) != null);
        Activity edit = openEdit(main, CAMERA);
        type(edit, R.id.edtNickName, "Porch");
        tap(edit.findViewById(R.id.iv_right_back));
        until(edit::isFinishing);
        back(edit);

        // The cloud list must carry the new name in its name field.
        assertTrue(cloudCameras().contains("\"name\":\"Porch\""));
        assertEquals("Porch", title(main, CAMERA));
    }

    @Test
    public void deleteLocallyAndInTheCloud() throws Exception {
        saved("Hall", OFFLINE, "admin", "x");
        MainActivity main = openMain(account(CAMERA + ":admin:admin"));
        until(() -> row(main, CAMERA) != null);

        // The offline device exists only locally: deleting it empties the device table and removes
        // its row at once.
        longPress(main, OFFLINE);
        Cursor rows = new DatabaseManager(main).getReadableDatabase().rawQuery("select _id from device", null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertNull(row(main, OFFLINE));

        // The cloud device's row goes only after the reply, and the cloud list ends empty.
        longPress(main, CAMERA);
        until(() -> row(main, CAMERA) == null);
        assertNull(row(main, CAMERA));
        assertEquals("[]", cloudCameras());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog closed with the reply
    }

    @Test
    public void theEditScreenShowsTheDidAsAQrCode() throws Exception {
        saved("Hall", CAMERA, "admin", "admin");
        MainActivity main = openMain(null);
        Activity edit = openEdit(main, CAMERA);
        // The DID icon on the edit form starts the QR screen.
        tap(edit.findViewById(R.id.acti_edit_did_iv));
        Activity qr = follow(edit);

        assertTrue(qr instanceof QRActivity);
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.acti_qr_iv)).getDrawable()).getBitmap();
        // Reads every ARGB pixel of the shown image so ZXing can decode it. The text must be the
        // DID.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        assertEquals(CAMERA, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
    }

    private static Activity openEdit(MainActivity main, String did) throws Exception {
        tap(row(main, did).findViewById(R.id.eventLayout));
        return follow(main);
    }

    private static String title(MainActivity main, String did) {
        return ((TextView) row(main, did).findViewById(R.id.tv_dev_title)).getText().toString();
    }

    /** Long-presses the row as the list does, and confirms the dialog. */
    private static void longPress(MainActivity main, String did) throws Exception {
        ListView list = list(main);
        View row = row(main, did);
        // The listener is called directly, with the row's list position as both position and id.
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless a dialog exists and is showing.
        assertFalse(dialog == null || !dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits until the confirmed dialog has closed.
        until(() -> false == dialog.isShowing());
    }
}
