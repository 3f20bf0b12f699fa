/*
 * Each test starts from the main page of AlarmJobsTest.localMain; fromSettings opens side-menu row
 * 6, the fragment tagged SET, and returns whatever activity one of its rows starts. The language
 * screen stores its choice in the "P2PViewCam" preferences under "local_language", and that code
 * later picks which bundled help page the help topics load in a web view. The update tests check
 * the settings page's new-release marker, the about screen's texts and its update dialog or toast,
 * and the Back test runs the main page's Back steps in order: close the menu, return to devices,
 * ask to quit.
 */
package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page's language, help and about screens, the app's update check, and the main menu's Back steps. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * Set afresh before each test; the up-to-date test replaces it with a relaunched main page.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
        main = AlarmJobsTest.localMain();
    }

    /**
     * Opens the menu's settings row and taps one of its rows; returns the screen it opens, settled (the
     * screens drop a tap that comes within 500 ms of the last one).
     */
    private Activity fromSettings(int row) throws Exception {
        main.toggleStatus();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        // Row 6 of the menu is the settings page; the Back test relies on it being remembered as
        // the last position.
        items.performItemClick(items.getChildAt(6), 6, 6);
        Start.settle(main);
        main.getSupportFragmentManager().findFragmentByTag("SET").getView().findViewById(row).performClick();
        Activity opened = Start.next(main);
        Start.settle(opened);
        return opened;
    }

    /**
     * The topic opens a web view screen; the URL it last loaded names the page shown.
     */
    private static String page(Activity help, int topic) throws Exception {
        Start.settle(help);
        help.findViewById(topic).performClick();
        Activity info = Start.next(help);
        return shadowOf((WebView) info.findViewById(R.id.activity_webview)).getLastLoadedUrl();
    }

    @Test
    public void aTappedLanguageIsTickedAndStoredAndPicksTheHelpPages() throws Exception {
        Activity language = fromSettings(R.id.rl_system_setting);
        ListView rows = (ListView) language.findViewById(R.id.lv_language);
        // Before any choice, row 1 is ticked.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_language_check).getVisibility());

        rows.performItemClick(rows.getChildAt(2), 2, 2); // Italian is stored as well
        Start.settle(language);
        assertEquals("IT", language.getSharedPreferences("P2PViewCam", Context.MODE_PRIVATE).getString("local_language", ""));

        // Row 0 then replaces the stored code with CN, moves the tick from row 1 to row 0 and
        // shows the language toast.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Start.settle(language);

        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_language_check).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.iv_language_check).getVisibility());
        assertEquals(language.getString(R.string.language_set_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("CN", language.getSharedPreferences("P2PViewCam", Context.MODE_PRIVATE).getString("local_language", ""));
        language.finish();

        // With CN stored, the live topic loads the _zh page from the html_en folder.
        main.getSupportFragmentManager().findFragmentByTag("SET").getView().findViewById(R.id.rl_help_change).performClick();
        assertEquals("file:///android_asset/html_en/02-live_zh.html", page(Start.next(main), R.id.live));
    }

    @Test
    public void helpTopicsOpenTheirBundledPagesAndTheAnnounceRowItsLink() throws Exception {
        Activity help = fromSettings(R.id.rl_help_change);

        // The announce row starts an external view intent for its web page instead of loading an
        // asset.
        help.findViewById(R.id.announce).performClick();
        Intent link = shadowOf(help.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://legal.company.example/imprint.html", link.getDataString());

        assertEquals("file:///android_asset/html_en/06-video.html", page(help, R.id.video));
        // The asset must exist; read() gives -1 on an empty file, so a first byte above zero shows
        // it has content.
        assertTrue(help.getAssets().open("html_en/06-video.html").read() > 0);
    }

    @Test
    public void aNewerReleaseIsMarkedAndAboutOffersItsFeaturesAndDownload() throws Exception {
        Activity about = fromSettings(R.id.rl_about);
        View settings = main.getSupportFragmentManager().findFragmentByTag("SET").getView();
        // The settings page shows the new-release marker, and the about screen's tv_vesion field
        // reads 2.0.6.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_new).getVisibility());
        assertEquals("2.0.6", ((TextView) about.findViewById(R.id.tv_vesion)).getText().toString());

        about.findViewById(R.id.rl_version_update).performClick();
        // The update dialog may appear only later, so the test waits until the latest dialog is a
        // CustomDialog before reading it.
        DeviceSteps.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Faster live view\nAlarm fixes\n", ((TextView) update.findViewById(R.id.tv_version_feature)).getText().toString());
        // The positive button starts a view intent for the release's download.
        update.findViewById(R.id.positiveButton).performClick();
        assertEquals("https://downloads.example/vstream-2.0.6.apk",
                shadowOf(about.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsVersionAndSupportAndTheUpdateRowSaysUpToDate() throws Exception {
        // Raising the installed version code to 20006 and relaunching makes the known release no
        // longer newer, so the update row answers with the new_version toast instead of a dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 20006;
        main = (MainActivity) Start.open(new Intent(main, MainActivity.class));
        Start.settle(main);
        Activity about = fromSettings(R.id.rl_about);

        assertEquals("Version v2.0.5", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Contact: support@vendor.example", ((TextView) about.findViewById(R.id.tv_contact)).getText().toString());
        about.findViewById(R.id.rl_version_update).performClick();
        assertEquals(about.getString(R.string.new_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheMenuThenReturnsToDevicesThenAsksToQuit() throws Exception {
        // With the menu open, Back closes it and reports the key as handled.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.toggleStatus();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.getmSlidingMenu().isMenuShowing());

        fromSettings(R.id.rl_about).finish();
        // The settings row is remembered as position 6, so Back returns to the DEVICE fragment
        // rather than asking to quit.
        assertEquals(6, main.mLastPosition);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Start.settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DEVICE").isVisible());

        // On the devices page Back shows the confirm-exit dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals(main.getString(R.string.confirm_exit), shadowOf(quit).getMessage().toString());
    }
}
