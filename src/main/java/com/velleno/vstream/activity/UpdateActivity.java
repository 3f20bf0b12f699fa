/*
 * Drives a cloud firmware upgrade of one device, identified by the did intent extra. Requests are
 * sent as HTTP-style text through DevicesManage.cmd902, and XML replies arrive by broadcast. The
 * firmware list comes from the launching intent or from a list-all request. Tapping an entry sends
 * a download start that carries a passport, and a success reply opens a three-step dialog and
 * starts a status poll every 2 s. When that poll reports the download finished, the start-upgrade
 * request goes out, the result is polled every 5 s after 30 s, and the screen closes on success. A
 * non-cancelable waiting dialog with a delayed runnable acts as the request timeout, and a
 * preference flag decides whether the next download reuses the stored passport.
 */
package com.velleno.vstream.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.vstream.model.xmlconfig.UPDATE_RESULT;
import com.velleno.vstream.model.xmlconfig.UPDATE_STATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each request line has a marker. The receiver matches the *_XML strings against the reply's
     * XML root name, or against the requestURL of a ResponseStatus reply, to work out which
     * request a reply answers.
     */
    private static final String GET_LIST_ALL = "GET /System/CloudUpgradeFirmwareList?VersionType=all";
    private static final String GET_LIST_ALL_XML = "FirmwareList";
    private static final String PUT_DOWNSTART = "PUT /System/CloudUpgradeDownloadStart";
    private static final String PUT_DOWNSTART_XML = "/System/CloudUpgradeDownloadStart";
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";
    private static final String PUT_CANCEL = "PUT /System/CloudUpgradeDownloadTerminate";
    private static final String PUT_CANCEL_XML = "/System/CloudUpgradeDownloadTerminate";
    /**
     * This ends in "Passport=", so the current passport is appended to form the query; GET_RESULT
     * below is built the same way.
     */
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";
    private static final String GET_RESULT_XML = "UpgradeStatus";

    /**
     * These are message codes for handler. TIME_OUT is posted by runnable when a reply has not
     * dismissed the waiting dialog in time.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_DOWN = 1;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;

    private LinearLayout layoutMore;
    private ListView lv;
    private UpdateAdapter adapter;
    /**
     * UpdateAdapter reads this field on every call. It therefore follows both the reassignment
     * from the intent extra and the in-place refill after a list-all reply.
     */
    private List<UPDATE_FIRMWARE> listData = new ArrayList<UPDATE_FIRMWARE>();
    private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
    /**
     * Holds the Name of the firmware entry tapped last; it stays empty until an entry is tapped.
     */
    private String curFirm = "";
    /**
     * Ties the download start, the status polls, the start-upgrade request, the result polls and
     * the terminate request together. Every request that follows a download start reads this
     * field.
     */
    private String curPassport = "";
    private String did = "";
    private Dialog defaultDialog;
    private Timer mTimer;
    private CustomDialog stepDialog;
    private ListView stepLv;
    private StepAdapter stepAdapter;
    /**
     * Holds three StepBeans in the order one, two, three while the step dialog is active, and is
     * empty otherwise. The receiver drops progress and result replies while it is empty, and
     * updateList needs all three entries.
     */
    private List<StepBean> lvList = new ArrayList();
    /**
     * Set to "one" when the step dialog opens and to "two" once the device accepts the upgrade.
     * The value goes to the background service as the "step" extra.
     */
    private String serviceStep = "";
    /**
     * Becomes true at the first "download finished" status. It keeps the start-upgrade request
     * from being sent twice, and it blocks the cancel button from then on.
     */
    private boolean isDownloaded = false;
    private Timer statusTimer;
    private Timer resultTimer;
    /**
     * Stores the passport under "update_big" and the reuse flag under "update_big_false". While
     * the flag is true, a tap on a firmware entry reuses the stored passport instead of drawing a
     * new one.
     */
    private SharedPreferences session;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update);

        // Replaces the initial empty list with the firmware list passed in by the caller under the
        // "list" extra.
        listData = (ArrayList<UPDATE_FIRMWARE>) this.getIntent().getSerializableExtra("list");
        did = this.getIntent().getStringExtra("did");

        // Registered before any request can be sent, so no reply broadcast arrives without a
        // listener.
        regFilter();

        // The dialog cannot be cancelled by the user. Only a matching reply, a screen exit or the
        // timeout runnable removes it.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(UpdateActivity.this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }

        session = PreferenceManager.getDefaultSharedPreferences(UpdateActivity.this);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        layoutMore = (LinearLayout) findViewById(R.id.dev_update_more);

        lv = (ListView) findViewById(R.id.acti_update_lv);
        adapter = new UpdateAdapter(UpdateActivity.this);
        lv.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutMore.setOnClickListener(this);

        mTitle.setText(getString(R.string.dev_cloud_upgrad));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_back:
                if (curFirm.length() > 0) {
                    curPassport = UUID.randomUUID().toString().substring(0, 10);
                    String cmd = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, cmd, PUT_DOWNSTART);
                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 10000);
                }
                break;
            case R.id.dev_update_more:
                // A GET has no body, so only " HTTP/1.1" is appended to the request line; the PUT
                // commands instead add a blank line and an XML body.
                DevicesManage.getInstance().cmd902(did, GET_LIST_ALL + " HTTP/1.1", GET_LIST_ALL);
                defaultDialog.show();
                handler.removeCallbacks(runnable);
                // Any earlier pending timeout is removed first, so only the latest request's 10 s
                // deadline applies.
                handler.postDelayed(runnable, 10000);
                break;
        }
    }

    class UpdateAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public UpdateAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UPDATE_FIRMWARE upd = listData.get(position);
            UpdateAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new UpdateAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_new, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.item_update_name);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.item_update_desc);
                holder.tvSize = (TextView) convertView.findViewById(R.id.item_update_size);
                holder.tvDownload = (TextView) convertView.findViewById(R.id.item_update_start);
                convertView.setTag(holder);
            } else {
                holder = (UpdateAdapter.ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(upd.Version);

            // Only the English description is shown, indented by eight spaces.
            holder.tvDesc.setText("        " + upd.langEn);

            // TotalSize is in bytes and the integer division truncates. For example, "15728640" /
            // 1048576 gives 15, shown as "15 Mb", while 1.5 MB shows as 1.
            int size = Integer.parseInt(upd.TotalSize) / (1024 * 1024);
            holder.tvSize.setText(size + " Mb");

            holder.tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curFirm = upd.Name;

                    // Reuse the stored passport when a previous download was interrupted
                    if (!session.getBoolean("update_big_false", false)) {
                        // A UUID string starts with eight hex digits and a hyphen, so this
                        // passport is those eight digits, the hyphen and one more hex digit.
                        curPassport = UUID.randomUUID().toString().substring(0, 10);
                        session.edit().putString("update_big", curPassport).commit();
                        session.edit().putBoolean("update_big_false", false).commit();
                    } else {
                        curPassport = session.getString("update_big", "");
                    }

                    // The request is the request line, a blank line, then the XML body from
                    // getDownloadStartXml.
                    String cmd = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, cmd, PUT_DOWNSTART);

                    // The flag is set after sending, so tapping again before the upgrade completes
                    // reuses this same passport. It only goes back to false when a result reply
                    // reports Status "0".
                    session.edit().putBoolean("update_big_false", true).commit();

                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    // The download start gets 15 s before the timeout toast, longer than the 10 s
                    // used for the other requests.
                    handler.postDelayed(runnable, 15000);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tvName, tvDesc, tvSize, tvDownload;
        }
    }

    private String getDownloadStartXml(String name, String passport) {
        // For name "fw.bin" and passport "1a2b3c4d-5" this yields Action, FirmwareName and
        // Passport elements, one per line.
        String xml = String.format("<Action>\n" +
                "<FirmwareName>%1$s</FirmwareName>\n" +
                "<Passport>%2$s</Passport>\n" +
                "</Action>\n", name, passport);

        return xml;
    }

    private String getTerminateXml() {
        // This reads the curPassport field rather than taking a parameter, so it terminates
        // whichever download was started last.
        String terminateXml = String.format("<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n", curPassport);
        return terminateXml;
    }

    private void regFilter() {
        IntentFilter iFilter = new IntentFilter();
        // Every device reply arrives under this single action. The receiver tells the replies
        // apart by device id and by the XML content.
        iFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, iFilter);
    }

    /**
     * Runs on the thread that created the activity, so the toast and dialog calls from TIME_OUT
     * happen there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.channel_request_timeout));
                    if (defaultDialog.isShowing()) {
                        defaultDialog.dismiss();
                    }
                    break;
                case SET_DOWN:
                    Intent intent = new Intent();
                    intent.putExtra("passport", curPassport);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The timeout only fires while the waiting dialog is still up; a reply that already
            // dismissed it makes this a no-op.
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int actionIndex = -1;
            // Whichever case is taken, control falls through into default. There, actionIndex
            // stays -1, and the broadcast is ignored, unless the action equals the registered
            // filter action.
            switch (action.hashCode()) {
                case -548281751:
                    if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                        actionIndex = 0;
                    }
                default:
                    switch (actionIndex) {
                        case 0:
                            String cmd = intent.getStringExtra("http");
                            String tag = intent.getStringExtra("tag");
                            String rootName = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(cmd));
                            String mac = intent.getStringExtra("deviceId");
                            // Replies for other devices are ignored. Because of this check, mac
                            // equals did in all code below.
                            if (mac == null || !mac.equals(did)) {
                                return;
                            }
                            if (rootName == null) {
                                return;
                            }
                            LogManager.e("dev_", cmd);
                            // Matching uses contains on the root name. The more specific roots are
                            // therefore tested before "Status", which is a substring of both
                            // "ResponseStatus" and "UpgradeStatus".
                            if (rootName.contains(GET_LIST_ALL_XML)) {
                                defaultDialog.dismiss();
                                XmlUtils.parseResponse(HttpUtils.getResponseXML(cmd));
                                // The list is replaced in place and the "more" entry is hidden. An
                                // empty or missing list leaves the current entries and shows a
                                // toast instead.
                                List<UPDATE_FIRMWARE> list = XmlUtils.parseFirmwares(HttpUtils.getResponseXML(cmd));
                                if (list != null && list.size() > 0) {
                                    layoutMore.setVisibility(View.GONE);
                                    listData.clear();
                                    listData.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_no_data));
                                }
                            } else if (rootName.contains("ResponseStatus")) {
                                // A generic status reply does not say which request it answers, so
                                // its requestURL decides the branch.
                                RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(cmd));
                                if (status.requestURL.contains(PUT_DOWNSTART_XML)) {
                                    defaultDialog.dismiss();
                                    // Status code 0 means the device began downloading;
                                    // showStepDialog then builds the steps and starts the status
                                    // poll.
                                    if ("0".equals(status.statusCode)) {
                                        showStepDialog();
                                    } else if (status.statusCode.equals("18028")) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_big));
                                        session.edit().putBoolean("update_big_false", true).commit();
                                    } else if (status.statusCode.equals("18013")) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_conflict));
                                        finish();
                                    } else if (status.statusCode.startsWith("180")) {
                                        Toast.makeText(UpdateActivity.this, String.format(getString(R.string.dev_cloud_tip_exception), status.statusCode), Toast.LENGTH_LONG).show();
                                    }

                                } else if (status.requestURL.contains(PUT_UPGRADE_XML)) {
                                    // A start-upgrade reply that arrives with no step dialog
                                    // active is ignored.
                                    if (lvList.size() == 0) {
                                        return;
                                    }
                                    if ("0".equals(status.statusCode)) {
                                        // Step two is highlighted, and result polling starts:
                                        // first after 30 s, then every 5 s until a reply reports
                                        // success.
                                        serviceStep = "two";
                                        String desc = getString(R.string.dev_cloud_upgrade_set);
                                        StepBean stepBean = new StepBean("two", desc, true);
                                        updateList("two", stepBean);
                                        resultTimer = new Timer();
                                        resultTimer.schedule(new ResultTask(), 30000, 5000);
                                    } else if (status.statusCode.equals("18034")) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_version_error));
                                        if (stepDialog != null) {
                                            stepDialog.dismiss();
                                        }
                                        finish();
                                    }
                                } else if (status.requestURL.contains(PUT_CANCEL_XML)) {
                                    // This answers the cancel confirm, which showed the waiting
                                    // dialog. Here the reply only closes that dialog.
                                    if (defaultDialog != null) {
                                        defaultDialog.dismiss();
                                    }
                                    if ("0".equals(status.statusCode)) {
                                    }
                                } else if (status.statusCode.equals("18015")) {
                                    statusTimer.cancel();
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_net_error));
                                    finish();
                                } else if (status.statusCode.startsWith("180")) {
                                    Toast.makeText(UpdateActivity.this, String.format(getString(R.string.dev_cloud_tip_exception), status.statusCode), Toast.LENGTH_LONG).show();
                                    statusTimer.cancel();
                                }

                            } else {
                                UPDATE_STATUS upStatus;
                                // This test must come before the "Status" test below, because
                                // "UpgradeStatus" also contains "Status" and would otherwise be
                                // parsed as download progress.
                                if (rootName.contains(GET_RESULT_XML)) {
                                    if (lvList.size() == 0) {
                                        return;
                                    }
                                    // Result polling stops at the first successful result reply.

                                    UPDATE_RESULT result = XmlUtils.parseUpdateResult(HttpUtils.getResponseXML(cmd));

                                    // Only a 200 response is evaluated. Anything else returns and
                                    // leaves resultTimer polling.
                                    if (200 == HttpUtils.getResponseCode(cmd)) {

                                    } else {
                                        return;
                                    }

                                    // Status "0" ends the process; any other status keeps the 5 s
                                    // polling going.
                                    if (result != null && "0".equals(result.Status)) {
                                        resultTimer.cancel();
                                        // The upgrade is done, so the next download gets a new passport.
                                        session.edit().putBoolean("update_big_false", false).commit();
                                        String desc = getString(R.string.dev_cloud_upgrad_suc);
                                        StepBean stepBean = new StepBean("three", desc, true);
                                        updateList("three", stepBean);

                                        // The 3 s delay keeps step three visible before the dialog
                                        // closes and the activity finishes.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                stepDialog.dismiss();
                                                finish();
                                            }
                                        }, 3000);
                                    }
                                } else if (rootName.contains(GET_DOWNSTATE_XML)) {
                                    if (lvList.size() == 0) {
                                        return;
                                    }
                                    upStatus = XmlUtils.parseUpdateStatus(HttpUtils.getResponseXML(cmd));
                                    // Status "1" means the download is in progress, and step one
                                    // shows the percentage.
                                    if (upStatus.Status.equals("1")) {
                                        int sent = Integer.parseInt(upStatus.SentSize);
                                        int total = Integer.parseInt(upStatus.TotalSize);
                                        float donwloan = (float) sent / total * 100;
                                        // Rounds to one decimal place. With sent 1 and total 3,
                                        // the ratio is 33.333…, times 10 is 333.33, rounded to
                                        // 333, and divided by 10 gives 33.3, shown as "33.3%".
                                        donwloan = (float) Math.round(donwloan * 10) / 10;

                                        String downing = UpdateActivity.this.getString(R.string.dev_cloud_downing);
                                        downing += " " + donwloan + "%";
                                        StepBean stepbean = new StepBean("one", downing, true);
                                        updateList("one", stepbean);
                                    } else if (upStatus.Status.equals("0")) {

                                    } else if (upStatus.Status.equals("2") && !isDownloaded) {
                                        isDownloaded = true;
                                        String down = UpdateActivity.this.getString(R.string.dev_cloud_download);
                                        StepBean stepbean = new StepBean("one", down, true);
                                        updateList("one", stepbean);
                                        statusTimer.cancel();
                                        // mac equals did here because of the earlier device check.
                                        String cmd1 = PUT_UPGRADE + "\r\n\r\n" + getUpdateStartXml(curPassport);
                                        DevicesManage.getInstance().cmd902(mac, cmd1, PUT_UPGRADE);
                                    } else if (upStatus.Status.equals("3")) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_download_fail));
                                        statusTimer.cancel();
                                        if (stepDialog != null) {
                                            stepDialog.dismiss();
                                        }
                                        finish();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        if (resultTimer != null) {
            resultTimer.cancel();
        }
    }

    /**
     * Runs on the Timer's own thread. It reads curPassport on every run, so each poll asks about
     * the current download.
     */
    class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            String getDownState = GET_DOWNSTATE + curPassport;
            DevicesManage.getInstance().cmd902(did, getDownState + " HTTP/1.1", GET_DOWNSTATE);
        }
    }

    /**
     * Polls the upgrade result for the current passport on resultTimer's thread.
     */
    class ResultTask extends TimerTask {

        @Override
        public void run() {
            String getResult = GET_RESULT + curPassport;
            DevicesManage.getInstance().cmd902(did, getResult + " HTTP/1.1", GET_RESULT);
        }
    }

    /**
     * Called only when a download start succeeds. It builds the steps with step one highlighted,
     * wires the two dialog buttons and starts the status poll.
     */
    private void showStepDialog() {
        lvList.add(new StepBean("one", getString(R.string.dev_cloud_downing), true));
        lvList.add(new StepBean("two", getString(R.string.dev_cloud_upgrade_set), false));
        lvList.add(new StepBean("three", getString(R.string.dev_cloud_upgrad_suc), false));

        stepDialog = new CustomDialog(UpdateActivity.this, R.style.CommonDialogStyle, R.layout.dialog_update);
        stepDialog.setCanceledOnTouchOutside(false);
        stepDialog.setCancelable(false);
        stepDialog.show();
        stepLv = (ListView) stepDialog.findViewById(R.id.dialog_update_lv);
        stepAdapter = new StepAdapter(UpdateActivity.this);
        stepLv.setAdapter(stepAdapter);

        // Hands the process to a service in this package, passing did, the passport and the
        // current stage. It then stops both local polls and closes the screen.
        stepDialog.findViewById(R.id.dialog_update_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.dps.ppcs.api.Update_Service.START_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("did", did);
                intent.putExtra("passport", curPassport);
                intent.putExtra("step", serviceStep);
                startService(intent);

                stepDialog.dismiss();
                if (statusTimer != null) {
                    statusTimer.cancel();
                }
                if (resultTimer != null) {
                    resultTimer.cancel();
                }

                finish();
            }
        });

        // Before the download completes, the user can confirm a terminate request.
        stepDialog.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the download is done, cancelling is refused and the "upgrade set" text is
                // shown instead.
                if (isDownloaded) {
                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_upgrade_set));
                    return;
                }
                new AlertDialog.Builder(UpdateActivity.this).setMessage(R.string.dev_update_cancel_alert)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The terminate body carries only the current passport.
                                String cancel = PUT_CANCEL + "\r\n\r\n" + getTerminateXml();
                                DevicesManage.getInstance().cmd902(did, cancel, PUT_CANCEL);

                                // A cancelled download keeps its passport stored, so the next
                                // attempt sends the same one.
                                session.edit().putBoolean("update_big_false", true).commit();

                                stepDialog.dismiss();
                                statusTimer.cancel();
                                // Clearing the steps makes the receiver drop any status replies
                                // that are still under way.
                                lvList.clear();

                                if (defaultDialog != null) {
                                    defaultDialog.show();
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 10000);
                                }
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        // The first poll goes out after 2 s and then every 2 s, until the download finishes,
        // fails, is cancelled or the screen ends.
        statusTimer = new Timer();
        statusTimer.schedule(new StatusTimerTask(), 2000, 2000);

        serviceStep = "one";
    }

    /**
     * Builds the start-upgrade body, which holds only the passport that tied the download
     * together.
     */
    private String getUpdateStartXml(String passport) {
        String startXml = String.format("<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n", passport);
        return startXml;
    }

    /**
     * One row of the step dialog. The step field is the key "one", "two" or "three", desc is the
     * text shown, and operate marks the row as highlighted.
     */
    class StepBean {
        public String step;
        public String desc;
        public boolean operate;

        public StepBean(String step, String desc, boolean operate) {
            this.step = step;
            this.desc = desc;
            this.operate = operate;
        }
    }

    /**
     * Rebuilds lvList in the fixed order one, two, three, swapping in stepBean at the named
     * position and keeping the other two. lvList must hold three entries, and a step other than
     * the three keys leaves the list as it was.
     */
    public void updateList(String step, StepBean stepBean) {
        StepBean one, two, three;
        one = lvList.get(0);
        two = lvList.get(1);
        three = lvList.get(2);

        if ("one".equals(step)) {
            lvList.clear();
            lvList.add(stepBean);
            lvList.add(two);
            lvList.add(three);

        } else if ("two".equals(step)) {
            lvList.clear();
            lvList.add(one);
            lvList.add(stepBean);
            lvList.add(three);

        } else if ("three".equals(step)) {
            lvList.clear();
            lvList.add(one);
            lvList.add(two);
            lvList.add(stepBean);
        }

        // Refreshes the dialog list so it shows the new text and highlight.
        stepAdapter.notifyDataSetChanged();
    }

    class StepAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public StepAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lvList.size();
        }

        @Override
        public Object getItem(int position) {
            return lvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final StepBean stepBean = lvList.get(position);
            final ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_step, null);
                viewholder.ivCur = (ImageView) convertView.findViewById(R.id.item_update_step_iv);
                viewholder.tvTitle = (TextView) convertView.findViewById(R.id.item_update_step_title);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            viewholder.tvTitle.setText(stepBean.desc);
            // Highlighted rows get the primary color and the selected circle drawable.
            if (stepBean.operate) {
                viewholder.tvTitle.setTextColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
                viewholder.ivCur.setBackgroundResource(R.drawable.lv_update_circle_sel);
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView ivCur;
            public TextView tvTitle;
        }
    }
}
