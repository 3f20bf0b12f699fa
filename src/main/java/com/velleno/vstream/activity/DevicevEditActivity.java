/*
 * Shows one saved camera, taken from FList by the "position" extra, so it can be renamed, its
 * credentials changed, and its per-feature settings screens opened. setUpListeners fills the
 * fields and, for a connected device, sends requests through DevicesManage. The answers arrive as
 * broadcasts at receiver, which fills the status rows and shows the rows the device supports.
 * Saving goes through quit or quitProtocol: tail entries of a logged-in account go to a cloud
 * service on a worker thread or AsyncTask and finish through handler messages, while other entries
 * are written straight to FList and the local database. A firmware update chains
 * UpdateServerThread, a PUT of the fetched server XML to the device, a firmware-list request on
 * status "0", and finally UpdateActivity. isResume gates every broadcast, and handler's delayed
 * EDIT_FINISHED closes any progress dialog that gets no answer.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.fragment.DeviceFragment;
import com.velleno.vstream.fragment.DeviceHVRFragment;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.DEVICECAP;
import com.velleno.vstream.model.xmlconfig.EMAIL;
import com.velleno.vstream.model.xmlconfig.FTP;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.model.xmlconfig.MOVE;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.TIME;
import com.velleno.vstream.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DataUtils;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LanguageTypeUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.MyHttpOperate;
import com.velleno.vstream.util.OkhttpManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.UrmetDataUtils;
import com.velleno.vstream.util.XmlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One onClick serves every button and settings row, told apart by view id, because setUpListeners
 * registers this activity as the listener on all of them.
 */
