/*
 * Builds an XListView of three rows with pull-to-refresh on and load-more off, and checks its
 * position mapping and pull gesture. A click listener records the list position and a counter
 * records each onRefresh call. drag feeds a down event, ten evenly spaced moves and an up event
 * straight into onTouchEvent.
 */
package com.velleno.vstream.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The device, channel and alarm lists: the refresh header is list position 0, so callers take
 * position - 1 as the adapter index and draw adapter row p as child p + 1; a pull down refreshes.
 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView list;
    private final int[] refreshes = new int[1];
    /**
     * Stays -1 until a click arrives.
     */
    private int clicked = -1;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("cam0", "cam1", "cam2")));
        // As the screens set it up.
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(false);
        list.setAutoLoadEnable(false);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked = position;
            }
        });
        activity.setContentView(list);
        // Idling the main looper lets the layout pass run, so the child rows exist before the
        // tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnRowPGivesPositionPPlusOne() {
        // There is one header and no footer because load-more is off, so the count is 3 rows + 1 =
        // 4.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(4, list.getCount());

        // Child 2 is adapter row 1, cam1: its list position is 2, and position - 1 gives adapter
        // index 1.
        View row = list.getChildAt(2);
        assertEquals("cam1", ((TextView) row).getText().toString());
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(1, clicked - 1);
        // getItemAtPosition counts the header, so position 2 also yields cam1.
        assertEquals("cam1", list.getItemAtPosition(clicked));
    }

    @Test
    public void aLongPullRefreshesOnceAndAShortOneDoesNot() {
        // A 30-pixel pull stays short of a refresh, while a 600-pixel pull triggers one.
        drag(0, 30);
        assertEquals(0, refreshes[0]);
        drag(0, 600);
        assertEquals(1, refreshes[0]);
        drag(0, 600);
        assertEquals("no second refresh before stopRefresh", 1, refreshes[0]);
        // Only after stopRefresh can another long pull call onRefresh.
        list.stopRefresh();
        drag(0, 600);
        assertEquals(2, refreshes[0]);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are spaced 10 ms apart, and for a pull from 0 to 600 each step adds 60 pixels.
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
