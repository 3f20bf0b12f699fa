package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The steps of the account tests, as a user takes them. */
public class AccountSteps {

    /** Starts the app as the home screen does and returns the login form. */
    public static Activity loginForm() throws Exception {
        Activity login = Start.next(Start.open(Start.launcher()));
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Logs in from the login form, with "remember" ticked or not, and returns the main page. */
    public static MainActivity logIn(String account, String password, boolean remember) throws Exception {
        Activity login = loginForm();
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(remember);
        submit(login, account, password);
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        return main;
    }

    /** Opens the left menu's first entry, the account page. */
    public static MainActivity accountPage(MainActivity main) throws Exception {
        main.toggleStatus();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(0), 0, 0);
        Start.settle(main);
        assertFalse(main.getmSlidingMenu().isMenuShowing());
        tap();
        return main;
    }

    /** Types the account and password and taps Log in. */
    public static void submit(Activity login, String account, String password) throws InterruptedException {
        fill(login, R.id.et_login, account, R.id.et_password, password);
        tap();
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits out DoubleClickAble, which drops a tap within 500 ms (wall clock) of the last one. */
    public static void tap() throws InterruptedException {
        Thread.sleep(600);
    }

    /** Types into the fields: id, text, id, text... */
    public static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    public static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text),
                ShadowToast.getTextOfLatestToast());
    }
}
