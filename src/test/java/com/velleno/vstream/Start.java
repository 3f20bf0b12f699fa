package com.velleno.vstream;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.velleno.vstream.stub.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays Android's part and no more. It points the app at the stand-ins on this machine,
 * grants the permissions SplashActivity asks for, starts the manifest's launcher (or
 * -Dstart.activity=&lt;class&gt;), follows every activity the app starts by itself, and for each screen
 * prints its texts and writes target/screens/&lt;n&gt;-&lt;Activity&gt;.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The cloud server stand-in of this sandbox, with the account and the release the README names. */
    public static CloudServer cloud;

    /**
     * Starts the cloud server stand-in and sets the settings that point the app at this machine; each is read
     * where the code names the address, so this runs before the app's classes load.
     */
    public static CloudServer pointAtThisMachine() throws Exception {
        if (cloud == null) {
            cloud = new CloudServer();
            cloud.start();
            cloud.seedAccount("demo@example.com", "demo1234");
            cloud.seedRelease(20006, "2.0.6", "https://downloads.example/vstream-2.0.6.apk", "Faster live view", "Alarm fixes");
        }
        System.setProperty("url.auth.api", cloud.getAuthUrl());
        System.setProperty("url.iot.api", cloud.getIotUrl());
        System.setProperty("url.upgrade.info", cloud.getUpgradeInfoUrl());
        System.setProperty("url.update.api", cloud.getUpdateUrl());
        System.setProperty("shake.address", "127.0.0.1");
        return cloud;
    }

    /** Grants what SplashActivity asks for, as a user tapping Allow. */
    public static void grantPermissions() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void start() throws Exception {
        pointAtThisMachine();
        grantPermissions();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? launcher() : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        while (intent != null && n < 20) {
            Activity activity = open(intent);
            intent = settle(activity);
            if (activity.isFinishing()) {
                System.out.println("== " + activity.getClass().getSimpleName() + " (finished)");
            } else {
                show(activity, ++n, dir);
            }
        }
    }

    /** The manifest's launcher, as the phone's home screen starts it. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Creates, starts and shows the activity the intent names, as the system does. */
    public static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Runs the app until it starts another activity of its own, and opens that one; null if it waits for the user. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = settle(from);
        return intent == null ? null : open(intent);
    }

    /**
     * Runs the main looper, 100 ms of the app's time for each 10 ms of real time so that the stand-ins' replies
     * arrive, until the app starts another activity of its own (returned) or waits for the user (null).
     */
    public static Intent settle(Activity activity) throws InterruptedException {
        for (int ms = 0; ms < 15000; ms += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                System.out.println("  (the app asks the system for " + next + ")");
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    static void show(Activity activity, int n, File dir) throws Exception {
        String title = activity.getClass().getSimpleName();
        System.out.println("== " + n + " " + title);
        View root = activity.getWindow().getDecorView();
        statusBar(root);
        print(root);
        write(root, new File(dir, n + "-" + title + ".png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== " + n + " " + title + " (dialog)");
            View decor = dialog.getWindow().getDecorView();
            print(decor);
            write(decor, new File(dir, n + "-" + title + "-dialog.png"));
        }
    }

    /** Hands the window the status bar's height, as Android does, so that fitsSystemWindows layouts pad below it. */
    static void statusBar(View decor) {
        int id = decor.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int top = id > 0 ? decor.getResources().getDimensionPixelSize(id) : 0;
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, top, 0, 0)).build());
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    static void write(View view, File file) throws Exception {
        int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
