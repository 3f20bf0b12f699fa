/*
 * Drives the app from its launcher entry through the splash screen to the login form, and then
 * into local mode. Each test first calls Start.pointAtThisMachine and then chains Start.open and
 * Start.next to follow each activity into the one it started. After a screen change, Start.settle
 * runs before the test checks fragments. Permissions are granted inside each test rather than in
 * setUp, so the denied case can skip the grant and answer the splash's request itself.
 */
package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: splash, permissions, login form, and local mode with the left menu's pages. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
    }

    @Test
    public void splashLeadsToTheLoginForm() throws Exception {
        // Granted before the splash opens, so the splash goes on to the login form instead of
        // asking.
        Start.grantPermissions();
        Activity splash = Start.open(Start.launcher());
        assertTrue(splash instanceof SplashActivity);

        Activity login = Start.next(splash);

        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertTrue(login.findViewById(R.id.btn_local_device).isShown());
    }

    @Test
    public void aDeniedPermissionShowsThePermissionDialog() throws Exception {
        Activity splash = Start.open(Start.launcher());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The answer must reuse the request's code and hold one result per requested permission;
        // every one of them is set to denied here.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.permission_title), shadowOf(dialog).getTitle().toString());
        assertEquals(null, Start.settle(splash));
    }

    @Test
    public void localModeOpensTheDevicePageAndEveryMenuPage() throws Exception {
        Start.grantPermissions();
        Activity login = Start.next(Start.open(Start.launcher()));
        // Waits out the repeated-tap guard so that the button press is not dropped as a repeat of
        // an earlier tap.
        AccountSteps.tap();
        login.findViewById(R.id.btn_local_device).performClick();
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        assertTrue(visible(main, "DEVICE"));

        SlidingMenu menu = main.getmSlidingMenu();
        main.toggleStatus();
        assertTrue(menu.isMenuShowing());

        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        // Starts at position 1 and clicks each later menu row in turn; every click must show the
        // fragment whose tag sits at the same index of MainActivity.TAGS and must close the menu
        // again.
        for (int position = 1; position < MainActivity.TAGS.length; position++) {
            items.performItemClick(items.getChildAt(position), position, position);
            Start.settle(main);
            assertTrue(MainActivity.TAGS[position], visible(main, MainActivity.TAGS[position]));
            assertFalse(menu.isMenuShowing());
        }
    }

    /**
     * Gives false when no fragment was added under that tag, instead of failing on null, and
     * otherwise reports whether that page is visible now.
     */
    private static boolean visible(MainActivity main, String tag) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
        return page != null && page.isVisible();
    }
}
