/*
 * Exercises the favourites page through its UI and checks both the listed group names and the
 * saved file text. As the assertions show, each line has the form owner&group&DID$channel, holds
 * one channel, and uses local as the owner in local mode. openFavorites seeds lines before the app
 * starts, then opens left-menu entry 5. The helpers tap a group and pick a dialog entry, fill in
 * the name dialog, and answer the channel chooser by handing its result straight back to the
 * caller. choose takes 0-based channel indices, yet the file and the detail list show them one
 * higher: choosing 0 and 1 writes $1 and $2.
 */
package com.velleno.vstream.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.ChannelJobsTest;
import com.velleno.vstream.activity.ChooseFavoriteActivity;
import com.velleno.vstream.activity.FavoriteDetailActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.util.FileOperation;
import com.welteren.gcd10000.global.FList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The favourites page: groups of the recorder's channels, kept as lines of FAVO.txt. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    static final String NVR = "NZWYZQ-000002-FGHJK";
    /**
     * openFavorites sets main and page. names, tapGroup and typeName read them, so openFavorites
     * must run first in every test.
     */
    MainActivity main;
    View page;

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
    }

    /** Local mode, then the left menu's favourites page, with the given lines already in the favourite file. */
    void openFavorites(String... lines) throws Exception {
        // The file text asserted later shows each seeded line ending in a newline, in the order
        // given.
        for (String line : lines) {
            FileOperation.writeToFile(RuntimeEnvironment.getApplication(), FileOperation.FavoriteFile, line);
        }
        main = ChannelJobsTest.openLocalMode();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(5), 5, 5);
        // Idling lets the fragment transaction commit, so findFragmentByTag can find the
        // favourites fragment.
        shadowOf(Looper.getMainLooper()).idle();
        page = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[5]).getView();
    }

    /**
     * Only laid-out child views are read, so the result is the visible rows in list order.
     */
    List<String> names() {
        ListView list = (ListView) page.findViewById(R.id.frag_favorite_lv);
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_favorite_name)).getText().toString());
        }
        return names;
    }

    /** Taps a group's name and then one entry of the dialog it opens. */
    void tapGroup(String name, int entry) {
        ListView list = (ListView) page.findViewById(R.id.frag_favorite_lv);
        // An unknown name gives indexOf -1, getChildAt then returns null, and the click fails with
        // a NullPointerException.
        list.getChildAt(names().indexOf(name)).findViewById(R.id.item_favorite_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Types a name in the name dialog and taps OK; answers the dialog. */
    Dialog typeName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_favorite_et)).setText(name);
        dialog.findViewById(R.id.dialog_favorite_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so a caller can check that it is still showing after a refused
        // name.
        return dialog;
    }

    /** In the device/channel tree, ticks the recorder's given channels (0-based) and confirms; gives the result to the caller. */
    static void choose(Activity caller, Intent started, int... channels) throws Exception {
        Activity chooser = Start.open(started);
        ExpandableListView tree = (ExpandableListView) chooser.findViewById(R.id.ex_listview_channels);
        tree.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int ch : channels) {
            // With group 0 expanded, flat position 0 is the recorder's header, so channel ch sits
            // at 1+ch; for example, channel 1 is clicked at position 2.
            tree.performItemClick(null, 1 + ch, 0);
        }
        ChannelJobsTest.tap(chooser, R.id.bt_next_play);
        // Delivers the chooser's result code and intent to the caller under the intent that
        // started the chooser.
        shadowOf(caller).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String file() {
        return FileOperation.readFromFile(RuntimeEnvironment.getApplication(), FileOperation.FavoriteFile);
    }

    @Test
    public void createRenameAndDeleteAGroup() throws Exception {
        // An existing Home2 line is seeded so the new group's lines can be seen appended after it.
        openFavorites("local&Home2&" + NVR + "$3");
        ChannelJobsTest.tap(page.findViewById(R.id.iv_right_back));
        typeName("Home");
        // OK on a new name starts the channel chooser; that started intent is taken here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseFavoriteActivity.class.getName(), started.getComponent().getClassName());
        choose(main, started, 0, 1);
        assertEquals(java.util.Arrays.asList("Home2", "Home"), names());
        // Choosing indices 0 and 1 writes one line per channel, $1 and $2, after the untouched
        // Home2 line.
        assertEquals("local&Home2&" + NVR + "$3\nlocal&Home&" + NVR + "$1\nlocal&Home&" + NVR + "$2\n", file());

        tapGroup("Home", R.id.dialog_favo_edit_rename);
        shadowOf(Looper.getMainLooper()).idle();
        typeName("Work");
        assertEquals(java.util.Arrays.asList("Home2", "Work"), names());

        tapGroup("Work", R.id.dialog_favo_edit_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // Deletion only happens after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Home2"), names());
        // Every line of the deleted group is removed, and the other group's line is kept as it
        // was.
        assertEquals("local&Home2&" + NVR + "$3\n", file());
    }

    @Test
    public void onlyThisUsersGroupsShowAndATakenOrAmpersandNameIsRefused() throws Exception {
        // The three lines are this local user's group, a group owned by an e-mail account, and a
        // line with no DID or channel part. Only Home is listed.
        openFavorites("local&Home&" + NVR + "$1", "demo@example.com&Away&" + NVR + "$1", "local&Broken");
        assertEquals(java.util.Arrays.asList("Home"), names());
        ChannelJobsTest.tap(page.findViewById(R.id.iv_right_back));
        Dialog dialog = typeName("Home");
        // A name already used by a listed group is refused with a toast.
        assertEquals(main.getString(R.string.collection_tips_file_name_same), ShadowToast.getTextOfLatestToast());
        // The same dialog also refuses a name containing &. It stays open and no chooser is
        // started, which the next two asserts check.
        typeName("A&B");
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void playAGroupInLiveView() throws Exception {
        // The $2 line is seeded before the $1 line, yet the first live view checked below holds
        // channel 0, so the live order does not follow the file order.
        openFavorites("local&Home&" + NVR + "$2", "local&Home&" + NVR + "$1");
        tapGroup("Home", R.id.dialog_favo_edit_live);

        assertEquals(2, FList.getInstance().getLiveViewsSize());
        assertEquals(NVR, FList.getInstance().getLiveViewLists().get(0).getDid());
        assertEquals(0, FList.getInstance().getLiveViewLists().get(0).getChannel());
        shadowOf(Looper.getMainLooper()).idle();
        // The live page has tag TAGS[2], and its favourites tab must be selected as well as the
        // page being visible.
        Fragment live = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[2]);
        assertTrue(live != null && live.isVisible());
        assertTrue(live.getView().findViewById(R.id.ll_port_favo).isSelected());
        // the recorder is left idle for the tests that follow
        com.welteren.gcd10000.core.global.DevicesManage.getInstance().closeVideoStream(NVR, "mask1111");
        // Settling handles the work queued by closing the stream before the next test starts.
        Start.settle(main);
    }

    @Test
    public void editAGroupsChannels() throws Exception {
        openFavorites("local&Home&" + NVR + "$1", "local&Home2&" + NVR + "$3");
        tapGroup("Home", R.id.dialog_favo_edit_edit);
        shadowOf(Looper.getMainLooper()).idle();
        // The edit entry starts the detail screen; it is opened from the intent that main started.
        FavoriteDetailActivity detail = (FavoriteDetailActivity) Start.open(shadowOf(main).getNextStartedActivity());
        assertEquals(java.util.Arrays.asList("1"), channels(detail));

        ChannelJobsTest.tap(detail, R.id.iv_right_back);
        // Adding chooser index 1 appends channel 2 after the existing channel 1.
        choose(detail, shadowOf(detail).getNextStartedActivity(), 1);
        assertEquals(java.util.Arrays.asList("1", "2"), channels(detail));

        ListView list = (ListView) detail.findViewById(R.id.frag_favorite_lv);
        // The long-click listener is called directly with a null view on row 0, which holds
        // channel 1; the confirm then removes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("2"), channels(detail));
        // Home's remaining $2 line is now written after Home2's line, even though the Home lines
        // were seeded first.
        assertEquals("local&Home2&" + NVR + "$3\nlocal&Home&" + NVR + "$2\n", file());
    }

    static List<String> channels(Activity detail) {
        ListView list = (ListView) detail.findViewById(R.id.frag_favorite_lv);
        java.util.ArrayList<String> channels = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            channels.add(((TextView) list.getChildAt(i).findViewById(R.id.item_favo_detail_tv)).getText().toString());
            // Every row's device column must read NVR, so the helper fails on any row that shows
            // another label.
            assertEquals("NVR", ((TextView) list.getChildAt(i).findViewById(R.id.item_favo_detail_dev_tv)).getText().toString());
        }
        return channels;
    }
}
