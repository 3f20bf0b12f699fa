/*
 * Runs the device list screen. Devices saved in the local database are loaded into the shared
 * FList, and when the user is logged in a cloud device list fetched over HTTP is merged in after
 * them. Connection status arrives asynchronously as broadcasts; receiver writes each result into
 * FList and redraws just that row through updateSingleRow. A Timer, pull-to-refresh, the title and
 * the refresh button each re-run checkAllCameras. The list also holds marker entries
 * (localDeviceInfo, cloudDeviceInfo), and DeviceAdapter draws section headers at computed
 * positions, so the click, long-click and delete handlers shift positions to step around them.
 * Entries reach the network only through connect(), which skips entries whose channel index is -1.
 */
package com.velleno.vstream.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.activity.DeviceAddActivity;
import com.velleno.vstream.activity.DeviceAddTypeActivity;
import com.velleno.vstream.activity.DeviceLanSearchActivity;
import com.velleno.vstream.activity.DevicevEditActivity;
import com.velleno.vstream.activity.LoginActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.NetWorkConfigActivity;
import com.velleno.vstream.activity.WifiConfigActivity;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.CAP_ALARM;
import com.velleno.vstream.model.xmlconfig.CAP_NVR;
import com.velleno.vstream.scan.CaptureActivity;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.MyHttpOperate;
import com.velleno.vstream.util.NetConnUtil;
import com.velleno.vstream.util.NetworkUtils;
import com.velleno.vstream.util.OkhttpManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.UrmetDataUtils;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.widget.XListView;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, XListView.IXListViewListener {

    /**
     * Message code that shows the blocking dialog during a cloud delete and queues DEL_FINISHED
     * ten seconds later as a timeout.
     */
    private static final int DEL_PREPARE = 100;

    /**
     * Message code for the delete timeout: if the dialog is still up after ten seconds it is
     * dismissed and a timeout toast is shown; the delete callbacks can dismiss it sooner.
     */
    private static final int DEL_FINISHED = 120;

    /**
     * Request lines passed to cmd902; the replies come back as GET_SET_CONFIG_BY_HTTP or
     * screenshot broadcasts. Single-channel devices get the capture request only when protocolType
     * is 0, and the capability request only when not yet flagged double-ircut or fast playback;
     * multi-channel devices get the third request.
     */
    private static final String GET_CAPTURE = "GET /Snapshot/1/1/RemoteImageCaptureV2?ImageFormat=jpg HTTP/1.1";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_HISTORY_SUPPORT = "GET /System/DeviceCap/1";

    private XListView mListView;

    private DeviceAdapter deviceAdapter;

    private Dialog exitDialog;

    /**
     * Empty-state view, shown when there is nothing to list and hidden as soon as a device is
     * added or the cloud list arrives.
     */
    private LinearLayout mNothingDevice;

    /**
     * Taken from MainActivity in initData; the left button toggles its secondary menu.
     */
    private SlidingMenu mSlidingMenu;

    private ImageView mLeftBtn, mRightBtn;

    /**
     * Its selected state picks what the refresh button does when logged in: selected re-fetches
     * the cloud list, unselected only rechecks status. It starts unselected and is set selected
     * when the cloud list POST fails.
     */
    private ImageView ivRefresh;


    /**
     * Add-device menu, built on first use and then reused; its three items route back to onClick.
     */
    private PopupWindow popupWindow;

    /**
     * Shared singleton holding every listed entry, devices and marker entries alike, in display
     * order; the adapter and all handlers index into it.
     */
    private FList flist;

    /**
     * Nickname and DID of the cloud-section marker entry.
     */
    public final static String CLOUD_DEVICE = "cloudDevice";

    /**
     * Taken from flist.list() once in initData; status checks iterate it, getView reads rows from
     * it, and indexOf on it gives the row passed to updateSingleRow.
     */
    private List<DeviceInfo> checkCameras;

    /**
     * Time of the last full status check. StatusTimerTask skips a tick if less than ten seconds
     * have passed, so a manual refresh delays the next automatic one.
     */
    private long startMills = 0;

    /**
     * Read from preferences in initCameraList. When true, the list may hold cloud devices and both
     * marker entries, which changes the position arithmetic in the click and adapter code.
     */
    private boolean isLogin = false;

    /**
     * Holds the stored access token, not an account name; the cloud list is fetched only when it
     * is non-null.
     */
    private String account;

    /**
     * Static, so it is shared by every instance of this fragment. It holds the cloud devices
     * merged into flist and is cleared on LOGIN_SUCCESS; its size sets where the cloud section
     * starts.
     */
    public static List<DeviceInfo> cloudDevices = new ArrayList<>();

    private TextView mTitle;
    /**
     * Marker entries are created lazily with -1 in their last three constructor arguments, where
     * real devices pass status and channel values.
     */
    private DeviceInfo cloudDeviceInfo;
    private DeviceInfo localDeviceInfo;
    public final static String LOCAL_DEVICE = "localDevice";
    /**
     * DID the edit screen is waiting on. The next status result for it (disconnect, auth failure
     * or channel info) is broadcast back through setEditDeviceStatus, and then the field is
     * cleared so only one reply is sent.
     */
    private String eidtDid = null;
    /**
     * Null while the fragment is hidden or destroyed; a queued timer tick checks this before it
     * runs.
     */
    private Timer mTimer;
    /**
     * Short blocking dialog for manual refreshes; each show is paired with a dismiss posted 1200
     * ms later.
     */
    private Dialog progressDialog;
    /**
     * Default preferences holding the login flag, the access token and the favourite name reset by
     * switchLiveView.
     */
    private SharedPreferences session;
    private NetConnUtil netConn;

    /**
     * Set from the AddSingleChannelActivity broadcast; while it is true, every channel-info result
     * also sends the refresh-all broadcast back.
     */
    private boolean isSendStatus = false;

    /**
     * SSID of the current Wi-Fi. A fixed prefix on it marks the phone as joined to a device's own
     * access point.
     */
    private String wifiName;

    /**
     * True when the SSID has that prefix. The row Wi-Fi button then opens WifiConfigActivity
     * instead of NetWorkConfigActivity.
     */
    private boolean isAPWifi = false;

    /**
     * False while paused, hidden or sent to the edit screen. It gates the extra capability and
     * snapshot requests, the access-point search in checkAllCameras, and HTTP config replies.
     */
    private boolean isResume = true;

    private static final String TAG = "DeviceFragment";
    /**
     * Request codes and handler message codes share one integer space here. New ones must not
     * collide with DEL_PREPARE, DEL_FINISHED or the 112xx toast codes handled by the same
     * handlers.
     */
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1000;
    private static final int REQUEST_CODE_CAMERA_EDIT = 1001;
    private static final int REQUEST_CODE_QUCODE_ADD_DEV = 1002;
    private static final int REQUEST_CODE_LAN_SEARCH_DEV = 1003;
    private static final int UPDATE_PULL_DOWN = 1004;
    private static final int UPDATE_DEV_STATUS = 1005;
    private static final int REQUEST_CODE_AP_WIFI_CONFIG = 1006;
    private static final int UPDATE_DEV_BY_URMET_LIST = 1007;


    /**
     * Snapshot directory, built once on the first updateDeviceSnapshot call.
     */
    private File imagePathFile = null;
    private String[] paths;
    /**
     * Receives the failure codes from the cloud list request: 11201 timeout, 11202 connection
     * refused, 11203 other I/O errors and 11206 unexpected HTTP codes. All four show the same
     * toast.
     */
    private Handler devListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11201:
                case 11202:
                case 11203:
                case 11206:
                    ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                    break;

            }
        }
    };
    /**
     * Receives ShakeManager results during the access-point search. Message 18 carries a JSON
     * object with ip and DID; other codes are ignored.
     */
    private Handler searchAPHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 18:
                    String info = msg.obj.toString();
                    if (!TextUtils.isEmpty(info)) {
                        try {
                            JSONObject ret = new JSONObject(info);
                            String ip = ret.getString("ip");
                            String did = ret.getString("DID");
                            if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip)) {
                                // Accepts a DID whose characters 1 to 4 equal either marker, or a
                                // 20-character DID. For example, "NZWYZP..." gives substring(1, 5)
                                // = "ZWYZ".
                                if ("ZWYZ".equals(did.substring(1, 5)) || did.length() == 20 || "GLSP".equals(did.substring(1, 5))) {
                                    // A DID that is already a local device ends the search,
                                    // because the device it was looking for is already listed.
                                    if (FList.getInstance().isLocalDevice(did)) {
                                        if (ShakeManager.getInstance().isShaking()) {
                                            ShakeManager.getInstance().stopShaking();
                                        }
                                        return;
                                    }

                                    // 20-character DIDs pass the filter above but stop here, so
                                    // only the prefix matches reach checkUID.
                                    if (did.length() == 20) {
                                        return;
                                    }
                                    if (ip.length() > 15) {
                                        return;
                                    }

                                    // checkUID checks the full six-character prefix. A match is
                                    // stored and listed by getAPDevice; a mismatch shows an error
                                    // and stops the search.
                                    if (checkUID(did)) {
                                        getAPDevice(did);
                                    } else {
                                        ToastUtil.showToast(getActivity(), getString(R.string.did_error));
                                        if (ShakeManager.getInstance().isShaking()) {
                                            ShakeManager.getInstance().stopShaking();
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };
    private OkHttpClient okHttpClient;
    /**
     * Handles every device broadcast on the main thread. Each case looks the DID up in flist and
     * returns early when the device is no longer listed, so late replies for deleted devices are
     * dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    String did = intent.getStringExtra("DID");
                    DeviceInfo deviceInfo = flist.getDeviceInfoById(did);
                    if (deviceInfo == null) {
                        return;
                    }

                    // A status of 1 starts password verification with the stored credentials, and
                    // the result comes back as RET_AUTH. Any other value, including the default 0
                    // when the extra is absent, marks the device disconnected (2).
                    int status = intent.getIntExtra("status", 0);

                    if (1 == status) {
                        DevicesManage.getInstance().verification(did, deviceInfo.getUserName(), deviceInfo.getPassWord());
                    } else {
                        // The edit screen receives the raw status value, not the 2 stored in
                        // flist.
                        if (eidtDid != null) {
                            if (did.equals(eidtDid)) {
                                setEditDeviceStatus(status);
                                eidtDid = null;
                            }
                        }

                        // The row is redrawn only when the stored state actually changes.
                        if (deviceInfo.getStatus() != 2) {
                            flist.setState(did, 2);
                            updateSingleRow(checkCameras.indexOf(deviceInfo));
                        }

                    }
                    break;

                // Arrives after a successful RET_AUTH triggers getDeviceInfo. It records the
                // channel count and device type, then chains the capability and HTTP requests.
                case "com.welteren.gcd10000.RET_DEVICEINFO":
                    String channel = intent.getStringExtra("channel");
                    String didt = intent.getStringExtra("DID");
                    String devType = intent.getStringExtra("dev_type");
                    if (channel == null) {
                        return;
                    }
                    int channelCount = Integer.parseInt(channel);
                    DeviceInfo deviceInfo2 = flist.getDeviceInfoById(didt);
                    if (deviceInfo2 == null) {
                        return;
                    }

                    // The connected state (1) is set only when validPwd is true; otherwise only
                    // channel and type are stored, so the row keeps its current status.
                    if (deviceInfo2.getStatus() != 1) {
                        if (deviceInfo2.validPwd)
                            deviceInfo2.setStatus(1);
                        flist.setChannelAndDevType(didt, channelCount, devType);
                        updateSingleRow(checkCameras.indexOf(deviceInfo2));

                    } else {
                        flist.setChannelAndDevType(didt, channelCount, devType);

                    }

                    // Its reply arrives as RET_DEVICECAP.
                    DevicesManage.getInstance().getDeviceCap(didt);

                    // Zero channels sends no HTTP request; the snapshot request goes only to
                    // single-channel devices with protocolType 0.
                    if (channelCount == 1) {
                        if (isResume) {
                            if (!deviceInfo2.isDoubleIrcut && !deviceInfo2.isFastPlayback) {
                                DevicesManage.getInstance().cmd902(didt, GET_DEVCAP, "");
                            }
                            if (deviceInfo2.protocolType == 0) {
                                DevicesManage.getInstance().cmd902(didt, GET_CAPTURE, "");
                            }
                        }

                    } else if (channelCount > 1) {
                        if (isResume)
                            DevicesManage.getInstance().cmd902(didt, GET_HISTORY_SUPPORT, "");
                    }

                    // Lets AddSingleChannelActivity know a device reported in after its refresh.
                    if (isSendStatus) {
                        setRefreshDeviceStatus();
                    }

                    if (eidtDid != null) {
                        if (didt.equals(eidtDid)) {
                            setEditDeviceStatus(1);
                            eidtDid = null;
                        }
                    }

                    break;

                // A "yes" mask flag enables the real-stream mask option. A "yes" Wi-Fi flag marks
                // the device as configurable, which shows the row's Wi-Fi button.
                case "com.welteren.gcd10000.RET_DEVICECAP": // device cap.
                    String support_mask_for_realstream = intent.getStringExtra("support_mask_for_realstream");
                    String wifi = intent.getStringExtra("wifi");
                    if ("yes".equals(support_mask_for_realstream)) {
                        String did2 = intent.getStringExtra("DID");
                        flist.setOpenMask(did2, true);
                    }

                    if ("yes".equals(wifi)) {
                        String did2 = intent.getStringExtra("DID");
                        DeviceInfo deviceInfo3 = flist.getDeviceInfoById(did2);
                        if (deviceInfo3 == null) {
                            return;
                        }
                        deviceInfo3.isAPDevice = true;
                        updateSingleRow(checkCameras.indexOf(deviceInfo3));
                    }

                    break;

                // Stores state 7 and the too-many flag; the flag is cleared at the start of the
                // next RET_AUTH for that DID.
                case "com.welteren.gcd10000.TOO_MANY_CLIENT":
                    {
                        String did2 = intent.getStringExtra("DID");
                        DeviceInfo deviceInfo3 = flist.getDeviceInfoById(did2);
                        if (deviceInfo3 == null) {
                            return;
                        }
                        flist.setTooMany(did2, true);
                        flist.setState(did2, 7);
                        updateSingleRow(checkCameras.indexOf(deviceInfo3));
                    }
                    break;

                // On "ok" the device is marked password-valid and channel info is requested; the
                // break skips the edit reply because RET_DEVICEINFO will send status 1. On
                // failure, DIDs starting with "p6s---" map result codes 21 and 22 to state 5
                // (wrong password) and any other code to 6 (connection failed); all other DIDs get
                // 5.
                case "com.welteren.gcd10000.RET_AUTH":
                    {
                        String did2 = intent.getStringExtra("DID");

                        flist.setTooMany(did2, false);
                        if ("ok".equals(result)) {
                            flist.setValidPwd(did2, true);
                            DevicesManage.getInstance().getDeviceInfo(did2);
                            break;
                        } else {
                            if (did2.startsWith("p6s---")) { // p6s
                                int resultCode = intent.getIntExtra("resultCode", -1);
                                if (resultCode == 21 || resultCode == 22) {
                                    flist.setValidPwd(did2, false);
                                    flist.setState(did2, 5);

                                    DeviceInfo deviceInfo3 = flist.getDeviceInfoById(did2);
                                    if (deviceInfo3 == null) {
                                        return;
                                    }
                                    updateSingleRow(checkCameras.indexOf(deviceInfo3));
                                } else {
                                    flist.setValidPwd(did2, false);
                                    flist.setState(did2, 6);

                                    DeviceInfo deviceInfo3 = flist.getDeviceInfoById(did2);
                                    if (deviceInfo3 == null) {
                                        return;
                                    }
                                    updateSingleRow(checkCameras.indexOf(deviceInfo3));
                                }
                            } else {
                                flist.setValidPwd(did2, false);
                                flist.setState(did2, 5);
                                DeviceInfo deviceInfo3 = flist.getDeviceInfoById(did2);
                                if (deviceInfo3 == null) {
                                    return;
                                }

                                updateSingleRow(checkCameras.indexOf(deviceInfo3));
                            }
                        }

                        // The lookup cannot return null here, because each failure branch above
                        // already returned when the device was missing.
                        if (eidtDid != null) {
                            if (did2.equals(eidtDid)) {
                                setEditDeviceStatus(flist.getDeviceInfoById(did2).getStatus());
                                eidtDid = null;
                            }
                        }
                    }
                    break;

                // A new login starts from an empty list; the cloud devices for the new account are
                // fetched again.
                case "LOGIN_SUCCESS":
                    flist.clear();

                    cloudDevices.clear();

                    break;

                // The edit screen saved a device. Recording its DID makes the next status result
                // go back to that screen, and resetting startMills delays the timer's next full
                // check.
                case "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS":
                    eidtDid = intent.getStringExtra("DID");

                    startMills = System.currentTimeMillis();

                    checkAllCameras();

                    break;

                case "AddSingleChannelActivity_UPDATE_ALLDEVICE_STATUS_SUCCESS":

                    isSendStatus = intent.getBooleanExtra("isSendStatus", false);

                    if (isSendStatus) {
                        startMills = System.currentTimeMillis();

                        checkAllCameras();
                    }
                    break;

                // Carries the HTTP-style replies to cmd902 requests. They are ignored while the
                // screen is not resumed, and a null xmlHead means the body held no XML to parse.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    if (!isResume)
                        return;

                    String xmlString = HttpUtils.getResponseXML(intent.getStringExtra("http"));
                    String xmlHead = HttpUtils.getHttpXmlInfo(xmlString);
                    if (xmlHead == null)
                        return;

                    LogManager.e("dev_", xmlString);

                    // A capability reply sets double-ircut only when ColorNight and
                    // IntelligentNight are both true, and also copies fast playback, the isUrmet
                    // flag and NVR history-stream support. The early returns for a missing device
                    // also skip the NVR parsing below.
                    if (xmlHead.contains("Device")) { // Capability
                        CAP_ALARM cap_ipc = XmlUtils.parseCAP(xmlString);
                        String deviceId = intent.getStringExtra("deviceId");
                        DeviceInfo deviceInfo4 = flist.getDeviceInfoById(deviceId);
                        if (cap_ipc != null && cap_ipc.ColorNight && cap_ipc.IntelligentNight) {
                            if (deviceInfo4 == null) {
                                return;
                            }

                            flist.setIrcutDeicice(deviceId, true);
                            updateSingleRow(checkCameras.indexOf(deviceInfo4));

                        }

                        if (cap_ipc != null && cap_ipc.fastPlayback) {
                            if (deviceInfo4 == null) {
                                return;
                            }

                            deviceInfo4.isFastPlayback = cap_ipc.fastPlayback;
                        }

                        if (cap_ipc != null && cap_ipc.isUrmetDev) {
                            if (deviceInfo4 != null)
                                deviceInfo4.isUrmet = true;
                        }

                        CAP_NVR capNVR = XmlUtils.parseNVRCap(xmlString);
                        if (capNVR != null) {
                            if (capNVR.SubHistoryStreamSupport.equals("TRUE")) {
                                if (deviceInfo4 != null)
                                    deviceInfo4.isHistoryStreamSupport = true;
                            }
                        }
                    }
                    break;

                // A new snapshot file was written, so every image path is rebuilt from the
                // directory and the list redrawn.
                case "SAVE_DEVICE_SNAPSHOT_SUCCESS":
                    updateDeviceSnapshot();

                    handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                    break;

                case "com.welteren.gcd10000.RET_SCREENSHOT_BY_HTTP":
                    updateDeviceSnapshot();

                    handler.sendEmptyMessage(UPDATE_DEV_STATUS);

                    break;

                // After network configuration the device leaves its access point. It is shown as
                // disconnected with zero channels and no Wi-Fi button until a later check
                // reconnects it.
                case "SET_APDEVICE_SUCCESS":

                    String did2 = intent.getStringExtra("DID");
                    if (!TextUtils.isEmpty(did2)) {
                        startMills = System.currentTimeMillis();
                        DeviceInfo deviceInfo4 = flist.getDeviceInfoById(did2);
                        if (deviceInfo4 == null) {
                            return;
                        }
                        deviceInfo4.setStatus(2);
                        deviceInfo4.setChannelSize(0);
                        deviceInfo4.isAPDevice = false;
                        updateSingleRow(checkCameras.indexOf(deviceInfo4));
                    }

                    break;
            }
        }
    };
    /**
     * Main-thread handler for dialog timing, toasts, redraws and ending pull-to-refresh;
     * background callbacks post here before touching views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case DEL_PREPARE:
                    if (exitDialog == null) {
                        exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(
                                R.color.cache);
                        exitDialog.setCancelable(false);
                    }

                    exitDialog.show();
                    // If the delete callback has not dismissed the dialog within ten seconds,
                    // DEL_FINISHED closes it.
                    handler.sendEmptyMessageDelayed(DEL_FINISHED, 10000);

                    break;

                case DEL_FINISHED:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(getActivity(), getString(R.string.channel_request_timeout));
                    }

                    break;

                case 11203:
                case 11209:
                    ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                    break;
                // Shows the empty view only when both lists are empty; it never hides it, since
                // UPDATE_DEV_BY_URMET_LIST and the add paths do that.
                case UPDATE_DEV_STATUS:
                    if (flist.size() <= 0 && cloudDevices.size() == 0)
                        mNothingDevice.setVisibility(View.VISIBLE);

                    deviceAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_DEV_BY_URMET_LIST:
                    if (mNothingDevice.getVisibility() != View.GONE)
                        mNothingDevice.setVisibility(View.GONE);
                    deviceAdapter.notifyDataSetChanged();
                    break;
                // Stops the pull-to-refresh spinner and stamps the current time as the last
                // refresh.
                case UPDATE_PULL_DOWN:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    mListView.setRefreshTime(sdf.format(new Date()));
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_manager, container, false);
        mListView = (XListView) view.findViewById(R.id.lv_dev_manager);
        mNothingDevice = (LinearLayout) view.findViewById(R.id.ll_nothing);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        ivRefresh = (ImageView) view.findViewById(R.id.cam_iv_refresh);
        ivRefresh.setSelected(false);
        return view;
    }

    @Override
    protected void initData() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        flist = FList.getInstance();
        checkCameras = flist.list();

        regFilter();

        // Locks the host activity to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        deviceAdapter = new DeviceAdapter(mActivity);

        session = PreferenceManager.getDefaultSharedPreferences(mActivity);

        initCameraList();

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mListView.setRefreshTime(sdf.format(new Date()));
        mListView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mTimer = new Timer();
        mTimer.schedule(new StatusTimerTask(), 10 * 1000, 10 * 1000);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        mTitle.setOnClickListener(this);

        ivRefresh.setOnClickListener(this);

        netConn = new NetConnUtil(mActivity);

        wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
        // On a device's own access point, ShakeManager searches for five seconds and reports each
        // result to searchAPHandler.
        if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("URM_")) {
            isAPWifi = true;
            ShakeManager.getInstance().setHandler(searchAPHandler);
            ShakeManager.getInstance().setSearchTime(5 * 1000);
            ShakeManager.getInstance().shaking();
        }

        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            progressDialog.setContentView(R.layout.dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    R.color.cache);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        startMills = System.currentTimeMillis();
        checkAllCameras();
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    /**
     * This runs on the main thread; the Timer task posts it through handler. The list redraw is
     * posted through handler as well.
     */
    private final void checkAllCameras() {
        wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
        if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("URM_") && isResume) {
            isAPWifi = true;
            ShakeManager.getInstance().setHandler(searchAPHandler);
            ShakeManager.getInstance().setSearchTime(5 * 1000);
            ShakeManager.getInstance().shaking();
        } else {
            isAPWifi = false;
        }

        // Entries with channel index -1 pass through connect() without a request.
        for (DeviceInfo deviceInfo : checkCameras) {
            if (deviceInfo.getStatus() != 1) {
                String cameraId = deviceInfo.getDid();

                flist.setState(cameraId, 0);
                connect(deviceInfo);
            } else {
                connect(deviceInfo);
            }
        }

        // Queued for the current uptime, so the redraw runs after the current message finishes,
        // not inside it.
        Message message = Message.obtain();
        message.what = UPDATE_DEV_STATUS;
        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DoubleClickAble.isFastDoubleClick())
            return;
        if (position == 0) {
            return;
        }

        position = position - 1;

        if (isLogin) {
            if (cloudDevices.size() > 0) {
                if (flist.list().contains(localDeviceInfo)) {
                    if (position == flist.size() - (cloudDevices.size() + 1)) {
                        return;
                    }
                }

                if (position == 0) {
                    return;
                }
            } else {
                if (flist.list().contains(localDeviceInfo)) {
                    if (position == 0) {
                        return;
                    }
                }
            }
        } else {
            if (flist.list().contains(localDeviceInfo)) {
                if (position == 0) {
                    return;
                }
            }
        }


        // Null means there is no entry at that index.
        DeviceInfo deviceInfo = flist.get(position);
        if (deviceInfo == null)
            return;
        String cameraId = deviceInfo.getDid();
        int channelCount = deviceInfo.getChannelSize();
        String deviceName = deviceInfo.getNickName();

        // Only a connected device with a known channel count opens live view. A connected device
        // with zero channels is rechecked unless it reported too many clients. Every other state
        // shows a toast naming it.
        if (deviceInfo.getStatus() == 1) {
            if (deviceInfo.getChannelSize() > 0)
                this.switchLiveView(deviceInfo.getDid(),
                        deviceInfo.getChannelSize(), deviceInfo.getNickName());
            else {
                if (deviceInfo.isTooManyClient()) {
                    ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_too_many).toString());
                } else {
                    if (deviceInfo.getChannelSize() <= 0) {
                        connect(deviceInfo);
                        ToastUtil.showToast(mActivity, getText(R.string.unkonw_channel).toString());
                    } else {
                        this.switchLiveView(deviceInfo.getDid(),
                                deviceInfo.getChannelSize(), deviceInfo.getNickName());
                    }
                }
            }
        } else if (deviceInfo.getStatus() == 0) {
            ToastUtil.showToast(mActivity, getString(R.string.connstus_connecting));
        } else if (deviceInfo.getStatus() == 2) {
            ToastUtil.showToast(mActivity, getString(R.string.connstus_disconnect));
        } else if (deviceInfo.getStatus() == 3) {
            ToastUtil.showToast(mActivity, getString(R.string.connstus_unknown_device));
        } else if (deviceInfo.getStatus() == 4) {
            ToastUtil.showToast(mActivity, getString(R.string.connstus_time_out));
        } else if (deviceInfo.getStatus() == 5) {
            ToastUtil.showToast(mActivity, getString(R.string.connstus_wrong_password));
        } else if (deviceInfo.getStatus() == 6) {
            ToastUtil.showToast(mActivity, getString(R.string.connstus_connection_failed));
        } else if (deviceInfo.getStatus() == 7) {
            ToastUtil.showToast(mActivity, getString(R.string.connstus_connection_too_many));
        } else
            ToastUtil.showToast(mActivity, getString(R.string.no_used_equipment));
    }

    /**
     * Rebuilds the live-view channel list with 0-based indexes named "<channel> 1" to "<channel>
     * n", then asks the fragment tagged "MENU" to switch to playback and resets the stored
     * favourite name. Nothing happens after the toast when channelCount is 0.
     */
    private void switchLiveView(String did, int channelCount, String deviceName) {
        if (channelCount == 0) {
            ToastUtil.showToast(mActivity, getString(R.string.no_used_equipment));
            return;
        }

        flist.clearLiveViews();
        String channel = getString(R.string.channel);
        for (int i = 0; i < channelCount; i++) {
            String name = String.format("%s %d", channel, i + 1);
            flist.addLiveViewData(new ChannelInfo(did, i, false, name,
                    deviceName, channelCount));
        }
        FList.setDeviceMenegment(true);
        MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("MENU");
        if (menuFragment != null) {
            menuFragment.jump2PlayItem();
            session.edit().putString("favo_name", "NONE").commit();
        }
    }

    /**
     * Every broadcast in this filter is handled by receiver. From Android 13 a runtime receiver
     * must state whether it is exported; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
     */
    private final void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.TOO_MANY_CLIENT");// 设备连接不可以

        intentFilter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");// 设备连接状态

        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICECAP");

        intentFilter.addAction("com.welteren.gcd10000.RET_AUTH");// 验证

        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");// 通道

        intentFilter.addAction("LOGIN_SUCCESS");// 登陆成功

        intentFilter.addAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS"); // 编辑界面是否删除设备
        intentFilter//AddSingleChannelActivity(添加多通道界面)是否添加或者删除通道刷新列表
                .addAction("AddSingleChannelActivity_UPDATE_ALLDEVICE_STATUS_SUCCESS");
        intentFilter
                .addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intentFilter
                .addAction("SET_APDEVICE_SUCCESS");// 配网成功
        intentFilter
                .addAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");// 保存缓存
        intentFilter.addAction("com.welteren.gcd10000.RET_SCREENSHOT_BY_HTTP"); // 设备截屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (position == 0)
            return false;

        if (isLogin) {
            if (cloudDevices.size() > 0) {
                if (flist.list().contains(localDeviceInfo)) {
                    if (position - 1 == flist.size() - (cloudDevices.size() + 1)) {
                        return true;
                    }
                }
                if (position == 1) {
                    return true;
                }
            } else {
                if (flist.list().contains(localDeviceInfo)) {
                    if (position == 1) {
                        return true;
                    }
                }
            }
        } else {
            if (flist.list().contains(localDeviceInfo)) {
                if (position == 1) {
                    return true;
                }
            }
        }
        // A position past the list, such as the footer, is not consumed.
        if (position - 1 >= flist.size())
            return false;
        new AlertDialog.Builder(getActivity())
                .setMessage(getText(R.string.tips_remove_camera_confirm))
                .setTitle(getText(R.string.tips_warning))
                .setPositiveButton(getText(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Rows after the cloud header are cloud devices and are deleted on
                                // the server. For example, size 6 with 2 cloud devices puts the
                                // header at index 3, so indexes 4 and 5 go this way; the UUID
                                // identifies them there.
                                if (isLogin && position - 1 > flist.size() - (cloudDevices.size() + 1) && cloudDevices.size() > 0) {
                                    handler.sendEmptyMessage(DEL_PREPARE);

                                    smabitDeleteDeviceTask(position - 1, flist
                                            .get(position - 1).getUUID());

                                    dialog.dismiss();
                                } else {
                                    // A local delete removes the snapshot files listed in the
                                    // database first, then the snapshot and device rows, then the
                                    // entry in flist, so no files are left without a database row.
                                    DeviceInfo deviceInfo = flist.get(position - 1);
                                    DatabaseManager dbManager = new DatabaseManager(getActivity());
                                    SQLiteDatabase db = dbManager.getReadableDatabase();
                                    Cursor snapshot = db.query("snapshot", new String[]{"_id", "dev_uid",
                                                    "file_path", "time"}, "dev_uid = ?", new String[]{deviceInfo.getDid()}, null, null,
                                            "_id LIMIT 9999");
                                    while (snapshot.moveToNext()) {
                                        String path = snapshot.getString(2);
                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }

                                    snapshot.close();
                                    db.close();
                                    dbManager.removeSnapshotByUID(deviceInfo.getDid());
                                    dbManager.removeDeviceByUID(deviceInfo.getDid());

                                    FList.getInstance().delete(deviceInfo, position - 1);

                                    // Once no local devices remain, the local marker is removed.
                                    // For example, with the cloud marker present and 2 cloud
                                    // devices, a size of 4 leaves only the two markers and the two
                                    // cloud devices.
                                    if (isLogin && flist.list().contains(cloudDeviceInfo) &&
                                            flist.size() - (cloudDevices.size() + 2) == 0) {
                                        flist.delete(localDeviceInfo, 0);
                                    } else if (isLogin && !flist.list().contains(cloudDeviceInfo) &&
                                            flist.size() - (cloudDevices.size() + 1) == 0) {
                                        flist.delete(localDeviceInfo, 0);
                                    }

                                    // A local marker left as the only entry is removed as well.
                                    if (flist.size() == 1 &&
                                            flist.list().contains(localDeviceInfo)) {
                                        flist.deleteCloudDevice(localDeviceInfo);
                                    }

                                    if (flist.size() <= 0)
                                        mNothingDevice.setVisibility(View.VISIBLE);
                                    else
                                        mNothingDevice.setVisibility(View.GONE);

                                    deviceAdapter.notifyDataSetChanged();
                                    // The connection is dropped after the entry leaves the list,
                                    // so a late status broadcast finds no entry and is ignored.
                                    DevicesManage.getInstance().disconnectDevice(deviceInfo.getDid());
                                    dialog.dismiss();
                                }

                            }
                        })
                .setNegativeButton(getText(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MANUALLY_ADD_DEV:
                if (data != null) {
                    // The returned DID is looked up in flist, where the add screen is expected to
                    // have placed it, and then connected.
                    String result = (String) data.getExtras().get("DID");

                    if (flist.isLocalDevice(result))
                        mNothingDevice.setVisibility(View.GONE);

                    DeviceInfo deviceInfo = flist.getDeviceInfoById(result);
                    connect(deviceInfo);
                    deviceAdapter.notifyDataSetChanged();

                    // Re-reads the SSID so the Wi-Fi button opens the right screen for the new
                    // device.
                    wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                    if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("URM_")) {
                        isAPWifi = true;
                        ShakeManager.getInstance().setHandler(searchAPHandler);
                        ShakeManager.getInstance().setSearchTime(5 * 1000);
                    }
                }
                break;
            case REQUEST_CODE_QUCODE_ADD_DEV:
                if (data != null) {
                    // The scanned text is passed on unchanged as the DID; an empty scan is
                    // reported as a failed add.
                    String result = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(result)) {
                        goAddEquipment(result);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
                    }
                }
                break;
            case REQUEST_CODE_LAN_SEARCH_DEV:
                if (data != null) {
                    String result = data.getStringExtra("DID");
                    String deviceName = data.getStringExtra("ip");
                    if (!TextUtils.isEmpty(result)) {
                        Intent in = new Intent(mActivity, DeviceAddActivity.class);
                        in.putExtra("DID", result);
                        in.putExtra("ip", deviceName);
                        startActivityForResult(in, REQUEST_CODE_MANUALLY_ADD_DEV);
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
                    }
                }
                break;
            case REQUEST_CODE_CAMERA_EDIT:
                // Only a save result matters. The device is reset to connecting and rechecked,
                // with the progress dialog shown for 1200 ms.
                if (resultCode == DevicevEditActivity.RESULT_OK_BY_EDIT) {
                    progressDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1200);
                    if (data != null) {
                        Bundle b = data.getExtras();
                        String did = (String) b.get("DID");

                        if (did != null && did.length() > 0) {
                            flist.setState(did, 0);
                            DeviceInfo deviceInfo = flist.getDeviceInfoById(did);
                            connect(deviceInfo);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            isResume = false;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } else {
            isResume = true;
            startMills = System.currentTimeMillis();
            checkAllCameras();
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new StatusTimerTask(), 10 * 1000, 10 * 1000);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (receiver != null)
            getActivity().unregisterReceiver(receiver);

        for (DeviceInfo deviceInfo : flist.list()) {
            DevicesManage.getInstance().disconnectDevice(deviceInfo.getDid());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.iv_right_back:

                showPopupWindow(v);
                break;

            case R.id.ll_qrcode_add:
                Intent intent2 = new Intent(mActivity, CaptureActivity.class);
                intent2.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent2, REQUEST_CODE_QUCODE_ADD_DEV);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                if (popupWindow != null)
                    popupWindow.dismiss();
                break;

            case R.id.ll_manually_add:
                goAddEquipmentType();
                if (popupWindow != null)
                    popupWindow.dismiss();
                break;

            case R.id.ll_lan_scan_add:
                Intent intent1 = new Intent(mActivity, DeviceLanSearchActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_LAN_SEARCH_DEV);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                if (popupWindow != null)
                    popupWindow.dismiss();
                break;
            case R.id.tv_top_title:
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }, 1200);
                startMills = System.currentTimeMillis();
                checkAllCameras();
                break;
            case R.id.cam_iv_refresh:
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }, 1200);
                // With a login and token, a selected refresh icon re-fetches the cloud list;
                // otherwise only status is rechecked.
                if (isLogin && account != null) {
                    if (ivRefresh.isSelected()) {
                        smabitInitCameraList();
                    } else {
                        checkAllCameras();
                    }
                } else {
                    checkAllCameras();
                }
                break;
            default:
                break;
        }
    }

    private void goAddEquipment(String result) {
        Intent intent = new Intent(mActivity, DeviceAddActivity.class);
        intent.putExtra("DID", result);
        startActivityForResult(intent, REQUEST_CODE_MANUALLY_ADD_DEV);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goAddEquipmentType() {
        Intent intent = new Intent(mActivity, DeviceAddTypeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MANUALLY_ADD_DEV);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The popup is half the screen width plus 50 px and opens half a screen right of the button;
     * on a 1080 px screen it is 590 px wide at offset 540. ColorDrawable(0xffffff) has alpha 0 and
     * so is transparent.
     */
    private void showPopupWindow(View v) {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        if (popupWindow == null) {
            View popupView = LayoutInflater.from(mActivity).inflate(R.layout.add_dev_popupwindow, null);
            popupWindow = new PopupWindow(popupView, width / 2 + 50, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置popupWindow背景
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
            //设置点击弹窗外隐藏自身
            popupWindow.setFocusable(true);
            //设置动画
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            popupView.findViewById(R.id.ll_manually_add).setOnClickListener(this);
            popupView.findViewById(R.id.ll_qrcode_add).setOnClickListener(this);
            popupView.findViewById(R.id.ll_lan_scan_add).setOnClickListener(this);
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(v, width / 2, 0);
        }
    }

    /**
     * Runs on the Timer's thread and only posts work to the main thread. startMills is overwritten
     * on every tick, so a manual refresh at 25 s skips the tick at 30 s and the next check runs at
     * 40 s.
     */
    class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (now - startMills >= 10 * 1000)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick queued before the timer was cancelled (hidden or destroyed) is dropped.
                        if (mTimer != null)
                            checkAllCameras();
                    }
                });
            startMills = now;
        }
    }

    /**
     * Row count comes from flist, while getView reads from checkCameras. Header rows are fresh
     * views without a tag and every device row is tagged with its holder, so a recycled header is
     * never reused as a device row.
     */
    private class DeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private String statusConnecting;

        private String statusconnected;

        private String statusDisconnect;
        private static final String INFO_FORMET = "%s %d";

        /**
         * One formatter reused for every row; the builder is emptied after each use so the texts
         * do not pile up.
         */
        private final StringBuilder builderBuilder;
        private final java.util.Formatter formatter;
        private int flistSize;
        private int localDeviceSize;
        private boolean isContainLocalDevice;
        private boolean isContainCloudDevice;
        private int cloudDeviceSize;


        public DeviceAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            statusConnecting = context.getText(R.string.connstus_connecting)
                    .toString();
            statusconnected = context.getText(R.string.connstus_connected)
                    .toString();
            statusDisconnect = context.getText(R.string.connstus_disconnect)
                    .toString();

            builderBuilder = new StringBuilder();
            formatter = new java.util.Formatter(builderBuilder);
        }

        @Override
        public int getCount() {
            return flist.size();
        }

        @Override
        public Object getItem(int position) {
            return flist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceInfo deviceInfo = checkCameras.get(position);

            // Layout numbers are recomputed on every call. For example, 6 entries with 2 cloud
            // devices give localDeviceSize = 6 - 3 = 3, with headers at 0 and 3 when both sections
            // hold devices.
            flistSize = checkCameras.size();
            cloudDeviceSize = cloudDevices.size();
            localDeviceSize = flistSize - (cloudDeviceSize + 1);
            isContainCloudDevice = cloudDeviceSize > 0;
            isContainLocalDevice = localDeviceSize > 0;

            if (isLogin) {
                if (position == 0 || position == localDeviceSize) {
                    if (isContainLocalDevice && isContainCloudDevice) {
                        View itemLinearLayout = mInflater.inflate(R.layout.item_listview_yunduan, null);
                        TextView tv_dev_title = (TextView) itemLinearLayout.findViewById(R.id.tv_dev_title);

                        if (position == 0) {
                            tv_dev_title.setText(getText(R.string.local_device_list).toString());
                        } else if (position == localDeviceSize) {
                            tv_dev_title.setText(getText(R.string.clouds_device_list).toString());
                        }

                        return itemLinearLayout;
                    }
                }

                if (position == 0 && isContainCloudDevice && !isContainLocalDevice) {
                    View itemLinearLayout = mInflater.inflate(R.layout.item_listview_yunduan, null);
                    TextView tv_dev_title = (TextView) itemLinearLayout.findViewById(R.id.tv_dev_title);

                    tv_dev_title.setText(getText(R.string.clouds_device_list).toString());

                    return itemLinearLayout;
                }

                if (position == 0 && !isContainCloudDevice && isContainLocalDevice) {
                    View itemLinearLayout = mInflater.inflate(R.layout.item_listview_yunduan, null);
                    TextView tv_dev_title = (TextView) itemLinearLayout.findViewById(R.id.tv_dev_title);

                    tv_dev_title.setText(getText(R.string.local_device_list).toString());

                    return itemLinearLayout;
                }

            } else {
                // Logged out, only the local header at position 0 appears, and only when there are
                // local devices.
                if (position == 0 && isContainLocalDevice) {
                    View itemLinearLayout = mInflater.inflate(R.layout.item_listview_yunduan, null);
                    TextView tv_dev_title = (TextView) itemLinearLayout.findViewById(R.id.tv_dev_title);

                    tv_dev_title.setText(getText(R.string.local_device_list).toString());

                    return itemLinearLayout;
                }
            }


            ViewHolder holder;

            // Header rows carry no tag, so a recycled header is inflated anew as a device row.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                convertView = mInflater.inflate(R.layout.item_listview_dev, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_dev_title);
                holder.uid = (TextView) convertView.findViewById(R.id.tv_dev_uid);
                holder.status = (TextView) convertView.findViewById(R.id.tv_dev_status);
                holder.type = (TextView) convertView.findViewById(R.id.tv_dev_type);
                holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
                holder.wifiLayout = (FrameLayout) convertView.findViewById(R.id.wifiLayout);
                holder.iv_dev_ircut = (ImageView) convertView.findViewById(R.id.item_dev_ircut);
                holder.iv_dev_icon = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                holder.title.setText(deviceInfo.getNickName(), TextView.BufferType.NORMAL);

                // protocolType 0 shows the DID itself; other protocols show didByProtocol.
                if (deviceInfo.protocolType == 0)
                    holder.uid.setText(deviceInfo.DID,
                            TextView.BufferType.NORMAL);
                else
                    holder.uid.setText(deviceInfo.didByProtocol, TextView.BufferType.NORMAL);

                // Shows "<label> <count>" through INFO_FORMET and leaves the text empty when the
                // count is unknown (0).
                if (deviceInfo.getChannelSize() > 0) {
                    String str = formatter.format(INFO_FORMET,
                            mActivity.getText(R.string.channel_count).toString(),
                            deviceInfo.getChannelSize()).toString();
                    holder.type.setText(str, TextView.BufferType.NORMAL);
                    builderBuilder.setLength(0);
                } else {
                    holder.type.setText("", TextView.BufferType.NORMAL);
                }

                int status = deviceInfo.getStatus();
                if (status == 0) {
                    holder.status.setText(statusConnecting, TextView.BufferType.NORMAL);
                } else if (status == 1) {
                    holder.status.setText(statusconnected, TextView.BufferType.NORMAL);
                } else if (status == 2) {
                    holder.status.setText(statusDisconnect, TextView.BufferType.NORMAL);
                } else if (status == 3) {
                    holder.status.setText(getText(R.string.connstus_unknown_device).toString());
                } else if (status == 4) {
                    holder.status.setText(getText(R.string.connstus_time_out).toString());
                } else if (status == 5) {
                    holder.status.setText(getText(R.string.connstus_wrong_password).toString());
                } else if (status == 6) {
                    holder.status.setText(getText(R.string.connstus_connection_failed).toString());
                } else if (status == 7) {
                    holder.status.setText(getText(R.string.connstus_connection_too_many).toString());
                }

                // Hands the edit screen the row index, channel count, status and cloud count.
                // isResume is cleared so capability and snapshot requests stop while editing.
                holder.eventLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DevicevEditActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("channel_count", flist.get(position).getChannelSize());
                                intent.putExtra("channel_connected", flist.get(position).getStatus());
                                intent.putExtra("mList_count", cloudDeviceSize);

                                startActivityForResult(intent,
                                        REQUEST_CODE_CAMERA_EDIT);
                                isResume = false;
                            }
                        });

                // A saved snapshot wins; otherwise rows up to localDeviceSize get the local icon
                // and later rows the network icon.
                if (deviceInfo.imagePath != null) {
                    ImageLoader.getInstance().displayImage(deviceInfo.imagePath, holder.iv_dev_icon);
                } else {
                    if (position <= localDeviceSize)
                        holder.iv_dev_icon.setImageResource(R.drawable.list_equipment);
                    else
                        holder.iv_dev_icon.setImageResource(R.drawable.list_network_equipment);
                }

                if (deviceInfo.isAPDevice) {
                    holder.wifiLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.wifiLayout.setVisibility(View.GONE);
                }

                if (deviceInfo.isDoubleIrcut) {
                    holder.iv_dev_ircut.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_dev_ircut.setVisibility(View.GONE);
                }

                // Network setup opens only for a connected device, and isAPWifi picks the screen;
                // other states show their toast.
                holder.wifiLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DeviceInfo deviceInfo = flist.get(position);
                        int status = deviceInfo.getStatus();

                        if (status == 1) {
                            if (isAPWifi) {
                                Intent intent = new Intent(getActivity(), WifiConfigActivity.class);
                                intent.putExtra("did", deviceInfo.getDid());
                                startActivityForResult(intent, REQUEST_CODE_AP_WIFI_CONFIG);
                            } else {
                                Intent intent = new Intent(getActivity(), NetWorkConfigActivity.class);
                                intent.putExtra("did", deviceInfo.getDid());
                                startActivityForResult(intent, REQUEST_CODE_AP_WIFI_CONFIG);
                            }
                        } else if (status == 0) {
                            ToastUtil.showToast(mActivity, statusConnecting);
                        } else if (status == 2) {
                            ToastUtil.showToast(mActivity, statusDisconnect);
                        } else if (status == 3) {
                            ToastUtil.showToast(mActivity, getString(R.string.connstus_unknown_device));
                        } else if (status == 4) {
                            ToastUtil.showToast(mActivity, getString(R.string.connstus_time_out));
                        } else if (status == 5) {
                            ToastUtil.showToast(mActivity, getString(R.string.connstus_wrong_password));
                        } else if (status == 6) {
                            ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_failed)
                                    .toString());
                        } else if (status == 7) {
                            ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_too_many)
                                    .toString());
                        } else
                            ToastUtil.showToast(mActivity, getString(R.string.no_used_equipment));
                    }
                });
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView title;
        TextView uid;
        TextView status;
        TextView type;
        ImageView iv_dev_ircut;
        ImageView iv_dev_icon;
        FrameLayout eventLayout;
        FrameLayout wifiLayout;
    }

    private void smabitInitCameraList() {
        // The request is sent with the stored token as a bearer token, and the reply is handled on
        // an OkHttp thread. Failures become devListHandler codes; 200 and 202 are parsed; 401
        // finishes the activity and opens login; any other code closes the response and shows a
        // toast.
        String token = session.getString(AppConstants.PREF_ACCESS_TOKEN, null);
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("User-Agent", "Vstream/1.0.1.9")
                .addHeader("Authorization", "Bearer " + token)
                .get()
                .url(AppConstants.URL_IOT_GET_CAMERAS)
                .build();
        OkhttpManager.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e instanceof SocketTimeoutException) {
                            devListHandler.sendEmptyMessage(11201);
                        } else if (e instanceof ConnectException) {
                            devListHandler.sendEmptyMessage(11202);
                        } else {
                            devListHandler.sendEmptyMessage(11203);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        int code = response.code();
                        if (code == 200 || code == 202) {
                            String body = response.body().string();
                            List<DeviceInfo> cloudDeviceList = UrmetDataUtils.getDevListByBody(body);
                            LogManager.e("okhttp", "list .. size" + cloudDeviceList.size() + " " + body);
                            // The callback runs on an OkHttp thread, so the merge into the list
                            // and the redraw are posted to the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only entries accepted by checkUID are kept and connected.
                                    if (cloudDeviceList != null && cloudDeviceList.size() > 0) {
                                        for (DeviceInfo info : cloudDeviceList) {
                                            if (checkUID(info.getDid())) {
                                                cloudDevices.add(info);
                                                connect(info);
                                            }
                                        }
                                    }

                                    // The cloud marker is added first. Cloud entries whose DID is
                                    // already listed are removed before all cloud devices are
                                    // appended. If the list then holds only the two markers and
                                    // the cloud devices, the local marker is removed.
                                    if (cloudDevices.size() > 0) {
                                        flist.put(cloudDeviceInfo);
                                        List<DeviceInfo> cdl = flist.list();
                                        List<String> ldl = flist.didList();
                                        for (DeviceInfo info : cloudDevices) {
                                            if (ldl.contains(info.getDid()))
                                                cdl.remove(info);
                                        }
                                        flist.putDevices(cloudDevices);
                                        if (flist.size() == cloudDevices.size() + 2)
                                            flist.list().remove(localDeviceInfo);
                                    }
                                    if (flist.size() > 0)
                                        handler.sendEmptyMessage(UPDATE_DEV_BY_URMET_LIST);
                                }
                            });
                        } else if (code == 401) {
                            // Finishing before starting LoginActivity removes this screen from the
                            // back stack.
                            getActivity().finish();
                            Intent intent = new Intent(new Intent(getActivity(), LoginActivity.class));
                            intent.putExtra(AppConstants.PUT_EXTRA_FLAG, true);
                            getActivity().startActivity(intent);
                            response.close();
                        } else {
                            response.close();
                            devListHandler.sendEmptyMessage(11206);
                        }
                    }
                });
    }

    private void urmetInitCamList2() {
        // Posts an empty form through MyHttpOperate, with its results sent to devListHandler.
        MyHttpOperate.submitPostData(devListHandler, "https://api.example/tool/webapi/private/index.php/mycamlist/", new HashMap<>(), "utf-8");
    }

    /**
     * Posts an empty form and merges the reply the same way as the bearer-token fetch. A failure
     * selects the refresh icon, so the next refresh tap fetches the list again.
     */
    private void urmetInitCamList() {
        RequestBody body = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .addHeader("User-Agent", "Vstream/1.0.1.9")
                .url("https://api.example/tool/webapi/private/index.php/mycamlist/")
                .post(body)
                .build();
        OkhttpManager.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ivRefresh.setSelected(true);
                        if (e instanceof SocketTimeoutException) {
                            handler.sendEmptyMessage(11201);
                        } else if (e instanceof ConnectException) {
                            handler.sendEmptyMessage(11202);
                        } else {
                            handler.sendEmptyMessage(11203);
                        }
                        LogManager.e("okhttp", "list .. error");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        List<DeviceInfo> cloudDeviceList = UrmetDataUtils.getDevListByBody(body);
                        LogManager.e("okhttp", "list .. size" + cloudDeviceList.size() + " " + body);
                        if (cloudDeviceList != null && cloudDeviceList.size() > 0) {
                            for (DeviceInfo info : cloudDeviceList) {
                                if (checkUID(info.getDid())) {
                                    cloudDevices.add(info);
                                    connect(info);
                                }
                            }
                        }

                        if (cloudDevices.size() > 0) {
                            flist.put(cloudDeviceInfo);
                            List<DeviceInfo> cdl = flist.list();
                            List<String> ldl = flist.didList();
                            for (DeviceInfo info : cloudDevices) {
                                if (ldl.contains(info.getDid()))
                                    cdl.remove(info);
                            }
                            flist.putDevices(cloudDevices);
                            if (flist.size() == cloudDevices.size() + 2)
                                flist.list().remove(localDeviceInfo);
                        }
                        if (flist.size() > 0)
                            handler.sendEmptyMessage(UPDATE_DEV_BY_URMET_LIST);
                    }
                });
    }

    /**
     * Loads saved devices newest first, up to 9999 rows, reading columns 0, 1, 2, 5, 6, 7 and 8.
     * Each device is added to flist and checked at once. The local marker is added only when at
     * least one local device exists. With a login and token the cloud list is fetched; without one
     * the snapshots are loaded.
     */
    private void initCameraList() {
        DatabaseManager dbHelper = new DatabaseManager(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor devices = db.query("device", new String[]{"_id",
                        "dev_nickname", "dev_uid", "dev_name", "dev_pwd", "view_acc",
                        "view_pwd", "event_notification", "camera_channel", "snapshot",
                        "ask_format_sdcard"}, null, null, null, null,
                "_id desc LIMIT 9999");

        if (devices.getCount() <= 0)
            mNothingDevice.setVisibility(View.VISIBLE);
        else
            mNothingDevice.setVisibility(View.GONE);

        while (devices.moveToNext()) {
            long Id = devices.getLong(0);
            String nickName = devices.getString(1);
            String uid = devices.getString(2);
            String view_acc = devices.getString(5);
            String view_pwd = devices.getString(6);
            int event_notify = devices.getInt(7);
            int channel_count = devices.getInt(8);

            final DeviceInfo dev = new DeviceInfo(Id, nickName, uid, view_acc, view_pwd, 0, event_notify, channel_count);
            flist.put(dev);

            connect(dev);
        }

        devices.close();
        db.close();

        isLogin = session.getBoolean(AppConstants.PREF_IS_LOGIN, false);
        account = session.getString(AppConstants.PREF_ACCESS_TOKEN, null);
        if (isLogin && account != null) {
            if (cloudDeviceInfo == null)
                cloudDeviceInfo = new DeviceInfo(0, CLOUD_DEVICE, CLOUD_DEVICE, "", "", -1, -1, -1);

            if (this.localDeviceInfo == null)
                this.localDeviceInfo = new DeviceInfo(0, LOCAL_DEVICE, LOCAL_DEVICE, "", "", -1, -1, -1);

            if (flist.size() > 0)
                flist.add(this.localDeviceInfo);

            smabitInitCameraList();
        } else {
            if (this.localDeviceInfo == null)
                this.localDeviceInfo = new DeviceInfo(0, LOCAL_DEVICE, LOCAL_DEVICE, "", "", -1, -1, -1);

            if (flist.size() > 0)
                flist.add(this.localDeviceInfo);

            updateDeviceSnapshot();
        }

    }

    /**
     * 删除云端设备
     */
    private void smabitDeleteDeviceTask(final int position, final String CameraId) {
        JsonObject json = new JsonObject();
        json.addProperty("CameraId", CameraId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        String token = session.getString(AppConstants.PREF_ACCESS_TOKEN, null);
        Request request = new Request.Builder()
                .addHeader("User-Agent", "Vstream/1.0.1.9")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + token)
                .url(AppConstants.URL_IOT_POST_DELETE_CAMERAS)
                .post(body)
                .build();
        OkhttpManager.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e instanceof SocketTimeoutException) {
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                                handler.removeMessages(DEL_FINISHED);
                            }
                        } else if (e instanceof ConnectException) {
                            handler.sendEmptyMessage(11203);
                        } else {
                            handler.sendEmptyMessage(11203);
                        }
                        LogManager.e("okhttp", "delete .. exeption");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        int code = response.code();
                        response.close();
                        if (code == 200) {
                            // The list is changed on the main thread, where the list view reads it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceInfo deviceInfo = (DeviceInfo) flist.get(position);
                                    flist.delete(deviceInfo, position);
                                    cloudDevices.remove(deviceInfo);
                                    if (cloudDevices.size() == 0) {
                                        flist.deleteCloudDevice(cloudDeviceInfo);
                                    }
                                    handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                                    DevicesManage.getInstance().disconnectDevice(deviceInfo.getDid());
                                }
                            });
                        } else if (code == 401) {
                            getActivity().finish();
                            Intent intent = new Intent(new Intent(getActivity(), LoginActivity.class));
                            intent.putExtra(AppConstants.PUT_EXTRA_FLAG, true);
                            startActivity(intent);
                        } else {
                            handler.sendEmptyMessage(11209);
                        }
                    }
                });
    }

    /**
     * Static and stateless: it only asks DevicesManage for a status check. Results arrive later as
     * GET_DEVICES_STATE broadcasts handled by receiver.
     */
    private static final void connect(DeviceInfo deviceInfo) {
        if (deviceInfo.getChannelIndex() != -1)
            DevicesManage.getInstance().checkStatus(deviceInfo.getDid());
    }

    /**
     * Sends the edit screen the status of the device it is waiting on.
     */
    private static final void setEditDeviceStatus(int status) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.setAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    private static final void setRefreshDeviceStatus() {
        Intent intent = new Intent();
        intent.setAction("DeviceFragment_RET_UPDATE_ALLDEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Stores a found access-point device with user "admin" and an empty password, using the middle
     * DID segment as its nickname. The local marker is removed and added again after the new
     * device, so it stays after it. The search stops once the device is listed.
     */
    private final void getAPDevice(String did) {
        String DID = getDidNumber(did);
        DatabaseManager dbManager = new DatabaseManager(getActivity());
        long Id = dbManager.addDevice(DID, did, "", "", "admin", "", 3, 0);
        DeviceInfo deviceInfo = new DeviceInfo(Id, DID, did, "admin", "", 0, 3, 0);
        if (FList.getInstance().size() == 0) {

            if (this.localDeviceInfo == null)
                this.localDeviceInfo = new DeviceInfo(0, LOCAL_DEVICE, LOCAL_DEVICE, "", "", -1, -1, -1);

            FList.getInstance().add(deviceInfo);
            FList.getInstance().add(this.localDeviceInfo);
        } else {
            if (this.localDeviceInfo == null)
                this.localDeviceInfo = new DeviceInfo(0, LOCAL_DEVICE, LOCAL_DEVICE, "", "", -1, -1, -1);

            if (FList.getInstance().list().contains(this.localDeviceInfo)) {
                FList.getInstance().deleteCloudDevice(this.localDeviceInfo);
            }

            FList.getInstance().add(deviceInfo);
            FList.getInstance().add(this.localDeviceInfo);
        }
        if (mNothingDevice.getVisibility() != View.GONE)
            mNothingDevice.setVisibility(View.GONE);

        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the second '-'-separated part only when there are at least three parts: "AB-123-CD"
     * gives "123", while "AB-123" gives "".
     */
    public final static String getDidNumber(String info) {
        String[] level = info.split("-");
        String Level = "";
        if (level != null && level.length > 2) {
            Level = level[1];
        }
        return Level;
    }

    /**
     * True only for DIDs starting with one of seven fixed six-character prefixes; the match is
     * case-sensitive and the length is not checked.
     */
    private final boolean checkUID(String did) {
        if (did.startsWith("NZWYZP") || did.startsWith("DZWYZN") || did.startsWith("NZWYZQ") || did.startsWith("BZWYZN") || did.startsWith("NGLSPN") || did.startsWith("NGLSPP") || did.startsWith("NGLSPD"))
            return true;
        else
            return false;
    }

    /**
     * Adapter position p is list position p + 1, because XListView puts its pull-to-refresh header
     * at list position 0. Its on-screen child is therefore at p + 1 - first. For example, with
     * first = 2 and position 5, the child is at index 4. An indexOf result of -1 (device not in
     * the list) is never >= 0, so nothing is redrawn.
     */
    private void updateSingleRow(int position) {
        // Visible positions include the list header, hence the -1 on both bounds.
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (position >= 0 && position >= first - 1 && position <= last - 1) {
            int childIndex = position - first + 1;
            View convertView = mListView.getChildAt(childIndex);
            deviceAdapter.getView(position, convertView, null);
        }
    }

    private void updateDeviceSnapshot() {
        for (DeviceInfo info : checkCameras) {
            info.imagePath = null;
        }

        if (imagePathFile == null)
            imagePathFile = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
        StringBuilder sBuilder = new StringBuilder(105);
        sBuilder.append("file://");

        paths = imagePathFile.list();

        if (paths != null && paths.length > 0) {
            for (String path : paths) {
                if (path == null || path.length() == 0)
                    continue;

                int index = path.indexOf("_snapshot");
                if (index != -1 && index != 0) {
                    String cameraId = path.substring(0, index);

                    sBuilder.setLength(7);
                    sBuilder.append(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
                    sBuilder.append(path);

                    DeviceInfo deviceInfo5 = flist.getDeviceInfoById(cameraId);
                    if (deviceInfo5 != null)
                        deviceInfo5.imagePath = sBuilder.toString();
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!isResume)
            isResume = true;

        deviceAdapter.notifyDataSetChanged();
    }

}
