package com.velleno.vstream.activity;

import static com.velleno.vstream.activity.AccountSteps.accountPage;
import static com.velleno.vstream.activity.AccountSteps.assertToast;
import static com.velleno.vstream.activity.AccountSteps.fill;
import static com.velleno.vstream.activity.AccountSteps.logIn;
import static com.velleno.vstream.activity.AccountSteps.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

/** The rules and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountBranchesTest {

    @Before
    public void setUp() throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
    }

    @Test
    public void aRememberedLoginThatCannotBeRenewedShowsTheForm() throws Exception {
        logIn("demo@example.com", "demo1234", true);
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Back-dates the saved open time by 31 days, 31 x 24 x 3600 x 1000 = 2,678,400,000 ms.
        // That is more than an int holds, so the product is computed as a long.
        session.edit().putLong("open_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();

        Activity stale = Start.next(Start.open(Start.launcher()));
        assertTrue(stale.findViewById(R.id.btn_login).isShown());

        logIn("demo@example.com", "demo1234", true);
        session.edit().putString("refresh_token", "revoked").commit();

        Activity refused = Start.next(Start.open(Start.launcher()));
        assertNull(Start.settle(refused));
        assertTrue(refused.findViewById(R.id.btn_login).isShown());
        assertFalse(session.contains("remember_me"));

        logIn("demo@example.com", "demo1234", true);
        String url = AppConstants.URL_LOGIN;
        // Binds a free loopback port and closes it when the try block ends, so the login URL names
        // a port with nothing listening and the request fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConstants.URL_LOGIN = "http://127.0.0.1:" + closed.getLocalPort() + "/connect/token";
        }
        try {
            Activity offline = Start.next(Start.open(Start.launcher()));
            assertNull(Start.settle(offline));
            assertToast(R.string.server_data_exception);
            assertTrue(offline.findViewById(R.id.btn_login).isShown());
        } finally {
            AppConstants.URL_LOGIN = url;
        }
    }

    @Test
    public void aRefusedPasswordChangeAfterARememberedStartShowsItsMessage() throws Exception {
        logIn("demo@example.com", "demo1234", true);
        freshProcess();
        // Launcher, then the remembered login screen, then MainActivity. Settle lets its start-up
        // requests finish before the account page is used.
        MainActivity main = (MainActivity) Start.next(Start.next(Start.open(Start.launcher())));
        Start.settle(main);
        accountPage(main).findViewById(R.id.rl_password_change).performClick();
        Activity modify = Start.next(main);

        fill(modify, R.id.old_pwd, "not-old", R.id.new_pwd, "new12345", R.id.re_new_pwd, "new12345");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        assertNull(Start.settle(modify));

        assertToast(R.string.modify_error);
    }

    @Test
    public void eachFormChecksItsFieldsBeforeSending() throws Exception {
        // No settle comes between a click and its toast check, so each message must come from the
        // click itself.
        Activity register = open(RegisterByEmaliActivity.class);
        fill(register, R.id.email, "new@example.com", R.id.pwd, "secret12", R.id.confirm_pwd, "secret12");
        tap();
        register.findViewById(R.id.register).performClick();
        // The fields are valid but the protocol switch is off, so the protocol check is the one
        // that fails.
        assertToast(R.string.tips_protocol_1);
        ((Switch) register.findViewById(R.id.register_sb)).setChecked(true);
        // Only the confirm field changes, so the password secret12 and the confirm secret13 now
        // differ.
        fill(register, R.id.confirm_pwd, "secret13");
        tap();
        register.findViewById(R.id.register).performClick();
        assertToast(R.string.differentpassword);

        Activity forgot = open(ForgetPasswordByEmailActivity.class);
        // The address has no @, so the format check fails.
        fill(forgot, R.id.et_email_find, "demo.example.com");
        forgot.findViewById(R.id.btn_email_next).performClick();
        assertToast(R.string.email_fmt_error);

        Activity modify = open(ModifyPasswordActivity.class);
        // new12 has 5 characters and fails the length check. Once new_pwd becomes new12345,
        // re_new_pwd is still new12, so the match check fails.
        fill(modify, R.id.old_pwd, "demo1234", R.id.new_pwd, "new12", R.id.re_new_pwd, "new12");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        assertToast(R.string.new_pwd_too_short);
        fill(modify, R.id.new_pwd, "new12345");
        tap();
        modify.findViewById(R.id.btn_save).performClick();
        assertToast(R.string.pwd_inconsistence);
    }

    private static Activity open(Class<? extends Activity> screen) throws Exception {
        return Start.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** A new process holds no toast yet: ToastUtil's shared toast is made on first use. */
    private static void freshProcess() throws Exception {
        Field toast = ToastUtil.class.getDeclaredField("mToast");
        toast.setAccessible(true);
        toast.set(null, null);
    }
}
