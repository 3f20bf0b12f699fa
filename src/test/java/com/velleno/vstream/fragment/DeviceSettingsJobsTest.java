/*
 * Runs each settings page of a device end to end against the virtual camera. editScreen saves a
 * device in the database, goes through login in local mode and opens the device's edit screen.
 * open() then takes the intent that a settings row started, closes the previous page kept in the
 * static field last, and builds the new page. Most checks follow one pattern: see() waits for a
 * value the camera reports, a widget is changed, save() or tap() waits for the answering toast,
 * and reopening the page shows what the camera kept. until() drives the main looper forward, so
 * every wait also advances app time.
 */
package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HVRChannelsActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.util.Update_Service;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The per-device settings pages, run from the device page through the edit screen against the virtual camera. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {

    /**
     * The DID most tests use; the others name an LTE camera and a recorder directly.
     */
    static final String CAM = "DZWYZN-000001-ABCDE";

    @Before
    public void setUp() throws Exception {
        // Spinners tell their listener after layout, as on a phone, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Start.pointAtThisMachine();
        Start.grantPermissions();
        FList.getInstance().clear(); // a fresh process has no device list yet
        // last is static, so a page left over from an earlier test must not be closed by this
        // test's first open().
        last = null;
    }

    @After
    public void tearDown() {
        // Both properties are set within a test, so they are cleared to keep them from reaching
        // the next one.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        System.clearProperty("url.upgrade.info");
    }

    @Test
    public void eachPageShowsTheCameraValuesAndSaveWritesThem() throws Exception {
        Activity edit = editScreen(CAM);
        // Restores defaults first, so the values each page is expected to show below do not depend
        // on what an earlier run saved.
        tap(open(edit, R.id.dev_set_info_layout), R.id.frag_dev_info_resume_default, true, R.string.dev_resume_default_succ);

        ActivityController<DeviceConfigActivity> page = open(edit, R.id.dev_set_osd_layout);
        see(page, R.id.frag_dev_osd_name, "Camera 1");
        ((EditText) page.get().findViewById(R.id.frag_dev_osd_name)).setText("Gate");
        save(page, R.id.frag_dev_osd_apply);
        // Reopening reads the name back from the camera, so this checks what was stored, not what
        // the field held.
        see(open(edit, R.id.dev_set_osd_layout), R.id.frag_dev_osd_name, "Gate");

        page = open(edit, R.id.dev_set_audio_layout);
        see(page, R.id.dev_audio_tv_input, "50");
        ((SeekBar) page.get().findViewById(R.id.dev_audio_sb_input)).setProgress(70);
        save(page, R.id.frag_audio_save);
        see(open(edit, R.id.dev_set_audio_layout), R.id.dev_audio_tv_input, "70");

        page = open(edit, R.id.dev_set_ircut_layout);
        see(page, R.id.ircut_normal_sharp_tv, "50");
        ((SeekBar) page.get().findViewById(R.id.ircut_normal_sharp_sb)).setProgress(80);
        select(page, R.id.ircut_reverse, 0); // written as "reverse", and read back so
        // This page saves from its top-right button, which raises the same success toast.
        save(page, R.id.iv_right_back);
        page = open(edit, R.id.dev_set_ircut_layout);
        see(page, R.id.ircut_normal_sharp_tv, "80");
        see(page, R.id.ircut_reverse, "On");

        page = open(edit, R.id.dev_set_network_layout);
        see(page, R.id.frag_dev_net_mask_et, "255.0.0.0");
        ((EditText) page.get().findViewById(R.id.frag_dev_net_mask_et)).setText("255.255.0.0");
        save(page, R.id.iv_right_back);
        see(open(edit, R.id.dev_set_network_layout), R.id.frag_dev_net_mask_et, "255.255.0.0");

        page = open(edit, R.id.dev_set_stream_layout);
        see(page, R.id.frag_dev_stream_frame, "10");
        // Item 4 of the frame-rate list reads 5, as the reopened page shows.
        select(page, R.id.frag_dev_stream_frame, 4);
        save(page, R.id.frag_dev_stream_apply);
        see(open(edit, R.id.dev_set_stream_layout), R.id.frag_dev_stream_frame, "5");

        page = open(edit, R.id.dev_set_move_layout);
        see(page, R.id.alarm_move_sp, "Off");
        // Item 0 of these on/off spinners is On, the value each reopened page then shows.
        select(page, R.id.alarm_move_sp, 0);
        save(page, R.id.dev_alarm_save);
        see(open(edit, R.id.dev_set_move_layout), R.id.alarm_move_sp, "On");

        page = open(edit, R.id.dev_set_email_layout);
        see(page, R.id.frag_dev_email_set_sp, "Off");
        select(page, R.id.frag_dev_email_set_sp, 0);
        ((EditText) page.get().findViewById(R.id.frag_dev_mail_address1)).setText("me@example.com");
        save(page, R.id.frag_dev_email_apply);
        page = open(edit, R.id.dev_set_email_layout);
        see(page, R.id.frag_dev_mail_address1, "me@example.com");
        // The test button needs no confirmation and waits for the mail-sent toast.
        tap(page, R.id.frag_dev_email_test, false, R.string.dev_email_sendersuc);

        page = open(edit, R.id.dev_set_ftp_layout);
        see(page, R.id.frag_dev_ftp_set_sp, "Off");
        select(page, R.id.frag_dev_ftp_set_sp, 0);
        ((EditText) page.get().findViewById(R.id.frag_dev_ftp_server_et)).setText("127.0.0.1");
        save(page, R.id.frag_dev_ftp_apply);
        page = open(edit, R.id.dev_set_ftp_layout);
        see(page, R.id.frag_dev_ftp_server_et, "127.0.0.1");
        tap(page, R.id.frag_dev_ftp_test, false, R.string.dev_ftp_senderFTPsuc);

        page = open(edit, R.id.dev_set_record_layout);
        // The two colours a schedule cell can take, held as timer and alarm.
        int timer = edit.getColor(com.hh.timeselector.R.color.colorPrimary);
        int alarm = edit.getColor(com.hh.timeselector.R.color.colorAccent);
        until(() -> cell(last, 9) == timer); // Sunday 01:00 as the camera has it; Monday is checked below
        // Switched before the whole-day pick, so the Sunday pick below is made in alarm mode.
        page.get().findViewById(R.id.frag_record_alarm).performClick();
        GridView week = (GridView) page.get().findViewById(R.id.frag_record_gv_week);
        week.performItemClick(week.getChildAt(1), 1, 1); // all of Sunday
        save(page, R.id.dev_record_save);
        page = open(edit, R.id.dev_set_record_layout);
        // last is the page just opened, so the wait polls the same views that page holds.
        until(() -> cell(last, 9) == alarm);
        // Cell 9 is hour 1, column 1 (1 * 8 + 1), now alarm; cell 10 is the next column at that
        // hour.
        assertEquals(alarm, cell(page, 9));
        assertEquals(timer, cell(page, 10)); // Monday as it was

        page = open(edit, R.id.dev_set_mosaic_layout);
        see(page, R.id.frag_dev_mosaic_set_sp, "Off");
        select(page, R.id.frag_dev_mosaic_set_sp, 0);
        save(page, R.id.mosaic_save);
        see(open(edit, R.id.dev_set_mosaic_layout), R.id.frag_dev_mosaic_set_sp, "On");

        page = open(edit, R.id.dev_set_snap_layout);
        see(page, R.id.frag_snap_sd_et, "60");
        ((EditText) page.get().findViewById(R.id.frag_snap_sd_et)).setText("120");
        save(page, R.id.frag_snap_save);
        see(open(edit, R.id.dev_set_snap_layout), R.id.frag_snap_sd_et, "120");

        page = open(edit, R.id.dev_set_image_layout);
        see(page, R.id.live_bright_tv, "50");
        SeekBar bright = (SeekBar) page.get().findViewById(R.id.live_sb_bright);
        ShadowToast.reset();
        bright.setProgress(30); // a drag to 30 and a release
        // setProgress alone is no release, so the listener's stop-tracking call is made by hand;
        // the save follows that call, and its toast is awaited below.
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        String ok = edit.getString(R.string.modify_success);
        until(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ok, ShadowToast.getTextOfLatestToast());
        see(open(edit, R.id.dev_set_image_layout), R.id.live_bright_tv, "30");
    }

    @Test
    public void timeMirrorPasswordRebootAndFormatActOnTheCamera() throws Exception {
        Activity edit = editScreen(CAM);
        tap(open(edit, R.id.dev_set_info_layout), R.id.frag_dev_info_resume_default, true, R.string.dev_resume_default_succ);

        ActivityController<DeviceConfigActivity> page = open(edit, R.id.dev_set_time_layout);
        save(page, R.id.frag_dev_timing_apply); // "Sync now" sends the phone's time and zone
        page = open(edit, R.id.dev_set_time_layout);
        // The camera is expected to take the phone's time, so the time it reports must begin with
        // the current year.
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        until(() -> shown(last.get(), R.id.dev_time_systemtime_time).startsWith(year + "-"));
        assertTrue(shown(page.get(), R.id.dev_time_systemtime_time).startsWith(year + "-"));
        // Opens the DST section before its spinner is read.
        page.get().findViewById(R.id.frag_dev_time_dst).performClick();
        see(page, R.id.dev_time_dst_enable, "Off");
        select(page, R.id.dev_time_dst_enable, 0);
        save(page, R.id.frag_dev_timing_apply);
        page = open(edit, R.id.dev_set_time_layout);
        page.get().findViewById(R.id.frag_dev_time_dst).performClick();
        see(page, R.id.dev_time_dst_enable, "On");

        page = open(edit, R.id.dev_set_mirror_layout);
        until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the mode has been read
        // Cleared after loading, so only the toast from the switch below can end the wait.
        ShadowToast.reset();
        ((CompoundButton) page.get().findViewById(R.id.frag_dev_mirror_up_down)).setChecked(true);
        String set = edit.getString(R.string.mirror_toast_success);
        until(() -> set.equals(ShadowToast.getTextOfLatestToast())); // the camera has taken the mode
        page = open(edit, R.id.dev_set_mirror_layout);
        until(() -> ((CompoundButton) last.get().findViewById(R.id.frag_dev_mirror_up_down)).isChecked());
        assertTrue(((CompoundButton) page.get().findViewById(R.id.frag_dev_mirror_up_down)).isChecked());

        // Reboot asks for confirmation, so tap() presses OK before waiting.
        tap(open(edit, R.id.dev_set_info_layout), R.id.frag_dev_info_remote_reboot, true, R.string.dev_reboot_success);

        page = open(edit, R.id.dev_set_sdcard_layout);
        see(page, R.id.frag_sdcard_total, "29.7 G");
        page.get().findViewById(R.id.frag_sdcard_format).performClick();
        // OK in the confirmation dialog starts the format.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String formatted = edit.getString(R.string.tips_format_sdcard_success);
        // The result shows in a dialog of its own rather than a toast, so the wait is for that
        // dialog's text view.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_format_result_tv) != null);
        assertEquals(formatted, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_format_result_tv)).getText().toString());

        page = open(edit, R.id.dev_set_security_layout);
        password(page, "admin", "admin2");
        // The in-memory device entry must hold the new password as well.
        assertEquals("admin2", FList.getInstance().getDeviceInfoById(CAM).getPassWord());
        password(open(edit, R.id.dev_set_security_layout), "admin2", "admin"); // as the camera was
    }

    /**
     * Fills in the old password and the new one twice, so both new fields match, then saves and
     * waits for the success toast.
     */
    static void password(ActivityController<DeviceConfigActivity> page, String old, String now) throws Exception {
        ((EditText) page.get().findViewById(R.id.frag_dev_security_passwd_old)).setText(old);
        ((EditText) page.get().findViewById(R.id.frag_dev_security_passwd_new)).setText(now);
        ((EditText) page.get().findViewById(R.id.frag_dev_security_passwd_new2)).setText(now);
        save(page, R.id.frag_dev_security_apply);
    }

    @Test
    public void anOverlayNameWithMarkupIsSavedAsTyped() throws Exception {
        Activity edit = editScreen(CAM);
        ActivityController<DeviceConfigActivity> page = open(edit, R.id.dev_set_osd_layout);
        see(page, R.id.frag_dev_osd_namex, "0");
        ((EditText) page.get().findViewById(R.id.frag_dev_osd_name)).setText("A<B"); // escaped, so the camera takes it
        save(page, R.id.frag_dev_osd_apply);
        // Read back exactly as typed after the round trip through the camera.
        see(open(edit, R.id.dev_set_osd_layout), R.id.frag_dev_osd_name, "A<B");
    }

    @Test
    public void anLteCameraShowsItsMobileNetworkAndSavesTheApn() throws Exception {
        Activity edit = editScreen("NZWYZP-000003-LMNOP");
        View row = edit.findViewById(R.id.dev_set_mobile_net_layout);
        until(() -> row.getVisibility() == View.VISIBLE); // the camera's model names LTE
        assertEquals(View.VISIBLE, row.getVisibility());
        ActivityController<DeviceConfigActivity> page = open(edit, R.id.dev_set_mobile_net_layout);
        see(page, R.id.frag_dev_mobile_imei, "350000000000001");
        see(page, R.id.frag_dev_mobile_signal, "0%"); // the card's settings, asked next, have come too
        select(page, R.id.dev_set_mobile_apn, 1); // manual
        ((EditText) page.get().findViewById(R.id.dev_set_mobile_apn_name)).setText("internet");
        // This page also saves from its top-right button.
        save(page, R.id.iv_right_back);
        page = open(edit, R.id.dev_set_mobile_net_layout);
        see(page, R.id.dev_set_mobile_apn_name, "internet"); // filled only for a manual APN
    }

    @Test
    public void ptzSpeedIsKeptAndShown() throws Exception {
        Activity login = Start.next(Start.open(Start.launcher()));
        Thread.sleep(600); // a tap within 500 ms of the last one counts as a double tap
        login.findViewById(R.id.btn_local_device).performClick();
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        // After toggleStatus, item 6 of the left menu list is clicked, and the wait is for the PTZ
        // settings row to appear.
        main.toggleStatus();
        Thread.sleep(600);
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(6), 6, 6);
        until(() -> main.findViewById(R.id.rl_system_setting_ptz) != null);
        Thread.sleep(600);
        main.findViewById(R.id.rl_system_setting_ptz).performClick();
        // The speed page is built by hand from the intent main started.
        Intent asked = shadowOf(main).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(DeviceConfigActivity.class, asked).setup().get();
        page.findViewById(R.id.dev_set_ptz_speed_8).performClick();
        // Picking a speed finishes the page at once.
        assertTrue(page.isFinishing());
        // The result does not travel between hand-built activities, so it is delivered to main
        // directly.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("8", shown(main, R.id.dev_set_ptz_speed_tv));
    }

    @Test
    public void cloudUpgradeDownloadsTheCamerasFirmwareAndInstallsIt() throws Exception {
        // Points the upgrade lookup at the test cloud for this test only; tearDown clears it.
        System.setProperty("url.upgrade.info", Start.cloud.getUpgradeInfoUrl());
        Activity edit = editScreen(CAM);
        Thread.sleep(600);
        edit.findViewById(R.id.dev_update_layout).performClick();
        Activity update = Start.next(edit);
        // The edit screen hands over the list it asked for and clears it after startActivity; a phone has copied the
        // extras by then, Robolectric has not, so the list is asked again here with "all versions".
        update.findViewById(R.id.dev_update_more).performClick();
        until(() -> ((ListView) update.findViewById(R.id.acti_update_lv)).getChildCount() > 0);
        // The first listed version's name.
        assertEquals("V1.0.1 20240601", shown(update, R.id.item_update_name));

        update.findViewById(R.id.item_update_start).performClick();
        // Progress reads as the downloading text followed by the percentage, here at half.
        String half = update.getString(R.string.dev_cloud_downing) + " 50.0%";
        until(() -> steps().contains(half));
        assertTrue(steps(), steps().contains(half));
        // After the download the dialog lists the finished download step and then the upgrade
        // step.
        String installing = update.getString(R.string.dev_cloud_download) + "|" + update.getString(R.string.dev_cloud_upgrade_set);
        until(() -> steps().contains(installing));
        assertTrue(steps(), steps().contains(installing));

        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_lv);
        int taken = update.getColor(com.hh.timeselector.R.color.colorPrimary);
        // The wait ends once the second step's title has taken the primary colour, after which the
        // dialog is sent to the background.
        until(() -> ((TextView) list.getChildAt(1).findViewById(R.id.item_update_step_title)).getCurrentTextColor() == taken);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_background).performClick();
        // Sending the dialog to the background starts a service, which must resolve to
        // Update_Service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Update_Service.class.getName(), update.getPackageManager().resolveService(service, 0).serviceInfo.name);
        // Robolectric only records started services, so the service is created and given its start
        // command here.
        Robolectric.buildService(Update_Service.class, service).create().startCommand(0, 1);
        String done = update.getString(R.string.dev_cloud_upgrad_suc);
        until(() -> ShadowToast.showedToast(done)); // the service asks for the result after 15 s
        assertTrue(ShadowToast.showedToast(done));
    }

    @Test
    public void aRecorderReachesItsPagesThroughTheChannelList() throws Exception {
        Activity edit = editScreen("NZWYZQ-000002-FGHJK");
        ExpandableListView groups = (ExpandableListView) edit.findViewById(R.id.ex_hvr_config);
        groups.expandGroup(3); // alarm: exceptions
        // Lays out the rows the expansion added.
        idle();
        // Waits past the double-tap window before the click.
        Thread.sleep(600);
        // Flat position 4 is the first child of group 3 while groups 0 to 2 stay collapsed.
        groups.performItemClick(groups.getChildAt(4), 4, 0);
        // The row was clicked on the list itself, so open() only takes the page it started.
        ActivityController<DeviceConfigActivity> page = open(edit, 0);
        until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the exception triggers have been read
        Thread.sleep(600);
        page.get().findViewById(R.id.dev_exce_voice_layout).performClick(); // disk error: beep
        save(page, R.id.dev_exce_save);
        select(page, R.id.dev_exce_type, 3); // HDD full, saved on its own
        save(page, R.id.dev_exce_save);
        // Reads back what the recorder stored, so the check does not rest on the page's own
        // display.
        String kept = LiveViewJobsTest.camera("NZWYZQ-000002-FGHJK", "GET /System/Exception");
        assertTrue(kept, kept.contains("<TriggerHddError><BeepAlert><Enable>true</Enable>"));

        groups.expandGroup(4); // general: disks
        idle();
        Thread.sleep(600);
        groups.performItemClick(groups.getChildAt(6), 6, 0);
        page = open(edit, 0);
        TableLayout disks = (TableLayout) page.get().findViewById(R.id.dev_disk_layout);
        // The disk rows come later, and the last row is the one checked.
        until(() -> disks.getChildCount() > 1);
        TableRow disk = (TableRow) disks.getChildAt(disks.getChildCount() - 1);
        assertEquals("SD", ((TextView) disk.getChildAt(1)).getText().toString());

        groups.expandGroup(0); // channels: OSD, after the channel manager once the recorder lists its channels
        idle();
        Thread.sleep(600);
        for (int i = 0; i < groups.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (edit.getString(R.string.dev_set_osd).equals(groups.getExpandableListAdapter().getChild(0, i))) {
                // The packed child position is turned into a flat one and used as a child index,
                // which holds while the list is unscrolled.
                int at = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
                groups.performItemClick(groups.getChildAt(at), at, 0);
            }
        }
        page = open(edit, 0);
        see(page, R.id.frag_dev_osd_name, "Camera 1");
        pick(page, 2);
        see(page, R.id.frag_dev_osd_name, "Camera 2");
        ((EditText) page.get().findViewById(R.id.frag_dev_osd_name)).setText("Yard");
        save(page, R.id.frag_dev_osd_apply);
        // Going to channel 1 and back shows that the new name was stored for channel 2 only.
        pick(page, 1);
        see(page, R.id.frag_dev_osd_name, "Camera 1");
        pick(page, 2);
        see(page, R.id.frag_dev_osd_name, "Yard");
        ((EditText) page.get().findViewById(R.id.frag_dev_osd_name)).setText("Camera 2"); // as the recorder was
        save(page, R.id.frag_dev_osd_apply);
    }

    /** Taps the page's top-right button and picks the channel in the channel picker it opens. */
    static void pick(ActivityController<DeviceConfigActivity> page, int channel) throws Exception {
        // Lets pending work finish before the channel button is tapped.
        idle();
        page.get().findViewById(R.id.iv_right_back).performClick();
        // The button starts the picker for a result.
        Intent asked = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(HVRChannelsActivity.class, asked).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.hvr_lv);
        // Channels count from 1 and rows from 0, so channel 2 is row 1.
        rows.performItemClick(rows.getChildAt(channel - 1), channel - 1, channel - 1);
        // The picker's result code and data are handed to the page by hand.
        shadowOf(page.get()).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The colour of a record schedule cell (hour * 8 + day column), 0 while not shown. */
    static int cell(ActivityController<DeviceConfigActivity> page, int position) {
        GridView grid = (GridView) page.get().findViewById(R.id.frag_record_gv);
        // Children exist only for visible cells, so the index is shifted by the first visible
        // position; a cell off screen gives null and thus 0.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return cell == null ? 0 : ((ColorDrawable) cell.findViewById(R.id.item_gv_record_iv).getBackground()).getColor();
    }

    /** The step titles the upgrade dialog shows, joined by '|'. */
    static String steps() {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_lv);
        StringBuilder text = new StringBuilder();
        // A missing list, as before the dialog shows, gives an empty string.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            text.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.item_update_step_title)).getText());
        }
        return text.toString();
    }

    /** Local mode with the camera in the list, its row's settings button tapped: the edit screen, settled. */
    static Activity editScreen(String did) throws Exception {
        // Saved before the app starts, with admin as both user and password, so local mode lists
        // it.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Cam", did, "", "", "admin", "admin", 3, 0);
        Activity login = Start.next(Start.open(Start.launcher()));
        Thread.sleep(600); // a tap within 500 ms of the last one counts as a double tap
        login.findViewById(R.id.btn_local_device).performClick();
        Activity main = Start.next(login);
        until(() -> main.findViewById(R.id.eventLayout) != null
                && FList.getInstance().getDeviceInfoById(did).getChannelSize() > 0); // the device's info has come
        main.findViewById(R.id.eventLayout).performClick();
        Activity edit = Start.next(main);
        // Pages opened from here talk to the camera, so the wait is for the status to read Online.
        until(() -> "Online".contentEquals(((TextView) edit.findViewById(R.id.tv_device_status)).getText()));
        return edit;
    }

    /** Taps a settings row (0: the row already tapped) and opens the page it starts; the last page is closed first, as the back key does. */
    static ActivityController<DeviceConfigActivity> open(Activity edit, int row) throws Exception {
        if (last != null) {
            // Run in lifecycle order, so the old page's stop and destroy handlers run before the
            // next page is built.
            last.pause().stop().destroy();
        }
        // Waits past the 500 ms double-tap window since the last tap.
        Thread.sleep(600);
        if (row != 0) {
            edit.findViewById(row).performClick();
        }
        // getNextStartedActivity takes the intent off the queue, so each started page is opened
        // once; with nothing started it returns null.
        Intent intent = shadowOf(edit).getNextStartedActivity();
        // setup carries the page through create, start and resume, so it is live on return.
        last = Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup();
        return last;
    }

    /**
     * The page open() built last: shared by all calls, closed by the next open() and reset in
     * setUp.
     */
    private static ActivityController<DeviceConfigActivity> last;

    static void save(ActivityController<DeviceConfigActivity> page, int button) throws Exception {
        // Every save waits for the same modify_success toast.
        tap(page, button, false, R.string.modify_success);
    }

    /** Taps the button (and OK in the dialog it asks, if confirm) and waits for the message the camera's answer shows. */
    static void tap(ActivityController<DeviceConfigActivity> page, int button, boolean confirm, int message) throws Exception {
        // Waits past the double-tap window before tapping.
        Thread.sleep(600);
        idle(); // the page's readings that came meanwhile are shown before the tap
        // Cleared so that a toast from earlier cannot end the wait.
        ShadowToast.reset();
        page.get().findViewById(button).performClick();
        if (confirm) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        String text = page.get().getString(message);
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // until() returns quietly at its time limit, so this assert is what fails a missing toast.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void select(ActivityController<DeviceConfigActivity> page, int spinner, int position) {
        ((Spinner) page.get().findViewById(spinner)).setSelection(position);
        // With real spinner selection on, the listener is called from the queued layout, which
        // idle runs.
        idle();
    }

    /** Waits until the view (a text view, or a spinner's shown item) shows the text. */
    static void see(ActivityController<DeviceConfigActivity> page, int id, String text) throws Exception {
        until(() -> text.equals(shown(page.get(), id)));
        assertEquals(text, shown(page.get(), id));
    }

    static String shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            // A spinner with nothing selected gives null; any other view must be a TextView, or
            // the cast fails.
            return item == null ? null : item.toString();
        }
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper, 100 ms of app time for each 10 ms of real time, until done (at most 30 s of real time). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 10 ms, so 30 s of real time allows at most 3000 passes, about 300 s of
        // app time; on timeout it returns without failing.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
