/*
 * Builds a four, nine or sixteen cell live-view grid in a fresh activity and checks which pages
 * and cells are visible. Each view is found by a MonitorView base id plus a page or cell index.
 * Visibility is read with isShown, so a cell on a hidden page counts as hidden.
 */
package com.velleno.vstream.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.vstream.model.MonitorInfo;
import com.welteren.gcd10000.widget.MonitorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** MonitorView's page choice: which page and cells a grid of live view shows for the selected cell. */
@RunWith(RobolectricTestRunner.class)
public class MonitorViewTest {

    private Activity activity;
    private MonitorView view;

    private void build(int perPage, int cells, int selected) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        List<MonitorInfo> infos = new ArrayList<>();
        for (int i = 0; i < cells; i++) {
            // Cell 1 gets an empty DID, and the tests expect its header to be shown whenever it is
            // on screen.
            infos.add(new MonitorInfo(i == 1 ? "" : "DID", i, "", i));
        }
        view = new MonitorView(activity);
        // Any count other than 4 or 9 builds the sixteen-cell grid.
        if (perPage == 4) {
            view.createFourMonitor(layout, infos, selected, cells);
        } else if (perPage == 9) {
            view.createNineMonitor(layout, infos, selected, cells);
        } else {
            view.createHexMonitor(layout, infos, selected, cells);
        }
    }

    private boolean shown(int base, int index) {
        return activity.findViewById(base + index).isShown();
    }

    @Test
    public void aGridOpensOnThePageOfTheSelectedCell() {
        // Each case is {per page, cells, selected} with two pages: 5 / 4, 12 / 9 and 17 / 16 all
        // give page 1. The other page is 1 - page, and each page's first cell is page × perPage,
        // such as 4 in the first case.
        int[][] cases = {{4, 8, 5}, {9, 18, 12}, {16, 32, 17}};
        for (int[] c : cases) {
            int perPage = c[0], selected = c[2];
            build(perPage, c[1], selected);
            int page = selected / perPage;
            assertTrue(shown(MonitorView.MAIN_ID, page));
            assertFalse(shown(MonitorView.MAIN_ID, 1 - page));
            assertTrue(shown(MonitorView.MONITOR_RL_ID, page * perPage));
            assertFalse(shown(MonitorView.MONITOR_RL_ID, (1 - page) * perPage));
        }
    }

    @Test
    public void singleAndMoreShowOneCellThenItsPage() {
        build(4, 8, 0);
        // viewSingle shows only cell 6 of the 8, together with its progress bar.
        view.viewSingle(6, 8);
        for (int i = 0; i < 8; i++) {
            assertEquals(i == 6, shown(MonitorView.MONITOR_RL_ID, i));
        }
        assertTrue(shown(MonitorView.PROGRESSBAR_ID, 6));

        view.viewSingle(1, 8);
        assertTrue(shown(MonitorView.HEADER_ID, 1));

        // viewMore returns to the page holding cell 6, which with four per page is cells 4 to 7.
        view.viewMore(6, 8);
        for (int i = 0; i < 8; i++) {
            assertEquals(i >= 4, shown(MonitorView.MONITOR_RL_ID, i));
        }
        view.viewMore(1, 8);
        assertTrue(shown(MonitorView.HEADER_ID, 1)); // the empty cell shows its add icon again
    }
}
