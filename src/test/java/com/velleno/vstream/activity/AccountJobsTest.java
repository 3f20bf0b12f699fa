package com.velleno.vstream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs against the cloud server stand-in, each from the login form. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        Activity login = loginForm();

        submit(login, "", "demo1234");
        assertToast(R.string.user_null);
        submit(login, "demo", "demo1234");
        assertToast(R.string.user_pwd_error);
        submit(login, "demo@example.com", "");
        assertToast(R.string.pwd_null);
        submit(login, "demo@example.com", "wrong-password");
        assertNull(Start.settle(login));
        assertToast(R.string.user_pwd_error);

        submit(login, "demo@example.com", "demo1234");
        assertTrue(Start.next(login) instanceof MainActivity);
    }

    @Test
    public void aRememberedLoginStartsWithoutTheForm() throws Exception {
        logIn("demo@example.com", "demo1234", true);

        Activity login = Start.next(Start.open(Start.launcher()));

        assertTrue(Start.next(login) instanceof MainActivity);
        assertNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void registerByEmail() throws Exception {
        String email = "new" + System.currentTimeMillis() + "@example.com";
        Activity login = loginForm();
        tap();
        login.findViewById(R.id.register_new_user).performClick();
        Activity register = Start.next(login);
        ((Switch) register.findViewById(R.id.register_sb)).setChecked(true);

        fill(register, R.id.email, "demo@example.com", R.id.pwd, "secret12", R.id.confirm_pwd, "secret12");
        tap();
        register.findViewById(R.id.register).performClick();
        assertNull(Start.settle(register));
        assertToast(R.string.email_used);

        fill(register, R.id.email, email, R.id.pwd, "secret12", R.id.confirm_pwd, "secret12");
        tap();
        register.findViewById(R.id.register).performClick();
        Start.settle(register);
        assertToast(R.string.registersuccess);
        assertTrue(register.isFinishing());

        submit(login, email, "secret12");
        assertTrue(Start.next(login) instanceof MainActivity);
    }

    @Test
    public void resetThePasswordByEmail() throws Exception {
        Activity login = loginForm();
        submitForgot(login, "demo@example.com");
        Activity forgot = Start.next(login);
        assertEquals("demo@example.com", text(forgot, R.id.et_email_find));

        forgot.findViewById(R.id.btn_email_next).performClick();
        assertNull(Start.settle(forgot));
        assertToast(R.string.email_sended);

        fill(forgot, R.id.et_email_find, "nobody@example.com");
        forgot.findViewById(R.id.btn_email_next).performClick();
        Start.settle(forgot);
        assertToast(R.string.email_exist);
    }

    @Test
    public void changeThePasswordFromTheAccountPage() throws Exception {
        Start.cloud.seedAccount("change@example.com", "old12345");
        MainActivity main = logIn("change@example.com", "old12345", false);
        accountPage(main).findViewById(R.id.rl_password_change).performClick();
        Activity modify = Start.next(main);

        fill(modify, R.id.old_pwd, "not-old", R.id.new_pwd, "new12345", R.id.re_new_pwd, "new12345");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        assertNull(Start.settle(modify));
        assertToast(R.string.modify_error);

        fill(modify, R.id.old_pwd, "old12345");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        Start.settle(modify);
        assertToast(R.string.modify_pwd_success);

        Activity login = loginForm();
        submit(login, "change@example.com", "old12345");
        assertNull(Start.settle(login));
        assertToast(R.string.user_pwd_error);
        submit(login, "change@example.com", "new12345");
        assertTrue(Start.next(login) instanceof MainActivity);
    }

    @Test
    public void anExpiredTokenSendsThePasswordChangeBackToLogin() throws Exception {
        MainActivity main = logIn("demo@example.com", "demo1234", false);
        accountPage(main).findViewById(R.id.rl_password_change).performClick();
        Activity modify = Start.next(main);
        PreferenceManager.getDefaultSharedPreferences(modify).edit().putString("access_token", "expired").commit();

        fill(modify, R.id.old_pwd, "demo1234", R.id.new_pwd, "new12345", R.id.re_new_pwd, "new12345");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        Activity login = Start.next(modify);

        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void logOutFromTheAccountPage() throws Exception {
        MainActivity main = logIn("demo@example.com", "demo1234", true);
        tap();
        accountPage(main).findViewById(R.id.btnAccountManager).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity login = Start.next(main);
        assertTrue(login.findViewById(R.id.btn_login).isShown());

        Activity next = loginForm();
        assertTrue(next.findViewById(R.id.btn_login).isShown());
        assertNull(Start.settle(next));
    }

    /** Starts the app as the home screen does and returns the login form. */
    static Activity loginForm() throws Exception {
        Activity login = Start.next(Start.open(Start.launcher()));
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Logs in from the login form, with "remember" ticked or not, and returns the main page. */
    static MainActivity logIn(String account, String password, boolean remember) throws Exception {
        Activity login = loginForm();
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(remember);
        submit(login, account, password);
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        return main;
    }

    /** Opens the left menu's first entry, the account page. */
    static MainActivity accountPage(MainActivity main) throws Exception {
        main.toggleStatus();
        ListView items = (ListView) main.findViewById(R.id.listview_left_menu);
        items.performItemClick(items.getChildAt(0), 0, 0);
        Start.settle(main);
        assertFalse(main.getmSlidingMenu().isMenuShowing());
        tap();
        return main;
    }

    /** Types the account and password and taps Log in. */
    static void submit(Activity login, String account, String password) throws InterruptedException {
        fill(login, R.id.et_login, account, R.id.et_password, password);
        tap();
        login.findViewById(R.id.btn_login).performClick();
    }

    static void submitForgot(Activity login, String account) throws InterruptedException {
        fill(login, R.id.et_login, account);
        tap();
        login.findViewById(R.id.forget_Password).performClick();
    }

    /** Waits out DoubleClickAble, which drops a tap within 500 ms (wall clock) of the last one. */
    static void tap() throws InterruptedException {
        Thread.sleep(600);
    }

    /** Types into the fields: id, text, id, text... */
    static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static void assertToast(int text) {
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(text),
                ShadowToast.getTextOfLatestToast());
    }
}
