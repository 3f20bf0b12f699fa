/*
 * Checks, under Robolectric, the rules the device screens rest on. The first test gives one add
 * form a series of bad DIDs and expects a different toast for each, with the form staying open.
 * The second waits for a locally saved offline device and an account's camera to show their
 * states. It then checks where the local and cloud header rows sit in the main list and that those
 * rows swallow clicks and long clicks. The third drives DatabaseManager directly and reads the
 * tables back through rows().
 */
package com.velleno.vstream.fragment;

import static com.velleno.vstream.fragment.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.DeviceAddActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the device jobs rest on: the DID checks, the list's header rows and offset, DatabaseManager's queries. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Test
    public void theAddFormChecksTheDidInOrder() throws Exception {
        saved("Hall", CAMERA, "admin", "admin");
        openMain(null);
        Activity add = Start.open(new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class));
        type(add, R.id.edtNickName, "Cam");
        type(add, R.id.edtUserName, "admin");
        // Each pair is a DID and the toast it must raise. The first four are malformed in
        // different ways and the last, in lower case, is expected to count as the device saved
        // above, so this order shows which check fires for each.
        String[][] cases = {
                {"NZWYZP-0001", add.getString(R.string.tips_dev_uid_character)},
                {"NZWYZP-000001-ABCDEF", add.getString(R.string.not_support_tutk)},
                {"SZWYZ-000001-ABCDE", add.getString(R.string.tips_dev_uid_character)},
                {"XZWYZP-000004-ABCDE", add.getString(R.string.did_error)},
                {"nzwyzp-000003-lmnop", add.getString(R.string.tips_add_camera_duplicated)},
        };
        for (String[] c : cases) {
            type(add, R.id.edtUID, c[0]);
            tap(add.findViewById(R.id.iv_right_back));
            // The DID is the failure message, so a broken case names itself.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // A rejected DID must leave the add screen open for the next case.
            assertFalse(add.isFinishing());
        }
    }

    @Test
    public void headerRowsTakeNoClicksAndRowsMapPastTheRefreshHeader() throws Exception {
        saved("Hall", OFFLINE, "admin", "x");
        MainActivity main = openMain(account(CAMERA + ":admin:admin"));
        // Both rows must show their final state before any position is read.
        until(() -> main.getString(R.string.connstus_connected).equals(status(main, CAMERA))
                && main.getString(R.string.connstus_disconnect).equals(status(main, OFFLINE)));
        ListView list = list(main);
        View localHeader = row(main, main.getString(R.string.local_device_list));
        View cloudHeader = row(main, main.getString(R.string.clouds_device_list));
        assertEquals(main.getString(R.string.connstus_connected), status(main, CAMERA));
        // One row sits above the local header at 0 and the single local device sits at 2, between
        // the headers, so the cloud header lands at 3.
        assertEquals(1, list.getPositionForView(localHeader));
        assertEquals(3, list.getPositionForView(cloudHeader));

        // Cleared so that any toast raised from here on can only come from a header tap.
        ShadowToast.reset();
        for (String title : new String[]{main.getString(R.string.local_device_list), main.getString(R.string.clouds_device_list)}) {
            tap(row(main, title));
            View header = row(main, title); // the list may have been laid out anew meanwhile
            int position = list.getPositionForView(header);
            list.performItemClick(header, position, position);
            assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, header, position, position));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        View offline = row(main, OFFLINE);
        // Waits just past half a second after the header taps, the double-tap window the settings
        // tests name, so this click is taken as a single tap.
        Thread.sleep(510);
        list.performItemClick(offline, list.getPositionForView(offline), 0);
        // The row's own device answers with its state (the status timer may be probing it again).
        assertTrue(ShadowToast.getTextOfLatestToast(), java.util.Arrays.asList(main.getString(R.string.connstus_disconnect),
                main.getString(R.string.connstus_connecting)).contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void databaseManagerKeepsRowsByIdAndRemovesByDid() {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        long first = db.addDevice("Hall", CAMERA, "", "", "admin", "admin", 3, 0);
        long second = db.addDevice("Gate", OFFLINE, "", "", "admin", "x", 3, 0);
        // The returned ids are row ids, and the test requires the second to follow the first
        // directly.
        assertEquals(first + 1, second);

        // Rewrites the second row, found by its id: nickname, account, password and the last
        // number, which rows() reads as camera_channel, become Porch, user, pw and 2.
        db.updateDeviceInfoByDBID(second, OFFLINE, "Porch", "", "", "user", "pw", 3, 2);
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues snapshot = new ContentValues();
        snapshot.put("dev_uid", OFFLINE);
        snapshot.put("file_path", "/tmp/none.jpg");
        // A snapshot row is inserted straight into TABLE_SNAPSHOT so that removeSnapshotByUID has
        // something to delete.
        sql.insert(DatabaseManager.TABLE_SNAPSHOT, null, snapshot);
        sql.close();
        // Newest first, so the updated second row comes before Hall.
        assertEquals("Porch user pw 2|Hall admin admin 0", rows(db, "device"));
        assertEquals(OFFLINE, rows(db, "snapshot"));

        db.removeSnapshotByUID(OFFLINE);
        // Only the row with this DID goes; Hall stays.
        db.removeDeviceByUID(OFFLINE);
        assertEquals("Hall admin admin 0", rows(db, "device"));
        assertEquals("", rows(db, "snapshot"));
    }

    /** The table's rows as the device list reads them (newest first), joined with '|'. */
    private static String rows(DatabaseManager db, String table) {
        SQLiteDatabase sql = db.getReadableDatabase();
        StringBuilder out = new StringBuilder();
        // For the device table the LIMIT rides in the order-by argument, so the query ends in
        // ORDER BY _id desc LIMIT 9999; other tables return dev_uid alone, with no ordering.
        Cursor c = table.equals("device")
                ? sql.query("device", new String[]{"dev_nickname", "view_acc", "view_pwd", "camera_channel"},
                        null, null, null, null, "_id desc LIMIT 9999")
                : sql.query(table, new String[]{"dev_uid"}, null, null, null, null, null);
        while (c.moveToNext()) {
            out.append(out.length() > 0 ? "|" : "");
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Columns are joined by spaces and rows by '|', so after the update the device
                // table reads Porch user pw 2|Hall admin admin 0.
                out.append(i > 0 ? " " : "").append(c.getString(i));
            }
        }
        // Cursor and database are both closed, so each call opens its own.
        c.close();
        sql.close();
        return out.toString();
    }
}
