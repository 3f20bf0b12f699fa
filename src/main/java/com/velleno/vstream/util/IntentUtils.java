package com.velleno.vstream.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.velleno.vstream.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone maker's settings screen where the user lets the app start in the background, so that
 * push alarms arrive. The subscription wizard walks the ones that this phone has.
 */
public class IntentUtils {

    /** Answered by the wizard's screen in onActivityResult. */
    public static final int REQUEST_PERMISSION = 0x1111;

    public static List<IntentUtils> IntentLists = new ArrayList<IntentUtils>();

    static {
        IntentLists.add(new IntentUtils("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        IntentLists.add(new IntentUtils("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        IntentLists.add(new IntentUtils("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        IntentLists.add(new IntentUtils("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
    }

    private final Intent intent;

    private IntentUtils(String packageName, String className) {
        intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
    }

    public boolean isIntentAvailable() {
        return !MyApplication.app.getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }

    public void setPermission(Activity activity) {
        activity.startActivityForResult(intent, REQUEST_PERMISSION);
    }
}
