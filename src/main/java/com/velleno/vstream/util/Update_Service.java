/*
 * Runs a device cloud firmware upgrade in two polled phases and reports each stage through toasts
 * and one status-bar notification. A start intent carrying did, passport and step "one" polls the
 * download status every 2 seconds; step "two" polls the upgrade result. Replies arrive as
 * broadcasts to a receiver registered in onCreate, which keeps only replies tagged by this service
 * and moves the flow on. A finished download stops status polling and sends the start-upgrade
 * request, an accepted start begins result polling, and a result reply stops it. The timers, did
 * and passport are state shared between the start intent, the timer threads and the receiver.
 */
package com.velleno.vstream.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.UPDATE_RESULT;
import com.velleno.vstream.model.xmlconfig.UPDATE_STATUS;

import java.util.Timer;
import java.util.TimerTask;

public class Update_Service extends Service {

    private static final String TAG = "Update_Service";
    /**
     * Each timer runs its task on its own background thread. It is replaced rather than reused,
     * because a cancelled Timer cannot schedule again.
     */
    private Timer resultTimer;
    private Timer statusTimer;
    /**
     * Set by the latest start intent and read by the timer tasks and, for passport, by the
     * start-upgrade body when the download completes.
     */
    private String did;
    private String passport;
    private String step;
    /**
     * Request lines sent to the device. The _XML constants are substrings looked up in replies to
     * tell which request a reply answers.
     */
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String GET_RESULT_XML = "UpgradeStatus";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";

    /**
     * Sends the upgrade-result request. Its tag is the request line plus TAG, so it ends with TAG,
     * which the receiver checks on reply tags.
     */
    class ResultTask extends TimerTask {
        ResultTask() {
        }

        public void run() {
            DevicesManage.getInstance().cmd902(did, GET_RESULT + passport + " HTTP/1.1", GET_RESULT + TAG);
        }
    }

    /**
     * Works like ResultTask but for the download-status request; each run uses the did and
     * passport current at that moment.
     */
    class StatusTimerTask extends TimerTask {
        StatusTimerTask() {
        }

        public void run() {
            DevicesManage.getInstance().cmd902(did, GET_DOWNSTATE + passport + " HTTP/1.1", GET_DOWNSTATE + TAG);
        }
    }

    /**
     * Registering here works because the receiver field is initialized when the service object is
     * built, before onCreate. It stays registered until onDestroy.
     */
    public void onCreate() {
        super.onCreate();
        regFilter();
    }

    /**
     * The inherited onStartCommand calls onStart, which is where the intent is handled.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A sticky service restarted by the system can be handed a null intent; nothing is started
        // then.
        if (intent == null) {
            return;
        }
        this.did = intent.getStringExtra("did");
        this.passport = intent.getStringExtra("passport");
        this.step = intent.getStringExtra("step");
        // Any existing timer of the same kind is cancelled first, so repeated starts do not leave
        // two pollers sending the same request. Status polling begins after 2 s and repeats every
        // 2 s.
        if ("one".equals(this.step)) {
            if (this.statusTimer != null) {
                this.statusTimer.cancel();
            }
            this.statusTimer = new Timer();
            this.statusTimer.schedule(new StatusTimerTask(), 2000, 2000);
            return;
        }
        if ("two".equals(this.step)) {
            if (this.resultTimer != null) {
                this.resultTimer.cancel();
            }
            // Result polling waits 15 s before its first request, then repeats every 3 s until a
            // result reply cancels it.
            this.resultTimer = new Timer();
            this.resultTimer.schedule(new ResultTask(), 15000, 3000);
            sendNotification(getString(R.string.dev_cloud_upgrade_set), "");
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(this.receiver, filter);
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancelling both timers stops their background threads. The receiver is unregistered to match
     * the registration in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.statusTimer != null) {
            this.statusTimer.cancel();
        }
        if (this.resultTimer != null) {
            this.resultTimer.cancel();
        }
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
    }

    /**
     * Builds the start-upgrade body, with %1$s taking the passport: passport P gives an Action
     * element holding <Passport>P</Passport>.
     */
    private String getUpdateStartXml(String passport) {
        return String.format("<Action>\n<Passport>%1$s</Passport>\n</Action>\n", new Object[]{passport});
    }

