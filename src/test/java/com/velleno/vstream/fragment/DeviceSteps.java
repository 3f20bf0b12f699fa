package com.velleno.vstream.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.Start;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.core.shake.ShakeThread;
import com.welteren.gcd10000.global.FList;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Steps of the device jobs that several tests take, as a user takes them. */
public class DeviceSteps {

    /** A virtual camera (vcam.devices) whose DID passes the app's checks; its password is admin. */
    public static final String CAMERA = "NZWYZP-000003-LMNOP";
    /** The virtual 4-channel recorder, password admin. */
    public static final String RECORDER = "NZWYZQ-000002-FGHJK";
    /** A DID of the app's form that no camera answers. */
    public static final String OFFLINE = "NZWYZQ-999999-ZZZZZ";
    public static final String PASSWORD = "pass1234";

    private static final Map<Activity, Object[]> openers = new HashMap<>();

    /** A fresh cloud account with the given cameras (DID:user:password each); returns its e-mail. */
    public static String account(String... cameras) throws Exception {
        Start.pointAtThisMachine();
        String email = UUID.randomUUID() + "@example.com";
        Start.cloud.seedAccount(email, PASSWORD);
        for (String camera : cameras) {
            String[] f = camera.split(":");
            Start.cloud.seedCamera(email, f[0], f[1], f[2], "cloud " + f[0].substring(7, 13));
        }
        return email;
    }

    /** A device added earlier in local mode (the app's own database). */
    public static long saved(String nick, String did, String user, String pwd) {
        return new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice(nick, did, "", "", user, pwd, 3, 0);
    }

    /** Splash, login form, then "local devices" (email null) or a login; returns the device page's activity. */
    public static MainActivity openMain(String email) throws Exception {
        Start.pointAtThisMachine();
        Start.grantPermissions();
        FList.getInstance().clear();
        DeviceFragment.cloudDevices.clear();
        ShakeManager.getInstance().stopShaking();
        waitForSearchPort();
        // The cameras are on: the stand-in answers the LAN search once the SDK is up.
        DevicesManage.getInstance();
        Activity login = Start.next(Start.open(Start.launcher()));
        if (email == null) {
            tap(login.findViewById(R.id.btn_local_device));
        } else {
            type(login, R.id.et_login, email);
            type(login, R.id.et_password, PASSWORD);
            tap(login.findViewById(R.id.btn_login));
        }
        MainActivity main = (MainActivity) Start.next(login);
        Start.settle(main);
        return main;
    }

    /** Waits until an earlier LAN search has let go of its reply port (ShakeThread.SHAKE_PORT). */
    public static void waitForSearchPort() throws Exception {
        for (int i = 0; i < 80; i++) {
            try (DatagramSocket socket = new DatagramSocket(ShakeThread.SHAKE_PORT, InetAddress.getByName("255.255.255.255"))) {
                return;
            } catch (BindException e) {
                Thread.sleep(100);
            }
        }
    }

    /** Runs the app (as Start.settle does) until the condition holds, for at most 20 s of wall time. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The device page's view, with its own title bar and list. */
    public static View page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("DEVICE").getView();
    }

    /** Waits as a user does between two taps (the app drops a tap within 500 ms of wall time of the last), then taps. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idle(); // what came meanwhile is handled before the touch, as on a phone
        view.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens a choice of the page's add menu; returns the screen it starts. */
    public static Activity addMenu(MainActivity main, int item) throws Exception {
        tap(page(main).findViewById(R.id.iv_right_back));
        tap(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
        return follow(main);
    }

    /** Runs the app until it opens another screen from this one, and opens it. */
    public static Activity follow(Activity from) throws Exception {
        Intent intent = Start.settle(from);
        Activity to = Start.open(intent);
        openers.put(to, new Object[]{from, intent});
        return to;
    }

    /** Hands a finished screen's result back to the screen that opened it; returns that one. */
    public static Activity back(Activity child) {
        Object[] opener = openers.remove(child);
        Activity from = (Activity) opener[0];
        shadowOf(from).receiveResult((Intent) opener[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return from;
    }

    /** The list's row showing the text (DID, ip:port or a header's title), or null. */
    public static View row(MainActivity main, String text) {
        ListView list = list(main);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.tv_dev_uid, R.id.tv_dev_title}) {
                TextView tv = (TextView) list.getChildAt(i).findViewById(id);
                if (tv != null && tv.getText().toString().equals(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    public static ListView list(MainActivity main) {
        return (ListView) page(main).findViewById(R.id.lv_dev_manager);
    }

    /** The status text of the row showing the DID, or null when no row shows it. */
    public static String status(MainActivity main, String did) {
        View row = row(main, did);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_dev_status)).getText().toString();
    }

    /** The logged-in account's cameras as the cloud server lists them (GET Camera with the app's token). */
    public static String cloudCameras() throws Exception {
        String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("access_token", "");
        HttpURLConnection http = (HttpURLConnection) new URL(Start.cloud.getIotUrl() + "Camera").openConnection();
        http.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
