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
import com.velleno.vstream.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel manager of the 4-channel recorder: list, delete, add by hand, edit, delete several. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    static final String NVR = "SZWYZ-000002-FGHJK";

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
    }

    /** Local mode with the recorder in the device list, then its edit screen (the row's edit button). */
    public static Activity openDeviceEdit() throws Exception {
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("NVR", NVR, "", "", "admin", "admin", 3, 4);
        Activity login = Start.next(Start.open(Start.launcher()));
        login.findViewById(R.id.btn_local_device).performClick();
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        ListView devices = (ListView) main.findViewById(R.id.lv_dev_manager);
        for (int i = devices.getChildCount() - 1; i >= 0; i--) {
            View edit = devices.getChildAt(i).findViewById(R.id.eventLayout);
            if (edit != null) {
                edit.performClick();
                break;
            }
        }
        return Start.next(main);
    }

    static ChannelsManager openChannelManager() throws Exception {
        Activity edit = openDeviceEdit();
        edit.findViewById(R.id.btnChannelManager).performClick();
        ChannelsManager manager = (ChannelsManager) Start.next(edit);
        Start.settle(manager);
        return manager;
    }

    static String text(Activity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.lv_dev_manager);
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_dev_manager);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Long-presses a channel's row and confirms: the recorder empties that slot. */
    static void deleteChannel(ChannelsManager manager, int ch) throws Exception {
        ListView list = (ListView) manager.findViewById(R.id.lv_dev_manager);
        list.getOnItemLongClickListener().onItemLongClick(list, null, ch + 1, ch + 1);
        confirm();
        Start.settle(manager);
        assertEquals(manager.getString(R.string.channel_status_disabled), text(manager, ch + 1, R.id.tv_dev_status));
    }

    @Test
    public void theManagerListsTheRecordersChannelsWithTheirState() throws Exception {
        ChannelsManager manager = openChannelManager();

        for (int position = 1; position <= 3; position++) {
            assertEquals(String.valueOf(position), text(manager, position, R.id.tv_dev_name));
            assertEquals(manager.getString(R.string.channel_status_connected), text(manager, position, R.id.tv_dev_status));
            assertEquals("127.0.0.1", text(manager, position, R.id.tv_dev_ip));
        }
    }

    @Test
    public void deleteAChannelAddItByHandAndEditIt() throws Exception {
        ChannelsManager manager = openChannelManager();
        deleteChannel(manager, 1);

        tapRow(manager, 2);
        Activity add = Start.next(manager);
        ListView ways = (ListView) add.findViewById(R.id.lv_cha_manager);
        ways.performItemClick(null, 1, 1);
        Activity form = Start.next(add);
        assertEquals("P6S", ((TextView) form.findViewById(R.id.edts)).getText().toString());
        ((EditText) form.findViewById(R.id.edtIp)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.edtPort)).setText("6060");
        ((EditText) form.findViewById(R.id.edtUserName)).setText("admin");
        form.findViewById(R.id.iv_right_back).performClick();
        Start.settle(form);
        assertTrue(form.isFinishing());
        assertTrue(add.isFinishing());
        Start.settle(manager);
        assertEquals(manager.getString(R.string.channel_status_connected), text(manager, 2, R.id.tv_dev_status));
        assertEquals("127.0.0.1", text(manager, 2, R.id.tv_dev_ip));

        tapRow(manager, 2);
        Activity edit = Start.next(manager);
        assertEquals("admin", ((EditText) edit.findViewById(R.id.edtUserName)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtSecurityCode)).setText("secret");
        edit.findViewById(R.id.iv_right_back).performClick();
        Start.settle(edit);
        assertEquals(edit.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }
}