    /**
     * Runs on the main thread for each device reply. Only the exact action string reaches case 0,
     * because the hash match is confirmed by equals, and replies whose tag does not end with TAG
     * (other screens' requests) are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int i = -1;
            switch (intent.getAction().hashCode()) {
                default:
                    break;
                case -548281751:
                    if (intent.getAction().equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                        i = 0;
                        break;
                    }
                    break;
            }
            switch (i) {
                case 0:
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    if (tag == null || !tag.endsWith(Update_Service.TAG)) {
                        return;
                    }
                    // The reply XML is searched by substring in a fixed order: ResponseStatus,
                    // then UpgradeStatus, then Status. The order matters because UpgradeStatus
                    // contains Status, so testing Status first would send result replies into the
                    // download branch.
                    String headxml = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    String deviceId = intent.getStringExtra("deviceId");
                    if (headxml != null) {
                        if (headxml.contains("ResponseStatus")) {
                            RESPONSESTATUS responsestatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                            // A ResponseStatus for the start-upgrade request decides whether
                            // result polling begins; code "0" means accepted.
                            if (responsestatus.requestURL.contains(Update_Service.PUT_UPGRADE_XML)) {
                                if ("0".equals(responsestatus.statusCode)) {
                                    ToastUtil.showToast(Update_Service.this, Update_Service.this.getString(R.string.dev_cloud_upgrade_set));
                                    // Result polling started from here waits 30 s before its first
                                    // request, then repeats every 3 s.
                                    Update_Service.this.resultTimer = new Timer();
                                    Update_Service.this.resultTimer.schedule(new ResultTask(), 30000, 3000);
                                    Update_Service.this.sendNotification(Update_Service.this.getString(R.string.dev_cloud_upgrade_set), "");
                                } else {
                                    // Any non-zero code posts the param_error notification. Code
                                    // "18034" also shows dev_cloud_version_error, and that
                                    // notification replaces the previous one because both use the
                                    // same id.
                                    Update_Service.this.sendNotification(Update_Service.this.getString(R.string.param_error), "");
                                    if (responsestatus.statusCode.equals("18034")) {
                                        ToastUtil.showToast(Update_Service.this, Update_Service.this.getString(R.string.dev_cloud_version_error));
                                        Update_Service.this.sendNotification(Update_Service.this.getString(R.string.dev_cloud_version_error), "");
                                    }
                                }
                            } else if (responsestatus.statusCode.equals("18015")) {
                                ToastUtil.showToast(Update_Service.this, Update_Service.this.getString(R.string.dev_cloud_net_error));
                                Update_Service.this.sendNotification(Update_Service.this.getString(R.string.dev_cloud_net_error), "");
                                if (Update_Service.this.statusTimer != null) Update_Service.this.statusTimer.cancel();
                            } else if (responsestatus.statusCode.equals("18013")) {
                                ToastUtil.showToast(Update_Service.this, Update_Service.this.getString(R.string.dev_cloud_conflict));
                                Update_Service.this.sendNotification(Update_Service.this.getString(R.string.dev_cloud_conflict), "");
                                if (Update_Service.this.statusTimer != null) Update_Service.this.statusTimer.cancel();
                            } else if (responsestatus.statusCode.startsWith("180")) {
                                // Toast duration 1 is Toast.LENGTH_LONG. The status code is
                                // inserted into the message through the format string.
                                Toast.makeText(Update_Service.this, String.format(Update_Service.this.getString(R.string.dev_cloud_tip_exception), new Object[]{responsestatus.statusCode}), 1).show();
                                Update_Service.this.sendNotification(String.format(Update_Service.this.getString(R.string.dev_cloud_tip_exception), new Object[]{responsestatus.statusCode}), "");
                                if (Update_Service.this.statusTimer != null) Update_Service.this.statusTimer.cancel();
                            }
                        } else if (headxml.contains(Update_Service.GET_RESULT_XML)) {
                            // The first result reply ends result polling whatever its content.
                            // Success is reported only for HTTP 200 with Status "0"; any other
                            // outcome posts nothing.
                            Update_Service.this.resultTimer.cancel();
                            UPDATE_RESULT update_result = XmlUtils.parseUpdateResult(HttpUtils.getResponseXML(http));
                            if (200 == HttpUtils.getResponseCode(http) && update_result != null && "0".equals(update_result.Status)) {
                                ToastUtil.showToast(Update_Service.this, Update_Service.this.getString(R.string.dev_cloud_upgrad_suc));
                                Update_Service.this.sendNotification(Update_Service.this.getString(R.string.dev_cloud_upgrad_suc), "  " + update_result.FirmwareName);
                            }
                        } else if (headxml.contains(Update_Service.GET_DOWNSTATE_XML) && 200 == HttpUtils.getResponseCode(http)) {
                            UPDATE_STATUS update_status = XmlUtils.parseUpdateStatus(HttpUtils.getResponseXML(http));
                            if (update_status.Status.equals("1")) {
                                // Progress is SentSize over TotalSize as a percentage rounded to
                                // one decimal. For 1 of 3: 33.333... times 10 is 333.33, which
                                // rounds to 333, and dividing by 10 gives 33.3.
                                float pro = ((float) Math.round((((float) Integer.parseInt(update_status.SentSize)) / ((float) Integer.parseInt(update_status.TotalSize))) * 100.0f * 10.0f)) / 10.0f;
                                Update_Service update_Service = Update_Service.this;
                                update_Service.sendNotification(update_Service.getString(R.string.dev_cloud_downing), "" + pro);
                            } else if (!update_status.Status.equals("0")) {
                                // Status "2" ends status polling and sends the start request to
                                // the deviceId carried by the broadcast, with a blank line between
                                // the request line and the XML body.
                                if (update_status.Status.equals("2")) {
                                    Update_Service update_Service2 = Update_Service.this;
                                    update_Service2.sendNotification(update_Service2.getString(R.string.dev_cloud_download), "");
                                    Update_Service.this.statusTimer.cancel();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(Update_Service.PUT_UPGRADE);
                                    sb.append("\r\n");
                                    sb.append("\r\n");
                                    sb.append(Update_Service.this.getUpdateStartXml(Update_Service.this.passport));
                                    DevicesManage.getInstance().cmd902(deviceId, sb.toString(), "PUT /System/CloudUpgradeStartUpgrade" + Update_Service.TAG);
                                    return;
                                } else if (update_status.Status.equals("3")) {
                                    ToastUtil.showToast(Update_Service.this, Update_Service.this.getString(R.string.dev_cloud_download_fail));
                                    Update_Service update_Service3 = Update_Service.this;
                                    update_Service3.sendNotification(update_Service3.getString(R.string.dev_cloud_download_fail), Update_Service.this.getString(R.string.dev_cloud_tip_exception_2));
                                    Update_Service.this.statusTimer.cancel();
                                    return;
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Every notification uses id 1111, so each call replaces the one shown before. Tapping it
     * opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP, so an existing
     * MainActivity in the task is reused rather than a new one stacked.
     */
    private void sendNotification(String title, String content) {
        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(67108864 | 536870912);
        Notification notify = new NotificationCompat.Builder(this).setSmallIcon(com.hh.timeselector.R.mipmap.ic_launcher).setContentTitle(title).setContentText(content).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build();
        ((NotificationManager) getSystemService("notification")).notify(1111, notify);
    }
}
