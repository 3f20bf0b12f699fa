/*
 * Opens screens from bundled library modules directly by intent, since no app screen links to
 * them, and checks what each one shows or starts after a tap. Before each test, Start's setup
 * runs. Each test then launches its activity through open, which wraps the class in an Intent for
 * the test application. The fisheye list is driven one button at a time. The start page is opened
 * twice to see its first-run and later-run layouts. The calendar is checked against the current
 * month.
 */
package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velleno.vstream.Start;
import com.welteren.core.ui.example.CalendarExample;
import com.welteren.core.ui.example.StartPageExample;
import com.welteren.opengles.activity.BMPMainActivity;
import com.welteren.opengles.activity.IntroActivity;
import com.welteren.opengles.activity.ListActivity;
import com.welteren.opengles.activity.MPMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The parts no screen of the app opens: the fisheye demo and the core-ui examples. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each opened activity starts with permissions already granted.
        Start.pointAtThisMachine();
        Start.grantPermissions();
    }

    /**
     * Builds an explicit Intent against the Robolectric application and lets Start.open launch it,
     * returning the activity that results.
     */
    private static Activity open(Class<? extends Activity> type) throws Exception {
        return Start.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void theFisheyeListOpensEachOfItsThreeScreens() throws Exception {
        Activity list = open(ListActivity.class);
        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i, so their orders must match.
        int[] buttons = {com.welteren.opengles.R.id.button1, com.welteren.opengles.R.id.button2, com.welteren.opengles.R.id.btn_bmp};
        Class<?>[] screens = {MPMainActivity.class, IntroActivity.class, BMPMainActivity.class};
        for (int i = 0; i < 3; i++) {
            list.findViewById(buttons[i]).performClick();
            // Start.next returns the activity the list just started. The list itself stays open,
            // so the loop taps the next button on the same instance.
            Activity screen = Start.next(list);
            assertEquals(screens[i], screen.getClass());
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void theStartPageShowsTheGuideOnTheFirstStartThenTheApp() throws Exception {
        Activity page = open(StartPageExample.class);
        assertEquals(View.VISIBLE, page.findViewById(com.welteren.core.ui.R.id.rl_first_install).getVisibility());
        // The Intent that settling the page yields must name SplashActivity, meaning the guide
        // hands over to the app.
        assertEquals(SplashActivity.class.getName(), Start.settle(page).getComponent().getClassName());

        // The second open sees state left by the first, so it shows the second-start layout
        // instead of the guide.
        page = open(StartPageExample.class);
        assertEquals(View.VISIBLE, page.findViewById(com.welteren.core.ui.R.id.rl_sencond_show).getVisibility());
    }

    @Test
    public void theCalendarShowsThisMonthAndATappedDay() throws Exception {
        Activity example = open(CalendarExample.class);
        Start.settle(example);
        // The month label is reached by position, as the first child of the first child of the
        // content root, so a layout change there breaks these casts.
        TextView shown = (TextView) ((ViewGroup) ((ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The third month of a year reads as year-3,
        // with no leading zero.
        String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
        assertEquals(month, shown.getText().toString());

        GridView grid = (GridView) example.findViewById(com.welteren.core.ui.R.id.gridview);
        // Every visible cell whose tvtext reads 15 is clicked, with its index passed as both
        // position and id. Afterwards the label must gain the -15 suffix.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("15".equals(((TextView) grid.getChildAt(i).findViewById(com.welteren.core.ui.R.id.tvtext)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        assertEquals(month + "-15", shown.getText().toString());
    }
}