public class DevicevEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created at most once, when a multi-channel device is connected, and added into
	 * dev_edit_hvr_layout; the null check in the status receiver keeps a second status broadcast
	 * from adding a second copy.
	 */
	private DeviceHVRFragment hvrFragment;
	private LinearLayout layoutHVR;
	private LinearLayout layoutAudio;
	
	private Button btnLocal;
	private LinearLayout tvGetStatus;
	private LinearLayout btnChannelManager;
	private EditText edtUID;
	private EditText edtNickName;
	private EditText edtUserName;
	private EditText edtSecurityCode;

	private ImageView backBtn;
	private ImageView keepBtn;
	private TextView mTitle;

	/**
	 * Device being edited, read from FList at index position in setUpListeners; most handlers and
	 * click cases dereference it without a null check.
	 */
	private DeviceInfo device;
	private FList flist;
	private TextView ivUpdate;
	/**
	 * Default shared preferences; read for "isLogin", for "account" in quitProtocol and for the
	 * access token in smabitEditDevSync.
	 */
	private SharedPreferences session;
	/**
	 * Read once in setUpView. Together with position and mList_count it decides whether a save
	 * goes to the cloud or to the local database only.
	 */
	private boolean isLogin = false;
	/**
	 * Set once a single-channel device has reported connected; passed to the device-info screen as
	 * the "ipc" extra.
	 */
	private boolean ipc = false;
	private Dialog exitDialog;
	private Dialog updateDialog;
	/**
	 * Version string from the latest RET_DEVICEINFO broadcast. The firmware-list branch compares
	 * it with the newest listed firmware to decide whether ivUpdate is shown.
	 */
	private String curVersion;
	/**
	 * Cache of the latest non-empty firmware list. When it holds entries, the update row opens
	 * UpdateActivity directly instead of querying again.
	 */
	private List<UPDATE_FIRMWARE> updateList;
	/**
	 * True only while a user tap on the update row waits for an answer. It makes the firmware-list
	 * branch open UpdateActivity, and it makes the empty-list and failure paths show a toast
	 * instead of staying silent.
	 */
	private boolean positiveUpdate = false;
	private TextView tvStatus;
	private TextView tvDid;
	private EditText edtIP;
	private EditText edtPort;
	private ImageView ivQR;
	private ImageView ipQR;

	private LinearLayout layoutTime;
	private LinearLayout layoutSecurity;
	private LinearLayout layoutMirror;
	private LinearLayout layoutIRCut;
	private LinearLayout layoutInfo;
	private LinearLayout layoutOSD;
	private LinearLayout layoutStream;
	private LinearLayout layoutDevInfo;

	private LinearLayout layoutSDCard;
	private LinearLayout layoutRecord;
	private LinearLayout wifiConfig;
	private LinearLayout layoutEmail;
	private LinearLayout layoutFtp;
	private LinearLayout layoutMove;
	private LinearLayout layoutNet;
	private LinearLayout layoutUpdate;

	private LinearLayout layoutImage;
	private LinearLayout layoutSnap;
	private LinearLayout layoutMobileNet;
	private LinearLayout layoutMosaic;

	private LinearLayout layoutIPC;
	private LinearLayout ll_zwp2p;
	private LinearLayout ll_protocol;

	/**
	 * These two flags record which receivers are registered, so onDestroy unregisters only those;
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private boolean isRegFilter = false;
	private boolean isRegFilterManager = false;

	private TextView tvTime;
	private TextView tvMirror;
	private TextView tvIRCut;
	private TextView tvMove;
	private TextView tvSDCard;
	private TextView tvApMode;
	private TextView tvEmail;
	private TextView tvFtp;
	private TextView tvInfoVersion;

	/**
	 * Gate for both broadcast handlers; onResume sets it, onPause and several onClick cases clear
	 * it, so a screen in the background ignores device replies.
	 */
	private boolean isResume = true;

	/**
	 * Channel count from the launching intent; passed on to ChannelsManager as a string.
	 */
	private int channel_count;
	/**
	 * Password that a save compares and stores. It starts as the stored device password and
	 * follows edtSecurityCode through its TextWatcher, trimmed.
	 */
	private String etPwd = "";
	/**
	 * Index of the device in FList; also forwarded to every DeviceConfigActivity screen so it
	 * opens the same entry.
	 */
	private int position;
	private boolean modifyNickName = false;
	private boolean modifyUsername = false;
	private boolean modifyPassword = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to pick which status
	 * row to refresh.
	 */
	private static final int REQUEST_CODE_SET_TIME = 894;
	private static final int REQUEST_CODE_SET_MIRROR = 895;
	private static final int REQUEST_CODE_SET_IRCUT = 896;
	private static final int REQUEST_CODE_SET = 893;
	private static final int REQUEST_CODE_SET_EMAIL = 902;
	private static final int REQUEST_CODE_SET_FTP = 903;
	private static final int REQUEST_CODE_SET_MOVE = 904;

	private static final String TAG = "DevicevEditActivity";

	/**
	 * Action broadcast by refreshDeviceStatus; the next constant is the reply action this screen
	 * listens for.
	 */
	public static final String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
	public static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
	
	/**
	 * Request lines sent with cmd902; the device's XML answers come back through the
	 * GET_SET_CONFIG_BY_HTTP broadcast.
	 */
	private static final String GET_TIME = "GET /System/Time";
	private static final String GET_DEVCAP = "GET /System/DeviceCap";
	private static final String GET_ALARM = "GET /Pictures/1/Motion";
	private static final String GET_EMAIL = "GET /Network/Email";
	private static final String GET_FTP = "GET /Network/FTP";
	private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
	
	/**
	 * Firmware query prefix; the code actually sends a full line with VersionType=default once the
	 * server-info PUT succeeds.
	 */
	private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";
	private static final String GET_UPDATELIST_XML = "FirmwareList";
	private static final String GET_UPDATELIST_XML_ERROR = "/System/CloudUpgradeFirmwareList";
	private static final String PUT_UPDATESERVER = "PUT /System/CloudUpgradeServerInfo";
	private static final String PUT_UPDATESERVER_XML = "/System/CloudUpgradeServerInfo";
	/**
	 * Substrings matched against the command name taken from each XML answer to choose the branch
	 * that parses it.
	 */
	private static final String GET_TIME_XML = "Time";
	private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
	private static final String GET_DEVCAP_XML = "Device";
	private static final String GET_ALARM_XML = "Motion";
	private static final String GET_EMAIL_XML = "EMail";
	private static final String GET_FTP_XML = "FTP";
	private static final String GET_IRCUT_XML = "IrCutFillter";

	private DEVICECAP cap;
	/**
	 * Connection status passed in as "channel_connected"; shown by setEditStatus at start-up, and
	 * a value of 1 allows channel-list handling for multi-channel devices.
	 */
	private int connstus_connected;
	/**
	 * Number of entries at the end of FList that quit and quitProtocol treat as cloud-shared
	 * devices when the user is logged in.
	 */
	private int mList_count;

	/**
	 * Registers receiver for every device reply this screen shows; setUpListeners calls it only
	 * when device is non-null.
	 */
	public void regFilter() {
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
		filter.addAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
		filter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
		filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
		filter.addAction("SET_APDEVICE_SUCCESS");
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
		filter.addAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
		filter.addAction("DeviceSecurityFragment_SET_PASSWORD_SUCCESS");
		registerReceiver(receiver, filter);
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_device);
	}

	/**
	 * Handles all device replies on the main thread. Each action updates one row or set of rows,
	 * and most branches first check that the reply's DID matches the edited device.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String did = "";
			String result = intent.getStringExtra("result");
			// Replies that arrive while another screen is on top are dropped, not queued, so rows
			// may stay stale until they are asked for again.
			if (!isResume) {
				return;
			}
			if (action.equals("com.welteren.gcd10000.RET_DEVICEINFO")) {
				did = intent.getStringExtra("DID");
				// The RET_DEVICEINFO broadcast can carry any device's DID; only a match with the
				// edited device updates this screen.
				if (device == null || !did.equals(device.getDid())) {
					return;
				}
				String ver = intent.getStringExtra("version");
				String model = intent.getStringExtra("model");
				curVersion = intent.getStringExtra("version");

				tvInfoVersion.setText(ver);
				// A model string containing "LTE" is the only thing that reveals the mobile
				// network row; any other model hides it again.
				if (model.contains("LTE")) {
					layoutMobileNet.setVisibility(View.VISIBLE);
				} else {
					layoutMobileNet.setVisibility(View.GONE);
				}
			} else if (action.equals(RET_UPDATE_DEVICE_STATUS_SUCCESS)) {
				// A missing "status" extra reads as -1 and is ignored, so the progress dialog from
				// EDIT_PREPARE stays until its 15 s timeout.
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {
					return;
				}
				// A status reply ends the wait started by the get-status click, whatever the
				// status value.
				if (exitDialog != null && exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
				setEditStatus(status);
				// The connected case repeats the start-up queries of setUpListeners, so a device
				// that was offline when the screen opened gets its rows filled after a manual
				// refresh.
				if (status == 1) {
					DevicesManage.getInstance().getDeviceInfo(device.getDid());
					getChannelSum();
					Toast.makeText(DevicevEditActivity.this, getString(R.string.get_device_status), Toast.LENGTH_LONG).show();

					// Devices flagged isUrmet never show the FTP and audio rows; this repeats the
					// start-up rule because the rows could be visible again.
					if (device.isUrmet) {
						layoutFtp.setVisibility(View.GONE);
						layoutAudio.setVisibility(View.GONE);
					}

					// protocolType 0 is the DID-based path. Here the single-channel queries run on
					// a status of 1 without the device.getStatus() check used in the other branch.
					if (device.protocolType == 0) {
						if (device.getChannelSize() == 1) {
							DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM, "");
							DevicesManage.getInstance().cmd902(device.getDid(), GET_EMAIL, "");
							DevicesManage.getInstance().cmd902(device.getDid(), GET_FTP, "");

							layoutIPC.setVisibility(View.VISIBLE);
							layoutTime.setVisibility(View.VISIBLE);
							layoutInfo.setVisibility(View.VISIBLE);
							layoutDevInfo.setVisibility(View.VISIBLE);
							
							ipc = true;
							// Only AP-capable devices get the Wi-Fi row; the network-card request
							// answers through RET_GET_NETWORK_INFO.
							if(device.isAPDevice){
								wifiConfig.setVisibility(View.VISIBLE);
								DevicesManage.getInstance().getNetcardInfo(device.getDid());
							}
							DevicesManage.getInstance().getMirrorMode(device.getDid(), "0");
							// Its answer, RET_DEVICECAP, decides whether the SD card and record
							// rows appear.
							DevicesManage.getInstance().getDeviceCap(device.getDid());
						}

					} else {
						// For IP-protocol devices a status of 1 in the broadcast is not enough;
						// the stored device status must also be 1 before its settings are queried.
						if (device.getChannelSize() == 1) {
							if (device.getStatus() == 1) {
								DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM, "");
								DevicesManage.getInstance().cmd902(device.getDid(), GET_EMAIL, "");
								DevicesManage.getInstance().cmd902(device.getDid(), GET_FTP, "");
								layoutIPC.setVisibility(View.VISIBLE);
								layoutInfo.setVisibility(View.VISIBLE);
								layoutDevInfo.setVisibility(View.VISIBLE);
								layoutTime.setVisibility(View.VISIBLE);
								ipc = true;
							}
						}

						if (device.getChannelSize() > 1) {
							if (device.getStatus() == 1) {
								// Guards against adding a second HVR fragment when more than one
								// connected-status broadcast arrives.
								if (hvrFragment == null) {
									FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
									hvrFragment = new DeviceHVRFragment();
									hvrFragment.setPosition(position);
									transaction.add(R.id.dev_edit_hvr_layout, hvrFragment);
									transaction.commit();
								}
								layoutHVR.setVisibility(View.VISIBLE);

								// The channel-list receiver is registered at most once here,
								// because its flag is checked first.
								if (!isRegFilterManager) {
									regFilterChannelMannager();
								}
								getChannelSum();

							}
						}
					}
				}

			} else if (action.equals("com.welteren.gcd10000.RET_GET_MIRROR_MODE")) {
				// Only "ok" replies change the text. An unknown mode string leaves the previous
				// mirror label unchanged.
				if ("ok".equals(result)) {// 成功
					String mode = intent.getStringExtra("mode");
					if ("up-down".equals(mode)) {
						tvMirror.setText(getString(R.string.dev_mirror_mode_up_down));
					} else if ("left-right".equals(mode)) {
						tvMirror.setText(getString(R.string.dev_mirror_mode_left_right));
					} else if ("center".equals(mode)) {
						tvMirror.setText(getString(R.string.dev_mirror_mode_center));
					}

				}
			} else if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
				if (!isResume) {
					return;
				}
				// The raw reply holds a whole HTTP-style response; the DID check below drops
				// replies meant for other devices.
				String http = intent.getStringExtra("http");
				did = intent.getStringExtra("deviceId");
				// 判断推送消息的设备是否是当前设备
				if (did == null || !did.equals(device.getDid())) {
					return;
				}
				// Malformed replies stop here before any XML parsing; getResponseXML then keeps
				// the XML part that the parsers read.
				if (!HttpUtils.checkInvalid(http)) {
					return;
				}
				http = HttpUtils.getResponseXML(http);

				// The command name is matched by substring in the order below, so the first branch
				// whose key it contains wins; a name containing both "IrCutFillter" and "Time"
				// would be handled as IR-cut.
				String strCmd = HttpUtils.getHttpXmlInfo(http);
				if (strCmd == null) {
					return;
				}
				if (strCmd.contains(GET_IRCUT_XML)) {
					IRCUT ircut = XmlUtils.parseIRCUT(http);
					if (ircut == null) {
						return;
					}
					// Each known mode maps to one label; any other value leaves the previous text
					// on screen.
					String mode = ircut.Mode;
					if ("color".equals(mode)) {
						tvIRCut.setText(getString(R.string.config_ircut_night_color));
					} else if ("intelligent".equals(mode)) {
						tvIRCut.setText(getString(R.string.config_ircut_night_intelligence));
					} else if ("passivity".equals(mode)) {
						tvIRCut.setText(getString(R.string.dev_ircut_mode_auto_passive));
					} else if ("day".equals(mode)) {
						tvIRCut.setText(getString(R.string.dev_ircut_mode_daytime));
					} else if ("night".equals(mode)) {
						tvIRCut.setText(getString(R.string.dev_ircut_mode_night));
					} else if ("initiative".equals(mode)) {
						tvIRCut.setText(getString(R.string.dev_ircut_mode_auto_active));
					} else if ("time".equals(mode)) {
						tvIRCut.setText(getString(R.string.dev_ircut_mode_timing));
					}
				} else if (strCmd.contains(GET_TIME_XML)) {
					TIME time = XmlUtils.parseTime(http);
					if (time != null) {
						// SystemTime is formatted as yyyyMMddTHHmmss
						String systemTime = time.SystemTime;
						// For an HHmmss part of "081502" the hour, minute and second parse to 8,
						// 15 and 2.
						int year = Integer.parseInt(systemTime.split("T")[0].substring(0, 4));
						int month = Integer.parseInt(systemTime.split("T")[0].substring(4, 6));
						int day = Integer.parseInt(systemTime.split("T")[0].substring(6, 8));
						int hour = Integer.parseInt(systemTime.split("T")[1].substring(0,2));
						int minute = Integer.parseInt(systemTime.split("T")[1].substring(2,4));
						int second = Integer.parseInt(systemTime.split("T")[1].substring(4,6));
						// Year, month and day are printed as plain ints while the clock parts are
						// zero-padded, so month 3 and hour 8 show as "-3-" and "08".
						tvTime.setText(year + "-" + month + "-"
								+ day + " " + String.format("%02d", hour) + ":"
								+ String.format("%02d", minute) + ":" + String.format("%02d", second));
					}
				} else if (strCmd.contains(GET_EMAIL_XML)) {
					EMAIL email = XmlUtils.parseEmail(http);
					if (email == null) {
						return;
					}
					if (email.enable) {
						tvEmail.setText(getString(R.string.on));
					} else {
						tvEmail.setText(getString(R.string.off));
					}
				} else if (strCmd.contains(GET_FTP_XML)) {
					FTP ftp = XmlUtils.parseFTP(http);
					if (ftp == null) {
						return;
					}
					if (ftp.enable) {
						tvFtp.setText(getString(R.string.on));
					} else {
						tvFtp.setText(getString(R.string.off));
					}
					// IR-cut and time are queried only after the FTP answer has arrived, so those
					// two rows fill in after FTP rather than at start-up.
					DevicesManage.getInstance().cmd902(device.getDid(), GET_IRCUT, "");
					DevicesManage.getInstance().cmd902(device.getDid(), GET_TIME, "");
				} else if (strCmd.contains(GET_ALARM_XML)) {
					MOVE move = XmlUtils.parseMove(http);
					if (move == null) {
						return;
					}
					if (move.enable) {
						tvMove.setText(getString(R.string.on));
					} else {
						tvMove.setText(getString(R.string.off));
					}
				} else if (strCmd.contains(GET_UPDATELIST_XML)) {
					// Only the first list entry is compared with the running version; the whole
					// list is kept for UpdateActivity.
					List<UPDATE_FIRMWARE> list = XmlUtils.parseFirmwares(http);
					if (list != null && list.size() > 0) {
						if (updateDialog != null && updateDialog.isShowing()) {
							updateDialog.dismiss();
						}
						UPDATE_FIRMWARE firmware = list.get(0);
						// For curVersion "2.1.0-87654321ab" the running build becomes "V2.1.0
						// 87654321"; ivUpdate is shown when the first firmware's Version differs
						// from that string.
						if (curVersion != null && curVersion.length() > 0) {
							if (curVersion.split("-").length > 1) {
								String temp = "V" + curVersion.split("-")[0];
								String buildTime = curVersion.split("-")[1].substring(0, 8);
								Log.e("dev_", temp + " " + buildTime);
								if (!firmware.Version.equals(temp + " " + buildTime)) {
									ivUpdate.setVisibility(View.VISIBLE);
								}
							}

						}
						// The list is cached even when the user did not tap update, so a later tap
						// can skip the server round trip.
						updateList = list;
						if (positiveUpdate) {
							Intent intent1 = new Intent(DevicevEditActivity.this, UpdateActivity.class);
							intent1.putExtra("list", (Serializable) list);
							intent1.putExtra("did", device.getDid());
							startActivity(intent1);
							// After UpdateActivity is started the cache is emptied, so the next
							// tap on the update row queries the device again.
							updateList.clear();
							positiveUpdate = false;
						}
					} else {
						if (positiveUpdate) {
							if (updateDialog != null && updateDialog.isShowing()) {
								updateDialog.dismiss();
							}
							ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.dev_cloud_no_data));
							// Flips positiveUpdate back to false, so the no-data toast appears
							// once per tap.
							positiveUpdate = !positiveUpdate;

						}
					}
				} else if (strCmd.contains("ResponseStatus")) {
					// A status answer to the server-info PUT is recognised by its request URL; any
					// other status answer only matters when its code starts with "180".
					RESPONSESTATUS status = XmlUtils.parseResponse(http);
					if (status.requestURL.contains(PUT_UPDATESERVER_XML)) {// 设置服务信息
						// Status "0" means the device accepted the server info. The firmware list
						// is requested only then, which is the next step of the update chain.
						if ("0".equals(status.statusCode)) {
							DevicesManage.getInstance().cmd902(device.getDid(), 
									"GET /System/CloudUpgradeFirmwareList?VersionType=default HTTP/1.1", "");
						}
					} else {
						// Any code starting with "180" closes the update dialog and shows the
						// request-timeout toast.
						if (status.statusCode.startsWith("180")) {
							if (updateDialog != null && updateDialog.isShowing()) {
								updateDialog.dismiss();
							}
							ToastUtil.showToast(DevicevEditActivity.this,
									getString(R.string.channel_request_timeout));
						}
						
					}
				}
			} else if (action.equals("SET_APDEVICE_SUCCESS")) {
				// Another screen reports that the AP device was configured, so this screen closes
				// without setting a result.
				finish();
			} else if (action.equals("com.welteren.gcd10000.RET_DEVICECAP")) {
				did = intent.getStringExtra("DID");

				// Capability replies for other devices are ignored, like device-info replies.
				if (device == null || !did.equals(device.getDid())) {
					return;
				}

				String sdcard = intent.getStringExtra("sd");
				// Only an "sd" value of "yes" reveals the SD card and record rows and asks for SD
				// card details; any other value leaves them as they were.
				if ("yes".equals(sdcard)) {
					layoutSDCard.setVisibility(View.VISIBLE);
					layoutRecord.setVisibility(View.VISIBLE);
					DevicesManage.getInstance().getSDcardInfo(device.getDid());
				}
			} else if (action.equals("com.welteren.gcd10000.RET_GET_NETWORK_INFO")) {
				if ("ok".equals(result)) {
					String apMode = intent.getStringExtra("apMode");
					// "AP" and "unknown" get their own labels; any other non-null mode is shown as
					// station mode.
					if (apMode.equals("AP")) {
						tvApMode.setText(getString(R.string.wifi_type_ap));
					} else if (apMode.equals("unknown")) {
						tvApMode.setText(getText(R.string.dev_ap_unknown));
					} else {
						tvApMode.setText(getString(R.string.wifi_type_sta));
					}
				}
			} else if (action.equals("com.welteren.gcd10000.RET_GET_SDCARD_INFO")) {
				if ("ok".equals(intent.getStringExtra("result"))) {
					// Both sizes are divided by 1024 twice and rounded half-up to two places:
					// "31457280" and "1572864" show as "1.5 / 30.0 G".
					double total = Double.parseDouble(intent.getStringExtra("total")) / 1024 / 1024;
					total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					double available = Double.parseDouble(intent.getStringExtra("available")) / 1024 / 1024;
					available = new BigDecimal(available).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					tvSDCard.setText(available + " / " + total + " G");
				}
			} else if (action.equals("DeviceSecurityFragment_SET_PASSWORD_SUCCESS")) {
				// The security screen has stored a new password in FList. Copying it into the
				// field also updates etPwd through the TextWatcher, so a later save compares
				// against the new value.
				DeviceInfo di = FList.getInstance().get(position);
				if(di!=null){
					edtSecurityCode.setText(di.getPassWord());
				}
			}
		}
	};

	@Override
	public void setUpView() {
		// Binds every view; setUpListeners must run afterwards because it relies on these
		// references.
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		keepBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);

		edtUID = (EditText) findViewById(R.id.edtUID);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);

		edtNickName = (EditText) findViewById(R.id.edtNickName);
		btnChannelManager = (LinearLayout) findViewById(R.id.btnChannelManager);
		// Login state is read once here, so logging in or out while this screen is open has no
		// effect on it.
		session = PreferenceManager.getDefaultSharedPreferences(DevicevEditActivity.this);
		isLogin = session.getBoolean("isLogin", false);
		tvStatus = (TextView) findViewById(R.id.tv_device_status);

		tvGetStatus = (LinearLayout) findViewById(R.id.tv_get_status);
		layoutTime = (LinearLayout) findViewById(R.id.dev_set_time_layout);
		layoutSecurity = (LinearLayout) findViewById(R.id.dev_set_security_layout);
		layoutMirror = (LinearLayout) findViewById(R.id.dev_set_mirror_layout);
		layoutIRCut = (LinearLayout) findViewById(R.id.dev_set_ircut_layout);
		layoutInfo = (LinearLayout) findViewById(R.id.dev_set_info_layout);
		layoutDevInfo = (LinearLayout) findViewById(R.id.dev_info_layout);
		layoutOSD = (LinearLayout) findViewById(R.id.dev_set_osd_layout);
		layoutStream = (LinearLayout) findViewById(R.id.dev_set_stream_layout);
		layoutSDCard = (LinearLayout) findViewById(R.id.dev_set_sdcard_layout);
		layoutRecord = (LinearLayout) findViewById(R.id.dev_set_record_layout);
		wifiConfig = (LinearLayout) findViewById(R.id.dev_wifi_config);

		layoutEmail = (LinearLayout) findViewById(R.id.dev_set_email_layout);
		layoutFtp = (LinearLayout) findViewById(R.id.dev_set_ftp_layout);
		layoutMove = (LinearLayout) findViewById(R.id.dev_set_move_layout);
		layoutNet = (LinearLayout) findViewById(R.id.dev_set_network_layout);
		layoutUpdate = (LinearLayout) findViewById(R.id.dev_update_layout);
		layoutAudio = (LinearLayout) findViewById(R.id.dev_set_audio_layout);

		layoutImage = (LinearLayout) findViewById(R.id.dev_set_image_layout);
		layoutSnap = (LinearLayout) findViewById(R.id.dev_set_snap_layout);
		layoutMobileNet = (LinearLayout) findViewById(R.id.dev_set_mobile_net_layout);
		layoutMosaic = (LinearLayout) findViewById(R.id.dev_set_mosaic_layout);

		layoutIPC = (LinearLayout) findViewById(R.id.edit_layout_ipc);
		layoutHVR = (LinearLayout) findViewById(R.id.dev_edit_hvr_layout);

		ivQR = (ImageView) findViewById(R.id.acti_edit_did_iv);
		tvDid = (TextView) findViewById(R.id.acti_edit_did);
		tvInfoVersion = (TextView) findViewById(R.id.dev_set_info_tv);

		tvTime = (TextView) findViewById(R.id.dev_set_time_tv);
		tvMirror = (TextView) findViewById(R.id.dev_set_mirror_tv);
		tvIRCut = (TextView) findViewById(R.id.dev_set_ircut_tv);

		btnLocal = (Button) findViewById(R.id.frag_dev_local2cloud);

		ll_zwp2p = (LinearLayout) findViewById(R.id.ll_zwp2p);
		ll_protocol = (LinearLayout) findViewById(R.id.ll_protocol);
		edtIP = (EditText) findViewById(R.id.edtIP);
		edtPort = (EditText) findViewById(R.id.edtPort);
		ipQR = (ImageView) findViewById(R.id.acti_edit_ip_iv);

		tvApMode = (TextView) findViewById(R.id.dev_wifi_mode);
		tvSDCard = (TextView) findViewById(R.id.dev_set_sdcard_tv);
		tvEmail = (TextView) findViewById(R.id.dev_set_email_tv);
		tvFtp = (TextView) findViewById(R.id.dev_set_ftp_tv);
		tvMove = (TextView) findViewById(R.id.dev_set_move_tv);

		ivUpdate = (TextView) findViewById(R.id.dev_set_update_iv);

		// Keeps etPwd in step with the password field, because quit saves etPwd and never reads
		// the field directly.
		edtSecurityCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				etPwd = s.toString().trim();
			}
		});

	}

	@Override
	public void setUpListeners() {
		// Reads the launch extras, fills the form from the device, sends the first status queries
		// and attaches all click listeners.
		flist = FList.getInstance();
		
		// The four extras are unboxed from Object, so each must be present as an Integer; a
		// missing one throws a NullPointerException here.
		channel_count = (int) getIntent().getExtras().get("channel_count");
		connstus_connected = (int) getIntent().getExtras().get("channel_connected");
		mList_count = (int) getIntent().getExtras().get("mList_count");
		mTitle.setText(getString(R.string.dialog_EditCamera));
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
		position = (int) getIntent().getExtras().get("position");
		device = flist.get(position);
		if (device != null) {
			edtUID.setText(device.getDid());
			edtUID.setEnabled(false);

			edtUserName.setText(device.getUserName());
			// Moves the cursor to the end of the user name; the same is done for the nickname
			// below.
			edtUserName.setSelection(device.getUserName().length());

			// Seeds the compared password from the stored device, since edtSecurityCode itself is
			// not filled here.
			etPwd = device.getPassWord();
			
			edtNickName.setText(device.getNickName());
			edtNickName.setSelection(device.getNickName().length());

			if (device.isUrmet) {
				layoutFtp.setVisibility(View.GONE);
				layoutAudio.setVisibility(View.GONE);
			}

			if (device.protocolType == 0) {
				tvDid.setText(device.getDid());
				// The QR image is built from the DID at 400 x 400 pixels; tapping it opens
				// QRActivity with the same DID.
				ivQR.setImageBitmap(generateBitmap(device.getDid(), 400, 400));
				ivQR.setOnClickListener(this);

				if (device.getChannelSize() == 1) {
					// Settings are queried only when the stored status is 1 (connected); otherwise
					// the rows stay hidden until a status refresh reports a connection.
					if (device.getStatus() == 1) {
						DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM, "");
						DevicesManage.getInstance().cmd902(device.getDid(), GET_EMAIL, "");
						DevicesManage.getInstance().cmd902(device.getDid(), GET_FTP, "");

						layoutIPC.setVisibility(View.VISIBLE);
						layoutInfo.setVisibility(View.VISIBLE);
						layoutDevInfo.setVisibility(View.VISIBLE);
						layoutTime.setVisibility(View.VISIBLE);
						ipc = true;
					
						if(device.isAPDevice){
							wifiConfig.setVisibility(View.VISIBLE);
							DevicesManage.getInstance().getNetcardInfo(device.getDid());
						}
						DevicesManage.getInstance().getMirrorMode(device.getDid(), "0");
						DevicesManage.getInstance().getDeviceCap(device.getDid());
					}
				}

				if (device.getChannelSize() > 1) {
					if (device.getStatus() == 1) {
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						hvrFragment = new DeviceHVRFragment();
						hvrFragment.setPosition(position);
						transaction.add(R.id.dev_edit_hvr_layout, hvrFragment);
						transaction.commit();
						layoutHVR.setVisibility(View.VISIBLE);

					}
				}

				// The channel-list receiver depends on the connected flag from the intent rather
				// than the stored device status used just above.
				if (device.getChannelSize() > 1 && connstus_connected == 1) {
					regFilterChannelMannager();
					getChannelSum();
				}

				// Device info is requested whatever the status; its answer fills the version row
				// and the mobile network row.
				DevicesManage.getInstance().getDeviceInfo(device.getDid());

			} else {
				ll_zwp2p.setVisibility(View.GONE);
				ll_protocol.setVisibility(View.VISIBLE);
				// didByProtocol holds "host:port" and is split at the last colon, so
				// "camhost:8000" gives edtIP "camhost" and edtPort "8000".
				String didByProtocol = device.didByProtocol;
				int pos = didByProtocol.lastIndexOf(":");
				String ip = didByProtocol.substring(0, pos);
				String port = didByProtocol.substring(pos + 1);
				edtIP.setText(ip);
				edtPort.setText(port);

				ipQR.setImageBitmap(generateBitmap(ip, 400, 400));
				ipQR.setOnClickListener(this);
				
				if (device.getChannelSize() == 1) {
					if (device.getStatus() == 1) {
						DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM, "");
						DevicesManage.getInstance().cmd902(device.getDid(), GET_EMAIL, "");
						DevicesManage.getInstance().cmd902(device.getDid(), GET_FTP, "");

						layoutIPC.setVisibility(View.VISIBLE);
						layoutInfo.setVisibility(View.VISIBLE);
						layoutDevInfo.setVisibility(View.VISIBLE);
						ipc = true;
						// On this path device info is requested only for a connected
						// single-channel device.
						DevicesManage.getInstance().getDeviceInfo(device.getDid());
					}
				}

				if (device.getChannelSize() > 1) {
					if (device.getStatus() == 1) {
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						hvrFragment = new DeviceHVRFragment();
						hvrFragment.setPosition(position);
						transaction.add(R.id.dev_edit_hvr_layout, hvrFragment);
						transaction.commit();
						layoutHVR.setVisibility(View.VISIBLE);

						regFilterChannelMannager();
						getChannelSum();
					}
				}
			}
			// Registered after the first queries were sent. Replies are delivered to the main
			// thread, which is still busy with this method, so they are handled after
			// registration.
			regFilter();
			// The local-to-cloud button appears only for a logged-in user whose device is not
			// already in DeviceFragment.cloudDevices.
			if (isLogin && !DeviceFragment.cloudDevices.contains(device)) {
				btnLocal.setVisibility(View.VISIBLE);
				btnLocal.setOnClickListener(this);
			}
		}

		backBtn.setOnClickListener(this);
		keepBtn.setOnClickListener(this);
		btnLocal.setOnClickListener(this);
		btnChannelManager.setOnClickListener(this);
		// Shows the connection state passed in by the caller, before any status broadcast has
		// arrived.
		setEditStatus(connstus_connected);

		tvGetStatus.setOnClickListener(this);
		layoutTime.setOnClickListener(this);
		layoutSecurity.setOnClickListener(this);
		layoutMirror.setOnClickListener(this);
		layoutIRCut.setOnClickListener(this);
		layoutInfo.setOnClickListener(this);
		layoutDevInfo.setOnClickListener(this);

		layoutOSD.setOnClickListener(this);
		layoutStream.setOnClickListener(this);
		layoutSDCard.setOnClickListener(this);
		layoutRecord.setOnClickListener(this);
		wifiConfig.setOnClickListener(this);

		layoutEmail.setOnClickListener(this);
		layoutFtp.setOnClickListener(this);
		layoutMove.setOnClickListener(this);
		layoutNet.setOnClickListener(this);
		layoutUpdate.setOnClickListener(this);
		layoutAudio.setOnClickListener(this);

		layoutImage.setOnClickListener(this);
		layoutSnap.setOnClickListener(this);
		layoutMobileNet.setOnClickListener(this);
		layoutMosaic.setOnClickListener(this);

		// Keeps the keyboard from opening on its own when the screen starts with editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving; super still runs afterwards with the same key
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// A second tap within the window checked by DoubleClickAble is ignored, so one tap cannot
		// start two screens or two requests.
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.iv_left_back:
			quit(false);
			break;
		case R.id.iv_right_back:
			// The save icon uses quit(true) for DID devices and quitProtocol for IP devices; any
			// other protocolType does nothing.
			if (device.protocolType == 0) {
				quit(true);
			} else if (device.protocolType == 1) {
				quitProtocol();
			}
			break;
		case R.id.tv_get_status:
			// Shows the progress dialog with its 15 s timeout, then broadcasts a status request
			// for this DID; the status reply closes the dialog.
			handler.sendEmptyMessage(EDIT_PREPARE);
			refreshDeviceStatus(device.getDid());
			break;
		case R.id.btnChannelManager:
			Intent intent = new Intent(DevicevEditActivity.this, ChannelsManager.class);
			Bundle bd = new Bundle();
			bd.putString("did", device.getDid());
			bd.putString("channel_count", channel_count + "");
			intent.putExtras(bd);
			startActivity(intent);
			break;
		case R.id.acti_edit_did_iv:
			intent = new Intent(DevicevEditActivity.this, QRActivity.class);
			intent.putExtra("did", device.getDid());
			startActivity(intent);
			break;
		case R.id.acti_edit_ip_iv:
			intent = new Intent(DevicevEditActivity.this, QRActivity.class);
			// The QR screen gets the host only, cut at the last colon as in setUpListeners.
			String didByProtocol = device.didByProtocol;
			int pos = didByProtocol.lastIndexOf(":");
			String ip = didByProtocol.substring(0, pos);
			intent.putExtra("did", ip);
			startActivity(intent);
			break;
		case R.id.dev_set_time_layout:
			// Clearing isResume at the click makes the receiver drop replies from that moment, not
			// only from onPause; onResume sets it again on return.
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_time");
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE_SET_TIME);

			break;
		case R.id.dev_set_security_layout:
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_security");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_mosaic_layout:
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_mosaic");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_mirror_layout:
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_mirror");
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE_SET_MIRROR);
			break;
		case R.id.dev_set_ircut_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_ircut");
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE_SET_IRCUT);
			break;
		case R.id.dev_info_layout:
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_info");
			intent.putExtra("ipc", ipc);
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_info_layout:
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_system");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_osd_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_osd");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_stream_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_stream");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_sdcard_layout:
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_sdcard");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_record_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_record");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_wifi_config:
			intent = new Intent(DevicevEditActivity.this, NetWorkConfigActivity.class);
			intent.putExtra("did", device.getDid());
			startActivity(intent);
			break;
		case R.id.dev_set_email_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_email");
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE_SET_EMAIL);
			break;
		case R.id.dev_set_ftp_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_ftp");
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE_SET_FTP);
			break;
		case R.id.dev_set_move_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_move");
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE_SET_MOVE);
			break;
		case R.id.dev_set_network_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_net");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_update_layout:
			// A cached firmware list opens UpdateActivity at once. Otherwise the update chain
			// starts and the dialog waits at most 10 s.
			if (updateList != null && updateList.size() > 0) {
				isResume = false;
				intent = new Intent(DevicevEditActivity.this, UpdateActivity.class);
				intent.putExtra("list", (Serializable) updateList);
				intent.putExtra("did", device.getDid());
				startActivity(intent);
			} else {
				positiveUpdate = true;
				new UpdateServerThread().start();
				if (updateDialog == null) {
					updateDialog = new Dialog(DevicevEditActivity.this, R.style.CommonDialogStyle);
					updateDialog.setContentView(R.layout.dialog_layout);
					updateDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
					updateDialog.setCancelable(false);
				}
				updateDialog.show();
				// Cancels any pending timeout, including one left by EDIT_PREPARE, so only this 10
				// s deadline is left.
				handler.removeMessages(EDIT_FINISHED);
				handler.sendEmptyMessageDelayed(EDIT_FINISHED, 10 * 1000);
			}

			break;
		case R.id.dev_set_image_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_image");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_audio_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_audio");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_snap_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_capture");
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		case R.id.dev_set_mobile_net_layout:
			isResume = false;
			intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
			intent.putExtra("tag", "tag_mobile_net");
			intent.putExtra("position", position);
			startActivity(intent);
			break;

		// Uploads this local device to the cloud account with its stored credentials, not with the
		// unsaved values typed into the form.
		case R.id.frag_dev_local2cloud:
			handler.sendEmptyMessage(EDIT_PREPARE);
			String uid = device.getDid();
			String usr = device.getUserName();
			String psw = device.getPassWord();
			String alias = device.getNickName();
			// The value sent as timeZoneId is the locale's country code, which urmetAddCam posts
			// as cam_position.
			String timeZoneId = getResources().getConfiguration().locale.getCountry();
			urmetAddCam(uid, usr, psw, alias, timeZoneId);

		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Time, mirror and IR-cut are re-queried from the device. Email, FTP and motion take the
		// enabled state straight from the result extras, and a null data intent leaves those rows
		// unchanged.
		if (requestCode == REQUEST_CODE_SET) {
			// nothing to refresh for this request
		} else if (requestCode == REQUEST_CODE_SET_TIME) {// time
			DevicesManage.getInstance().cmd902(device.getDid(), GET_TIME, "");
		} else if (requestCode == REQUEST_CODE_SET_MIRROR) {// mirror
			DevicesManage.getInstance().getMirrorMode(device.getDid(), "0");
		} else if (requestCode == REQUEST_CODE_SET_IRCUT) {// ircut
			DevicesManage.getInstance().cmd902(device.getDid(), GET_IRCUT, "");
		} else if (requestCode == REQUEST_CODE_SET_EMAIL) {// email
			if (data != null) {
				boolean enable = data.getBooleanExtra("email_enable", false);
				if (enable) {
					tvEmail.setText(getString(R.string.on));
				} else {
					tvEmail.setText(getString(R.string.off));
				}
			}
		} else if (requestCode == REQUEST_CODE_SET_FTP) {// ftp
			if (data != null) {
				boolean enable = data.getBooleanExtra("ftp_enable", false);
				if (enable) {
					tvFtp.setText(getString(R.string.on));
				} else {
					tvFtp.setText(getString(R.string.off));
				}
			}
		} else if (requestCode == REQUEST_CODE_SET_MOVE) {// move
			if (data != null) {
				boolean enable = data.getBooleanExtra("move_enable", false);
				if (enable) {
					tvMove.setText(getString(R.string.on));
				} else {
					tvMove.setText(getString(R.string.off));
				}
			}
		}
	}

	/**
	 * With isSave false the screen closes as cancelled. With true it validates and stores the
	 * edited nickname, user name and password.
	 */
	private void quit(boolean isSave) {
		if (!isSave) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			String nickname = edtNickName.getText().toString().trim();
			String username = edtUserName.getText().toString().trim();
			// Uses etPwd rather than reading the field; see the TextWatcher in setUpView.
			String password = etPwd;
			
			if (nickname.length() == 0) {
				Toast.makeText(DevicevEditActivity.this, getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
				return;
			} else if (!(nickname.equals(device.getNickName()) && username.equals(device.getUserName()) && password.equals(device.getPassWord()))) {
				// With 10 entries in FList and mList_count 3 the limit is 10 - 4 = 6, so positions
				// 7, 8 and 9, the last three entries, are synced to the cloud service.
				if (isLogin && position > (flist.size() - (mList_count + 1))) {
					handler.sendEmptyMessage(EDIT_PREPARE);
					// 是登陆用户并且是urmet共享设备
					changeNick = nickname;
					changeUser = username;
					changePwd = password;
					new UrmetSyncThread(device.getUUID(), device.getDid(), changeNick, changeUser, changePwd).start();
				} else {
					// Local path: updates the device object, then FList, then the database row
					// found by DBID, then returns RESULT_OK_BY_EDIT with the DID.
					device.setNickName(nickname);
					device.setUserName(username);
					device.setPassWord(password);
					if (isLogin) {
						FList.getInstance().setCloudDevNewInfo(device.getDid(), device.getNickName(), device.getUserName(), device.getPassWord(), position);
					} else {
						FList.getInstance().setDevNewInfo(device.getDid(), device.getNickName(), device.getUserName(), device.getPassWord());
					}
					DatabaseManager mgr = new DatabaseManager(this);
					// The database row is matched by DBID, so the DID itself can be written too;
					// the two empty strings are passed as they stand.
					mgr.updateDeviceInfoByDBID(device.DBID, device.getDid(), nickname, "", "", username, password, device.EventNotification, device.getChannelIndex());
					ToastUtil.showToast(DevicevEditActivity.this, getText(R.string.tips_edit_camera_ok).toString());
					Intent intent = new Intent();
					intent.putExtra("DID", device.getDid());
					setResult(RESULT_OK_BY_EDIT, intent);
					finish();
				}
			}
		}
	}

	/**
	 * IP-protocol save: the DID is rebuilt from the host and port fields, so changing either one
	 * changes the device identity.
	 */
	private void quitProtocol() {
		String nickname = edtNickName.getText().toString().trim();
		String username = edtUserName.getText().toString().trim();
		// Unlike quit, the password is read directly from the field, trimmed.
		String password = edtSecurityCode.getText().toString().trim();
		String ip = edtIP.getText().toString().trim();
		String port = edtPort.getText().toString().trim();

		if (nickname.length() == 0) {
			Toast.makeText(DevicevEditActivity.this, getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The host must pass either the IP check or the URL check; the port is used as typed.
			boolean isURL = DeviceAddActivity.isURL(ip);
			if (!AddChannalByHandActivity.isIP(ip) && !isURL) {
				ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.addressIllegality));
				return;
			}

			// "p6s---" is six characters, so the substring(6) further down gives back "host:port";
			// for "camhost" and "8000" the DID is "p6s---camhost:8000".
			String did = "p6s---" + ip + ":" + port;
			if (!(nickname.equals(device.getNickName()) && username.equals(device.getUserName()) && password.equals(device.getPassWord()) 
					&& did.equals(device.getDid()))) {
				String oldDid = device.getDid();
				// A changed address drops the old connection and marks the device as status 2,
				// which setEditStatus shows as disconnected.
				if (!oldDid.equals(did)) {
					DevicesManage.getInstance().disconnectDevice(oldDid);
					device.setStatus(2);
				}
				
				// Cloud-shared entries go to editDeviceTask; the seven-argument form carries the
				// new DID so FList updates the port as well.
				if (isLogin && position > (flist.size() - (mList_count + 1))) {
					handler.sendEmptyMessage(EDIT_PREPARE);
					long id = device.DBID;
					String account = session.getString("account", "");
					if (did.equals(device.getDid())) {
						new editDeviceTask(id, account, device.getDid(), username, password, nickname).execute();
					} else {
						new editDeviceTask(id, account, device.getDid(), username, password, nickname, did).execute();
					}
				} else {
					device.setNickName(nickname);
					device.setUserName(username);
					device.setPassWord(password);
					device.setDid(did);
					// Keeps didByProtocol equal to the DID minus its six-character prefix,
					// matching the split in setUpListeners.
					device.didByProtocol = did.substring(6);
					if (isLogin) {
						FList.getInstance().setCloudDevNewInfo(device.getDid(), device.getNickName(), device.getUserName(), device.getPassWord(), position);
					} else {
						FList.getInstance().setDevNewInfo(device.getDid(), device.getNickName(), device.getUserName(), device.getPassWord());
					}
					DatabaseManager mgr = new DatabaseManager(DevicevEditActivity.this);
					mgr.updateDeviceInfoByDBID(device.DBID, device.getDid(), nickname, "", "", username, password, device.EventNotification, device.getChannelIndex());
					ToastUtil.showToast(DevicevEditActivity.this, getText(R.string.tips_edit_camera_ok).toString());
					Intent intent = new Intent();
					setResult(RESULT_OK_BY_EDIT, intent);
					intent.putExtra("DID", device.getDid());
					finish();
				}

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the broadcast gate when the screen returns to the foreground, including after a
		// settings screen closes.
		isResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered only if its flag shows it was registered; clearing the
		// flags keeps this idempotent.
		if (isRegFilter) {
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
		if (isRegFilterManager) {
			isRegFilterManager = false;
			unregisterReceiver(receiverChnanekManager);
		}
	}

	private void getChannelSum() {
		// Asks for the full channel list; the answer arrives as GET_FRONT_DEVICE_LIST at
		// receiverChnanekManager.
		DevicesManage.getInstance().getChanelList(device.getDid(), "all");
	}

	/**
	 * Registered only for multi-channel devices, from setUpListeners or from the status broadcast.
	 */
	public void regFilterChannelMannager() {
		isRegFilterManager = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST");
		DevicevEditActivity.this.registerReceiver(receiverChnanekManager, filter);
	}

	/**
	 * Relays a successful channel-list answer app-wide as HVR_CHANNEL_MANAGER with result "ok";
	 * failures are not passed on.
	 */
	BroadcastReceiver receiverChnanekManager = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST")) {
				String result = intent.getStringExtra("result");
				if (result.equals("ok")) {
					Intent intent1 = new Intent();
					intent1.putExtra("result", "ok");
					intent1.setAction("HVR_CHANNEL_MANAGER");
					MyApplication.app.sendBroadcast(intent1);
				}
			}
		}
	};

	// Sends the edited device parameters to the cloud server
	private void smabitEditDevSync(String smabitID, String smabitName, String smabitLoginName, String smabitPassword) {
		// UrmetSyncThread passes the device UUID as smabitID, so the service identifies the camera
		// by UUID rather than by DID.
		JsonObject param = new JsonObject();
		
		param.addProperty("CameraId", smabitID);
		param.addProperty("UserName", smabitLoginName);
		param.addProperty("Password", smabitPassword);
		param.addProperty("Alias", smabitName);
		MediaType MediaTypeJSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(MediaTypeJSON, param.toString());

		// An empty token still builds the request; a token the service rejects comes back as 401
		// and leads to LoginActivity below.
		String token = session.getString(AppConstants.PREF_ACCESS_TOKEN, "");
		Request request = new Request.Builder()
				.addHeader("User-Agent", "Vstream/1.0.1.9")
				.addHeader("Authorization", "Bearer " + token)
				.addHeader("Content-Type",
				"application/json;charset=utf-8")
				.url(AppConstants.URL_IOT_POST_UPDATE_CAMERAS).post(body).build();
		Call call = OkhttpManager.okHttpClient.newCall(request);
		try {
			// execute blocks, so this method has to run off the main thread, as it does inside
			// UrmetSyncThread.
			Response response = call.execute();
			int code = response.code();
			response.close();
			// 200 finishes through the handler; 400 leads to the generic error toast; any other
			// code leads to the server-error toast followed by the generic one.
			if (code == 200) {
				handler.sendEmptyMessage(URMET_EIDT_SYNC_END);
			} else if (code == 401) { // 登录过期
				exitDialog.dismiss();
				finish();
				Intent intent = new Intent(DevicevEditActivity.this, LoginActivity.class);
				intent.putExtra(AppConstants.PUT_EXTRA_FLAG, true);
				startActivity(intent);
			} else if (code == 400) { // 用户名或密码错误
				handler.sendEmptyMessage(11206);
			} else { // 其他错误
				handler.sendEmptyMessage(11203);
			}
		} catch (IOException e) {
			// A network failure only logs; the progress dialog then closes through the 15 s
			// EDIT_FINISHED timeout with a timeout toast.
			LogManager.e("okhttp", "update .. fail");
			e.printStackTrace();
		}
	}

	/**
	 * Worker thread for the cloud save, started by quit after EDIT_PREPARE has shown the progress
	 * dialog.
	 */
	class UrmetSyncThread extends Thread {
		private String uuid;
		private String did;
		private String nick;
		private String user;
		private String pwd;

		public UrmetSyncThread(String uuid, String did, String nick, String user, String pwd) {
			super();
			this.uuid = uuid;
			this.did = did;
			this.nick = nick;
			this.user = user;
			this.pwd = pwd;
		}

		@Override
		public void run() {
			// Empty nickname or user name stops before any request; the dialog then stays until
			// the EDIT_FINISHED timeout.
			if (TextUtils.isEmpty(nick)) {
				ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.tips_camera_name));
			} else if (TextUtils.isEmpty(this.user)) {
				ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.tips_dev_acc));
			} else {
				smabitEditDevSync(uuid, nick, user, pwd);
			}
		}
	}

	/**
	 * Handler message codes: EDIT_PREPARE shows the progress dialog, EDIT_FINISHED is its timeout;
	 * the result code below is returned to the caller after a successful save.
	 */
	private static final int EDIT_PREPARE = 100;
	private static final int EDIT_FINISHED = 120;
	
	public static final int RESULT_OK_BY_EDIT = 10008;
	public static final int URMET_EIDT_SYNC_END = 10009;
	

	/**
	 * Built on the main thread, so worker threads and OkHttp callbacks post here to change
	 * dialogs, show toasts or finish the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EDIT_PREPARE:
				// The progress dialog is created once, cannot be cancelled by the user, and is
				// reused by later saves and status refreshes.
				if (exitDialog == null) {
					exitDialog = new Dialog(DevicevEditActivity.this, R.style.CommonDialogStyle);
					exitDialog.setContentView(R.layout.dialog_layout);
					exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
					exitDialog.setCancelable(false);
				}
				exitDialog.show();
				// 3 * 5000 ms is a 15 s timeout; it is not cancelled when the dialog is dismissed
				// elsewhere, so a stale timeout only toasts if a dialog is still showing.
				handler.sendEmptyMessageDelayed(EDIT_FINISHED, 3 * 5000);
				break;
			case EDIT_FINISHED:
				// Each dialog still open at the deadline gets its own timeout toast, so both can
				// appear together.
				if(exitDialog != null && exitDialog.isShowing()){
					Toast.makeText(DevicevEditActivity.this, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
					exitDialog.dismiss();
				}
				if(updateDialog != null && updateDialog.isShowing()){
					Toast.makeText(DevicevEditActivity.this, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
					updateDialog.dismiss();
				}
				break;
			case URMET_EIDT_SYNC_END:
				exitDialog.dismiss();
				// Cloud save succeeded: the values kept by quit go into FList, and the caller gets
				// RESULT_OK_BY_EDIT with the DID.
				FList.getInstance().setDevNewInfo(device.getDid(), changeNick, changeUser, changePwd);
				Intent intent = new Intent();
				DevicevEditActivity.this.setResult(DevicevEditActivity.RESULT_OK_BY_EDIT, intent);
				intent.putExtra("DID", device.getDid());
				finish();
				break;
			// Codes 11201 to 11209 come from the network callbacks of smabitEditDevSync and
			// urmetAddCam.
			case 11201: // request timeout
				ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.channel_request_timeout));
				break;
			case 11204: // camera added
				ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.tips_add_camera_ok));
				break;
			case 11203: // server error, followed by the generic error
				ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.server_data_exception));
			case 11202: // no connection
			case 11206:
			case 11209:
				ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.other_error));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Written by quit just before UrmetSyncThread starts, and read by the handler when the sync
	 * ends.
	 */
	private String changeNick = null;
	private String changeUser = null;
	private String changePwd = null;

	/**
	 * AsyncTask used by quitProtocol for cloud-shared IP devices. newDid stays null when the
	 * address did not change, which selects the FList update used in onPostExecute.
	 */
	class editDeviceTask extends AsyncTask {
		long id;
		String account;
		String did;
		String userName;
		String pwd;
		String nickname;
		String newDid = null;

		public editDeviceTask(long id, String account, String did, String userName, String pwd, String nickname) {
			super();
			this.id = id;
			this.account = account;
			this.did = did;
			this.userName = userName;
			this.pwd = pwd;
			this.nickname = nickname;
		}

		/**
		 * Used when the host or port changed, so FList can move the entry to the new DID.
		 */
		public editDeviceTask(long id, String account, String did, String userName, String pwd, String nickname, String newDid) {
			super();
			this.id = id;
			this.account = account;
			this.did = did;
			this.userName = userName;
			this.pwd = pwd;
			this.nickname = nickname;
			this.newDid = newDid;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// Both branches only read "serviceArea" with a language-dependent default and discard
			// it; the task result is null.
			LanguageTypeUtils.LanguageType languageType = LanguageTypeUtils.initLanguageActivity(DevicevEditActivity.this.getApplicationContext());
			if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
				session.getInt("serviceArea", 1); // 1-chinese, 2-english
			} else {
				session.getInt("serviceArea", 2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismissing also cancels the pending EDIT_FINISHED timeout, so no timeout toast
			// follows.
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
				handler.removeMessages(EDIT_FINISHED);
			}
			String str = (String) result;
			// A null result or "-1" shows the server-data toast. Otherwise the service code "0"
			// applies the edit to FList and closes with RESULT_OK_BY_EDIT; any other code changes
			// nothing and shows nothing.
			if (result != null && !"-1".equals(result)) {
				String code = DataUtils.getCode(str);
				if ("0".equals(code)) {
					// newDid null means the address was unchanged, so only the names and password
					// are updated.
					if (this.newDid == null) {
						FList.getInstance().setDevNewInfo(this.did, this.nickname, this.userName, this.pwd);
					} else {
						FList.getInstance().setDevNewPortInfo(this.did, this.nickname, this.userName, this.pwd, this.newDid);
					}

					ToastUtil.showToast(DevicevEditActivity.this, getText(R.string.tips_edit_camera_ok).toString());

					Intent intent = new Intent();
					setResult(RESULT_OK_BY_EDIT, intent);
					intent.putExtra("DID", device.getDid());
					finish();
				}
			} else {
				com.welteren.core.utils.Toast.makeShort(DevicevEditActivity.this,
						DevicevEditActivity.this.getString(R.string.server_data_exception));
			}
		}
	}

	

	/**
	 * First step of the update chain: downloads the upgrade-server XML and forwards it to the
	 * device as a PUT, whose status answer arrives in receiver.
	 */
	private class UpdateServerThread extends Thread {
		@Override
		public void run() {
			try {
				// The system property "url.upgrade.info", when set, replaces the built-in address.
				URL url = new URL(System.getProperty("url.upgrade.info", "http://upgrade-info.example:80/GetCloudUpgradeHost.xml"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try {
					conn.setRequestMethod("GET");
					// 3 s to connect and 1 s per read; a slow server ends in the catch block.
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(1000);
					int code = conn.getResponseCode();
					// A non-200 answer sends nothing and shows nothing; the update dialog then
					// closes through its 10 s timeout.
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();// 获取输入流
						String xml = readStream(is);// read the response body; disconnect below closes it
						// readStream returns null after a read error; throwing moves that case
						// into the catch block, which closes the dialog.
						if (xml == null) {
							throw new IOException("incomplete response");
						}
						StringBuilder builder = new StringBuilder();
						// Builds the device request like a small HTTP message: the request line,
						// an empty line, then the XML body.
						builder.append(PUT_UPDATESERVER).append("\r\n");
						builder.append("\r\n").append(xml);
						DevicesManage.getInstance().cmd902(device.getDid(), builder.toString(), "");
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				// The dialog and the toast belong to the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is closed on any failure; the toast is shown only when a user
						// tap started the update.
						if (updateDialog != null && updateDialog.isShowing()) {
							updateDialog.dismiss();
						}
						if (positiveUpdate) {
							ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.server_data_exception));
						}
					}
				});
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stream as UTF-8 and joins the lines with their line breaks removed. It returns
	 * null on an IOException, and an empty string when UTF-8 is unsupported.
	 */
	private static String readStream(InputStream is) {
		InputStreamReader isr;
		String result = "";
		try {
			String line = "";
			isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				result += line;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * The DID is sent app-wide; the RET_UPDATE_DEVICE_STATUS_SUCCESS branch of receiver handles
	 * the status answer.
	 */
	private void refreshDeviceStatus(String did) {
		Intent intent = new Intent();
		intent.putExtra("DID", did);
		intent.setAction(UPDATE_DEVICE_STATUS_SUCCESS);
		MyApplication.app.sendBroadcast(intent);
	}

	/**
	 * Maps a connection code to its label: 0 connecting, 1 connected, 2 disconnected, 3 unknown
	 * device, 4 timeout, 5 wrong password, 6 connection failed, 7 too many connections. Any other
	 * code leaves the text unchanged.
	 */
	private void setEditStatus(int status) {
		if (status == 0) {
			tvStatus.setText(getText(R.string.connstus_connecting).toString());
		} else if (status == 1) {
			tvStatus.setText(getText(R.string.connstus_connected).toString());
		} else if (status == 2) {
			tvStatus.setText(getText(R.string.connstus_disconnect).toString());
		} else if (status == 3) {
			tvStatus.setText(getText(R.string.connstus_unknown_device).toString());
		} else if (status == 4) {
			tvStatus.setText(getText(R.string.connstus_time_out).toString());
		} else if (status == 5) {
			tvStatus.setText(getText(R.string.connstus_wrong_password).toString());
		} else if (status == 6) {
			tvStatus.setText(getText(R.string.connstus_connection_failed).toString());
		} else if (status == 7) {
			tvStatus.setText(getText(R.string.connstus_connection_too_many).toString());
		}
	}

	/**
	 * Encodes content as a UTF-8 QR code and returns a width-by-height bitmap, or null if encoding
	 * fails.
	 */
	public static Bitmap generateBitmap(String content, int width, int height) {
		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		Map<EncodeHintType, String> hst = new HashMap<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		try {
			BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hst);
			// One int per pixel in row-major order, so index y * width + x; a 400 x 400 image
			// needs 160000 entries.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {
						// RGB_565 has no alpha channel, so the zero value comes out as opaque
						// black.
						pixels[y * width + x] = 0x00000000;// 黑色块像素设置
					} else {
						pixels[y * width + x] = 0xffffffff;// 白色块像素设置
					}

				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the camera to the cloud account as a form, using the login cookie held by
	 * MyHttpOperate; the result reaches the main thread as handler codes.
	 */
	private void urmetAddCam(String uid, String usr, String psw, String alias, String timeZoneId) {
		FormBody build = new FormBody.Builder().add("new_uid", uid).add("cam_name", alias).add("cam_psw", psw).add("cam_desc", "").add("cam_position", timeZoneId)
				.add("cam_usr", usr).build();
		Request request = new Request.Builder()
									.addHeader("User-Agent", "Vstream/1.0.1.9")
									.addHeader("Cookie", MyHttpOperate.cookieString).url("https://www.vendor-cloud.example/tool/webapi/private/index.php/newcam/").post(build).build();
		// enqueue runs the call asynchronously, so both callbacks run on an OkHttp worker thread,
		// not the main thread.
		OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException e) {
				exitDialog.dismiss();
				// Timeouts map to 11201 and refused connections to 11202; any other failure maps
				// to 11203, which shows the server-error toast and then the generic one.
				if (e instanceof SocketTimeoutException) {
					handler.sendEmptyMessage(11201);
				} else if (e instanceof ConnectException) {
					handler.sendEmptyMessage(11202);
				} else {
					handler.sendEmptyMessage(11203);
				}
				LogManager.e("okhttp", "add .. exception");
			}

			@Override
			public void onResponse(Call arg0, Response resp) throws IOException {
				exitDialog.dismiss();
				// The response body is read once here; the exit code alone decides the outcome.
				String strExitCode = UrmetDataUtils.getExitCode(resp.body().string());
				// Exit codes "0" and "1" both count as success: the local database row is removed,
				// both device lists are cleared, LOGIN_SUCCESS is broadcast and MainActivity
				// restarts to reload from the cloud.
				if ("0".equals(strExitCode) || "1".equals(strExitCode)) {
					handler.sendEmptyMessage(11204);
					new DatabaseManager(DevicevEditActivity.this).removeDeviceByUID(device.getDid());
					FList.getInstance().clear();
					DeviceFragment.cloudDevices.clear();
					// broadcast that the login succeeded
					Intent intent = new Intent();
					intent.setAction("LOGIN_SUCCESS");
					MyApplication.app.sendBroadcast(intent);
					startActivity(new Intent(DevicevEditActivity.this, MainActivity.class));
					finish();
				} else if ("-1".equals(strExitCode)) {
					handler.sendEmptyMessage(11206);
					LogManager.e("okhttp", "add .. fail");
				} else {
					handler.sendEmptyMessage(11209);
					LogManager.e("okhttp", "add .. other fail");
				}
			}

		});
	}
}
