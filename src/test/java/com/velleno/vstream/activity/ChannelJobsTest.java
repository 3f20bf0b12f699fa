/*
 * Exercises the channel manager of a recorder stored in the local device list, whose channels
 * report the address 127.0.0.1. openLocalMode adds the recorder to the database and enters local
 * mode, openDeviceEdit presses its row's edit button, and openChannelManager goes on to the
 * channel list. Later helpers read and tap that list's rows by adapter position. Channel state
 * outlives a single test, so deleteSeveralThenAllInEditMode and the add-by-scan test put all four
 * channels back in a finally block. tap sleeps past the screens' 500 ms repeated-tap guard, which
 * slows the tests but lets each click register.
 */
package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.velleno.vstream.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel manager of the 4-channel recorder: list, delete, add by hand, edit, delete several. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * The recorder's DID; restoreChannels builds the channel UIDs from it by appending "-1" to
     * "-4".
     */
    static final String NVR = "NZWYZQ-000002-FGHJK";

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        // Granted for every test so the splash goes straight on to the login form.
        Start.grantPermissions();
    }

    /** Local mode with the recorder in the device list, then its edit screen (the row's edit button). */
    public static Activity openDeviceEdit() throws Exception {
        MainActivity main = openLocalMode();
        ListView devices = (ListView) main.findViewById(R.id.lv_dev_manager);
        // Looks only at the rows currently drawn and matches on the UID text; if no row contains
        // the DID, nothing is clicked.
        for (int i = 0; i < devices.getChildCount(); i++) {
            TextView uid = devices.getChildAt(i).findViewById(R.id.tv_dev_uid);
            if (uid != null && uid.getText().toString().contains(NVR)) {
                devices.getChildAt(i).findViewById(R.id.eventLayout).performClick();
                break;
            }
        }
        return Start.next(main);
    }

    /** Local mode with the recorder in the device list, once it is online. */
    public static MainActivity openLocalMode() throws Exception {
        com.welteren.gcd10000.global.FList.getInstance().clear(); // a fresh start: the device list is not kept between runs
        // Added to the database before the app starts, so local mode lists the recorder among its
        // devices.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("NVR", NVR, "", "", "admin", "admin", 3, 4);
        Activity login = Start.next(Start.open(Start.launcher()));
        tap(login, R.id.btn_local_device);
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        return main;
    }

    /**
     * Local mode, then the recorder's edit screen, then its channel list, settled so its rows are
     * filled before they are read.
     */
    static ChannelsManager openChannelManager() throws Exception {
        Activity edit = openDeviceEdit();
        tap(edit, R.id.btnChannelManager);
        ChannelsManager manager = (ChannelsManager) Start.next(edit);
        Start.settle(manager);
        return manager;
    }

    static String text(Activity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.lv_dev_manager);
        // getChildAt counts only drawn rows, so the adapter position is shifted by the first
        // visible one: for position 3 with row 1 at the top, child 2 is read.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_dev_manager);
        // Uses the same offset as text, and passes the adapter position as both position and id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** A user's tap, some time after the last one (the screens ignore a tap within 500 ms, by the wall clock). */
    public static void tap(Activity activity, int id) throws InterruptedException {
        tap(activity.findViewById(id));
    }

    public static void tap(View view) throws InterruptedException {
        // 510 ms is just over the 500 ms guard, counted from the previous tap.
        Thread.sleep(510);
        view.performClick();
    }

    /**
     * Presses the positive button of the most recent alert dialog, so a dialog must have been
     * shown before this is called.
     */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Long-presses a channel's row and confirms: the recorder empties that slot. */
    static void deleteChannel(ChannelsManager manager, int ch) throws Exception {
        ListView list = (ListView) manager.findViewById(R.id.lv_dev_manager);
        // Calls the long-press listener directly with a null view; channel ch sits at list
        // position ch + 1, so channel 1 is row 2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, ch + 1, ch + 1);
        confirm();
        Start.settle(manager);
        assertEquals(manager.getString(R.string.channel_status_disabled), text(manager, ch + 1, R.id.tv_dev_status));
    }

    @Test
    public void theManagerListsTheRecordersChannelsWithTheirState() throws Exception {
        ChannelsManager manager = openChannelManager();

        // Rows 1 to 3 carry the names "1" to "3", and all of them are connected at 127.0.0.1.
        for (int position = 1; position <= 3; position++) {
            assertEquals(String.valueOf(position), text(manager, position, R.id.tv_dev_name));
            assertEquals(manager.getString(R.string.channel_status_connected), text(manager, position, R.id.tv_dev_status));
            assertEquals("127.0.0.1", text(manager, position, R.id.tv_dev_ip));
        }
    }

    @Test
    public void deleteAChannelAddItByHandAndEditIt() throws Exception {
        ChannelsManager manager = openChannelManager();
        // Empties channel 1 so that its row, position 2, leads to the add screen.
        deleteChannel(manager, 1);

        tapRow(manager, 2);
        Activity add = Start.next(manager);
        ListView ways = (ListView) add.findViewById(R.id.lv_cha_manager);
        // Entry 1 of the add screen's list adds by hand; the form it opens is set for a P6S
        // channel.
        ways.performItemClick(null, 1, 1);
        Activity form = Start.next(add);
        assertEquals("P6S", ((TextView) form.findViewById(R.id.edts)).getText().toString());
        ((EditText) form.findViewById(R.id.edtIp)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.edtPort)).setText("6060");
        ((EditText) form.findViewById(R.id.edtUserName)).setText("viewer");
        // Saving closes both the form and the add screen, and the manager then shows the channel
        // connected at the entered address.
        tap(form, R.id.iv_right_back);
        Start.settle(form);
        assertTrue(form.isFinishing());
        assertTrue(add.isFinishing());
        Start.settle(manager);
        assertEquals(manager.getString(R.string.channel_status_connected), text(manager, 2, R.id.tv_dev_status));
        assertEquals("127.0.0.1", text(manager, 2, R.id.tv_dev_ip));

        // Tapping a filled row opens the edit form with the stored account, here "viewer".
        tapRow(manager, 2);
        Activity edit = Start.next(manager);
        assertEquals("viewer", ((EditText) edit.findViewById(R.id.edtUserName)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtSecurityCode)).setText("secret");
        tap(edit, R.id.iv_right_back);
        Start.settle(edit);
        assertEquals(edit.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deleteSeveralThenAllInEditMode() throws Exception {
        ChannelsManager manager = openChannelManager();
        try {
            // The title bar's right button puts the manager into edit mode, where the select and
            // delete buttons act.
            tap(manager, R.id.iv_right_back);
            tap(manager, R.id.btn_select_all);
            // Select all followed by inverse leaves nothing selected, so delete only shows the
            // no-selection toast.
            tap(manager, R.id.btn_inverse_all);
            tap(manager, R.id.btnDeleteAll);
            assertEquals(manager.getString(R.string.channel_no_selected), ShadowToast.getTextOfLatestToast());

            // In edit mode these taps select rows 1 and 2, and only those two become disabled
            // after deleting.
            tapRow(manager, 1);
            tapRow(manager, 2);
            tap(manager, R.id.btnDeleteAll);
            confirm();
            Start.settle(manager);
            String disabled = manager.getString(R.string.channel_status_disabled);
            assertEquals(disabled, text(manager, 1, R.id.tv_dev_status));
            assertEquals(disabled, text(manager, 2, R.id.tv_dev_status));
            assertEquals(manager.getString(R.string.channel_status_connected), text(manager, 3, R.id.tv_dev_status));

            tap(manager, R.id.btn_select_all);
            tap(manager, R.id.btnDeleteAll);
            confirm();
            Start.settle(manager);
            assertEquals(disabled, text(manager, 3, R.id.tv_dev_status));
            // Once every channel is deleted, the edit toolbar is hidden.
            assertEquals(View.GONE, manager.findViewById(R.id.ll_edit_tool_bar).getVisibility());
        } finally {
            // Runs even when an assertion fails, so later tests find all four channels again.
            restoreChannels(manager);
        }
    }

    /** Puts the recorder's four channels back as the virtual camera starts, for the other tests. */
    static void restoreChannels(Activity activity) throws Exception {
        org.json.JSONArray all = new org.json.JSONArray();
        for (int ch = 0; ch < 4; ch++) {
            all.put(new org.json.JSONObject().put("ch", String.valueOf(ch)).put("operate", "modify")
                    .put("uid", NVR + "-" + (ch + 1)).put("ipc_address", "127.0.0.1").put("port", "6060")
                    .put("proto", "P6S").put("username", "admin").put("password", ""));
        }
        // Sends the four entries in one call under "all" and then settles the screen so it shows
        // them.
        com.welteren.gcd10000.core.global.DevicesManage.getInstance().setChanelList(NVR, "all", all.toString());
        Start.settle(activity);
    }

    @Test
    public void addByScanLanSearchAndQrImageFillTheFormWithTheDid() throws Exception {
        ChannelsManager manager = openChannelManager();
        // Channel 0 is emptied, so row 1 opens the add screen used for the other three ways to
        // add.
        deleteChannel(manager, 0);
        tapRow(manager, 1);
        Activity add = Start.next(manager);
        ListView ways = (ListView) add.findViewById(R.id.lv_cha_manager);
        try {
            // Entry 2 starts a QR scan in QR_CODE_MODE; the DID in the answer's "content" extra
            // must reappear as the form's UID.
            ways.performItemClick(null, 2, 2);
            Intent scan = shadowOf(add).getNextStartedActivity();
            assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
            shadowOf(add).receiveResult(scan, 200, new Intent().putExtra("content", "SZWYZ-0000009-KLMNP"));
            assertEquals("SZWYZ-0000009-KLMNP", formUid(add));

            ways.performItemClick(null, 3, 3);
            Activity lan = Start.next(add);
            ListView found = (ListView) lan.findViewById(R.id.lan_search_listview);
            // Other runs on this machine may hold the search port for a while: search again, as a user would.
            for (int i = 0; i < 3 && Start.settle(lan) == null && found.getAdapter().getCount() == 0; i++) {
                // Each retry taps the title bar's right button to search again; there are at most
                // three retries, and they end early once settle returns non-null or a device is
                // listed.
                tap(lan, R.id.iv_right_back);
            }
            // Picks the first device found, which finishes the search screen with a result.
            found.performItemClick(null, 0, 0);
            assertTrue(lan.isFinishing());
            // Hands the search screen's result code and intent to the add screen's result
            // handling, as the platform would on return.
            shadowOf(add).receiveResult(lan.getIntent(), shadowOf(lan).getResultCode(), shadowOf(lan).getResultIntent());
            String did = formUid(add);
            // The found DID must appear in P2PNewDev.DEFAULT_DEVICES followed by a colon.
            assertTrue(did, P2PNewDev.DEFAULT_DEVICES.contains(did + ":"));
            // Frees the search port before the gallery step and the tests that follow.
            endLanSearch();

            ways.performItemClick(null, 4, 4);
            Intent pick = shadowOf(add).getNextStartedActivity();
            // Entry 4 starts a chooser that wraps an ACTION_PICK intent.
            assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            Robolectric.setupContentProvider(Gallery.class, "media");
            // The DID in this image has 18 characters and is refused with the DID error; the next
            // image's 19-character DID is accepted.
            Gallery.image = qrImage("SZWYZ-000009-QRSTU");
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.parse("content://media/external/images/media/6")));
            assertEquals(add.getString(R.string.did_error), ShadowToast.getTextOfLatestToast());
            Gallery.image = qrImage("SZWYZ-0000009-QRSTU");
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
            assertEquals("SZWYZ-0000009-QRSTU", formUid(add));
        } finally {
            restoreChannels(manager);
        }
    }

    @Test
    public void pickAChannelOfTheRecorderForASetting() throws Exception {
        Activity edit = openDeviceEdit();
        tap(edit, R.id.dev_set_osd_layout);
        Activity config = Start.next(edit);
        Start.settle(config);
        EditText name = (EditText) config.findViewById(R.id.frag_dev_osd_name);
        // The OSD screen opens on the first channel, named "Camera 1".
        assertEquals("Camera 1", name.getText().toString());

        tap(config, R.id.iv_right_back);
        Activity picker = Start.next(config);
        ListView rows = (ListView) picker.findViewById(R.id.hvr_lv);
        // The picker lists one row per channel, four for this recorder.
        assertEquals(4, rows.getAdapter().getCount());
        // Row 2 is the third channel, so once its result is handed back the name field must read
        // "Camera 3".
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertTrue(picker.isFinishing());
        shadowOf(config).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Start.settle(config);
        assertEquals("Camera 3", name.getText().toString());
    }

    /** Stops the search (as leaving its screen does) and waits until it lets go of its port, for the tests that follow. */
    static void endLanSearch() throws Exception {
        com.welteren.gcd10000.core.shake.ShakeManager.getInstance().stopShaking();
        // Tries to bind UDP port 5556 up to 80 times, 100 ms apart, so it waits about 8 seconds at
        // most; the first bind that works returns at once, and the try closes the socket. If the
        // port stays taken, the loop ends without error.
        for (int i = 0; i < 80; i++) {
            try (java.net.DatagramSocket free = new java.net.DatagramSocket(5556, java.net.InetAddress.getByName("255.255.255.255"))) {
                return;
            } catch (java.net.BindException e) {
                Thread.sleep(100);
            }
        }
    }

    /** The form the add screen opened next: its UID field, then back to the add screen. */
    static String formUid(Activity add) throws Exception {
        // Takes the activity the add screen started last, which must be the hand-entry form;
        // finishing it leaves the add screen ready for the next way to add.
        Activity form = Start.next(add);
        assertTrue(form instanceof AddChannalByHandActivity);
        String uid = ((EditText) form.findViewById(R.id.edtUID)).getText().toString();
        form.finish();
        return uid;
    }

    static java.io.File qrImage(String text) throws Exception {
        // Encodes the text as a 200 by 200 QR matrix; each set cell becomes a black pixel and the
        // rest become white.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        // Uses the same cache file on each call, so every call overwrites the image written
        // before.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** The phone's media store, as the gallery answers: the picked image's file path. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Shared by every query, so it must be set before the screen queries, or query fails on a
         * null file.
         */
        static java.io.File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection and the one row holds only the file path,
            // so the projection is expected to name one column.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{image.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Reports a PNG image for every URI.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
