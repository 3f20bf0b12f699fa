package com.velleno.vstream.activity;

import static com.velleno.vstream.activity.AccountSteps.accountPage;
import static com.velleno.vstream.activity.AccountSteps.assertToast;
import static com.velleno.vstream.activity.AccountSteps.fill;
import static com.velleno.vstream.activity.AccountSteps.logIn;
import static com.velleno.vstream.activity.AccountSteps.loginForm;
import static com.velleno.vstream.activity.AccountSteps.submit;
import static com.velleno.vstream.activity.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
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

        // The first three cases are checked without a settle. The name demo is refused with the
        // same message as a wrong password.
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

        // With remember on, the screen after the launcher moves on to MainActivity without showing
        // its form; findViewById finds no btn_login there at all.
        Activity login = Start.next(Start.open(Start.launcher()));

        assertTrue(Start.next(login) instanceof MainActivity);
        assertNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void theArrowListsTheAccountsThatLoggedInAndAPickFillsTheField() throws Exception {
        // The second account is seeded here. Both accounts then log in without remember, in this
        // order.
        Start.cloud.seedAccount("second@example.com", "second12");
        logIn("demo@example.com", "demo1234", false);
        logIn("second@example.com", "second12", false);

        Activity login = loginForm();
        tap();
        login.findViewById(R.id.ll_down_arrow).performClick();
        ListView accounts = (ListView) shadowOf(login.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.spiner_list);
        // The list holds the accounts in the order they logged in.
        assertEquals("demo@example.com", accounts.getAdapter().getItem(0));
        assertEquals("second@example.com", accounts.getAdapter().getItem(1));
        accounts.performItemClick(null, 0, 0);
        assertEquals("demo@example.com", ((EditText) login.findViewById(R.id.et_login)).getText().toString());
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
        // After success the register screen finishes, and the login form behind it accepts the new
        // account.
        assertTrue(register.isFinishing());

        submit(login, email, "secret12");
        assertTrue(Start.next(login) instanceof MainActivity);
    }

    @Test
    public void resetThePasswordByEmail() throws Exception {
        Activity login = loginForm();
        fill(login, R.id.et_login, "demo@example.com");
        tap();
        login.findViewById(R.id.forget_Password).performClick();
        Activity forgot = Start.next(login);
        // The address typed on the login form carries over to the reset screen.
        assertEquals("demo@example.com", ((EditText) forgot.findViewById(R.id.et_email_find)).getText().toString());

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
        // A separate account, so demo's password stays demo1234 for the other tests.
        Start.cloud.seedAccount("change@example.com", "old12345");
        MainActivity main = logIn("change@example.com", "old12345", false);
        accountPage(main).findViewById(R.id.rl_password_change).performClick();
        Activity modify = Start.next(main);

        fill(modify, R.id.old_pwd, "not-old", R.id.new_pwd, "new12345", R.id.re_new_pwd, "new12345");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        assertNull(Start.settle(modify));
        assertToast(R.string.modify_error);

        // Only the old password changes; the new and repeat fields keep new12345.
        fill(modify, R.id.old_pwd, "old12345");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        Start.settle(modify);
        assertToast(R.string.modify_pwd_success);

        // After the change the old password is refused and the new one opens MainActivity.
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
        // The rejected token makes the app start LoginActivity showing its form, rather than
        // staying on the change screen.
        Activity login = Start.next(modify);

        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void logOutFromTheAccountPage() throws Exception {
        MainActivity main = logIn("demo@example.com", "demo1234", true);
        accountPage(main).findViewById(R.id.btnAccountManager).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity login = Start.next(main);
        assertTrue(login.findViewById(R.id.btn_login).isShown());

        // A new login form keeps its form and settle returns null, so the log-out also cleared the
        // remembered login.
        Activity next = loginForm();
        assertTrue(next.findViewById(R.id.btn_login).isShown());
        assertNull(Start.settle(next));
    }
}
