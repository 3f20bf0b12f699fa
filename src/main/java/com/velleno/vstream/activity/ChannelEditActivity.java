/*
 * Edits one channel of a device. The form is filled from a ChannalInfo passed in the intent, and
 * the chosen protocol switches it between UID entry and IP/port entry. Saving validates the
 * fields, builds a one-item JSON array with operate "modify" and passes it to
 * DevicesManage.setChanelList for the device DID. The field value records which mode is active and
 * is shared by lockUnlock, the protocol spinner and the save path. A wait dialog stays up until
 * the SET_FRONT_DEVICE_LIST broadcast brings a result or the handler's timeout fires.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEditActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Handler message codes: SEARCH_PREPARE shows the wait dialog and arms a timeout, and
	 * SEARCH_FINISHED reports the timeout if the dialog is still up.
	 */
	private static final int SEARCH_PREPARE = 100;
	private static final int SEARCH_FINISHED = 120;
	private ImageView backBtn;
	private ImageView keepBtn;
	private TextView mTitle;
	private Context mContext;

	private EditText edtNickName;
	private TextView edts;
	private EditText edtUID;
	private EditText edtIP;
	private EditText edtPort;
	private EditText edtUserName;
	private EditText edtSecurityCode;

	/**
	 * Channel number from the incoming ChannalInfo; when it is null, the save sends "0".
	 */
	private String ch;
	/**
	 * Device DID from the "did" extra, read only when a ChannalInfo was supplied; it addresses
	 * setChanelList and must differ from the entered UID.
	 */
	private String did ;

	private TextView textViewtxtDID;


	private LinearLayout liner_uid, liner_ip;

	// protocol
	private SpinerPopWindow<String> mSpinerPopWindow_edts;
	private List<String> edts_list; // 数据源
	private TextView mode;
	/**
	 * Mode flag: true means IP/port entry and false means UID entry; it starts false, so the form
	 * opens in UID mode.
	 */
	private boolean value = false;

	/**
	 * Wait dialog, created on the first SEARCH_PREPARE and reused after that.
	 */
	private Dialog exitDialog;

	/**
	 * Records whether receiver is registered, so onDestroy unregisters it at most once.
	 */
	private boolean isRegFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channal_edit);
		// Views must be looked up first because every later step reads them; initDatas applies UID
		// mode before setChannelInfo may switch to IP mode.
		initViews();// 初始化UI控件
		initDatas();// 初始化数据
		initSpiner();
		setChannelInfo();
	}

	private void setChannelInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			// 接收序列化对象，该对象为当前操作的通道信息
			ChannalInfo channelInfo = (ChannalInfo) intent.getSerializableExtra("channelInfo");
			if (channelInfo != null) {
				String channelPrefixString = getString(R.string.Cam);
				// Drops the last character of the localized camera prefix before the device name
				// is appended.
				channelPrefixString = channelPrefixString.substring(0, channelPrefixString.length() - 1);
				edtNickName.setText(channelPrefixString + channelInfo.getDeviceName());
				edtUID.setText(channelInfo.getUID());
				// An empty UID marks an IP-mode channel.
				if (edtUID.getText().toString().equals("")) {
					mode.setText("IP");
					value = true;
					// lockUnlock(true) must run before edtIP and edtPort are filled, because the
					// UID-mode filters set by initDatas turn every insertion into an empty string,
					// and TextView.setText passes through those filters too.
					lockUnlock(value);
					edtIP.setText(channelInfo.getIp());
					// The port is copied only when the channel has an IP; otherwise the field
					// keeps its current text.
					if (edtIP.getText().toString().equals("")) {

					} else {
						edtPort.setText(channelInfo.getPort());
					}
				} else {
					mode.setText("UID");
				}
				edts.setText(channelInfo.getProto());// 设置协议
				// The username comes from the channel only when the field is empty, so any text
				// already in the field is kept.
				if (edtUserName.getText().toString().equals("")) {
					edtUserName.setText(channelInfo.getUsername());
				}
				edtSecurityCode.setText(channelInfo.getPassword());
				ch = channelInfo.getCh();

				did = getIntent().getStringExtra("did") ;
			}

		}
	}

	private void initSpiner() {

		// Protocol choices in display order; itemClickListener_edts maps a clicked position back
		// into this list.
		edts_list = new ArrayList<String>();
		edts_list.add("TUTK");
		edts_list.add("ZWP2P");
		edts_list.add("P6S");
		edts_list.add("P2");

		edts.setOnClickListener(clickListener);
		mSpinerPopWindow_edts = new SpinerPopWindow<String>(this, edts_list, itemClickListener_edts);
		mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);
	}

	// 实现数据初始化
	private void initDatas() {
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		keepBtn.setBackgroundResource(R.drawable.device_storage_selector);

		mTitle.setText(R.string.edit_echannel_by_hand);

		backBtn.setOnClickListener(this);
		keepBtn.setOnClickListener(this);

		lockUnlock(value);

		regFilter();// 注册广播

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// 初始化UI控件
	private void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.iv_left_back);
		keepBtn = (ImageView) this.findViewById(R.id.iv_right_back);
		mTitle = (TextView) this.findViewById(R.id.tv_top_title);
		mode = (TextView) this.findViewById(R.id.mode);
		edts = (TextView) this.findViewById(R.id.edts);

		this.edtNickName = (EditText) this.findViewById(R.id.edtNickName);
		this.edtUID = (EditText) this.findViewById(R.id.edtUID);
		this.edtIP = (EditText) this.findViewById(R.id.edtIp);
		this.edtPort = (EditText) this.findViewById(R.id.edtPort);
		this.edtUserName = (EditText) this.findViewById(R.id.edtUserName);
		this.edtSecurityCode = (EditText) this.findViewById(R.id.edtSecurityCode);
		mContext = this;

		liner_uid = (LinearLayout) this.findViewById(R.id.liner_uid);
		liner_ip = (LinearLayout) this.findViewById(R.id.liner_ip);
		textViewtxtDID = (TextView) findViewById(R.id.textViewtxtDID);

	}

	@Override
	public void onClick(View v) {
		// Ignores the click when DoubleClickAble.isFastDoubleClick returns true, which guards the
		// save button against repeated taps.
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.iv_right_back:
			jumo2TongDaoManager();
			break;
		}
	}

	// 注意这里的did是传的该设备的DID，非通道uid
	private void jumo2TongDaoManager() {
		String ipcaddress = edtNickName.getText().toString();
		String uid = edtUID.getText().toString().trim();
		String ip = edtIP.getText().toString().trim();
		String port = edtPort.getText().toString().trim();
		// Taken from the mode flag that setChannelInfo and the protocol spinner set.
		String mod = value ? "ip" : "uid";
		// The protocol name is lowercased, so "TUTK" becomes "tutk"; this form is sent as proto,
		// while the checks below compare without regard to case.
		String edt = edts.getText().toString().trim().toLowerCase();
		String userName = edtUserName.getText().toString().trim();
		String userPw = edtSecurityCode.getText().toString().trim();

		// The port is fixed by protocol: ZWP2P sends 6060 and TUTK sends 10000, while P6S and any
		// other protocol, such as P2, send the port field as typed.
		if (edt.equalsIgnoreCase("ZWP2P")) {
			port = "6060";
		} else if (edt.equalsIgnoreCase("TUTK")) {
			port = "10000";
		} else if (edt.equalsIgnoreCase("P6S")){
			port = edtPort.getText().toString().trim();
		}

		if (TextUtils.isEmpty(ipcaddress)) {
			Toast.makeText(this, getText(R.string.tips_camera_name), 0).show();
			return;
		}

		// Only the active mode's fields are checked: UID mode checks the UID, and IP mode checks
		// the address and the port.
		if (!value) {
			if (TextUtils.isEmpty(uid)) {
				Toast.makeText(this, getText(R.string.tips_dev_uid), 0).show();
				return;
			}
			// A ZWP2P DID must be 17 or 19 characters long and split into exactly three parts on
			// '-'. For example, "ABC-123456-ABCDEF" is 3+1+6+1+6 = 17 characters in three parts,
			// so it passes.
			if (edt.equalsIgnoreCase("ZWP2P") && (!(uid.length() == 17 || uid.length() == 19) || !(uid.split("-").length == 3))) {
				Toast.makeText(this, R.string.chnnel_did_error, 0).show();
				return;
			}
			// A TUTK UID must be exactly 20 characters long; its content is not checked.
			if (edt.equalsIgnoreCase("TUTK") && !(uid.length() == 20)) {
				Toast.makeText(this, R.string.chnnel_did_error, 0).show();
				return;
			}
		} else {
			if (TextUtils.isEmpty(ip)) {
				Toast.makeText(this, R.string.ip_infomation, 0).show();
				return;
			}
			if (!isIP(ip)) {
				Toast.makeText(this, R.string.ip_error, 0).show();
				return;
			}
			if (TextUtils.isEmpty(port)) {
				Toast.makeText(this, R.string.port_infomation, 0).show();
				return;
			}
		}

		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, getText(R.string.tips_dev_acc), 0).show();
			return;
		}
		// Rejects a channel whose UID equals the device's own DID.
		if (did.equals(uid)){
			Toast.makeText(this, getText(R.string.not_support_addNativeDid), 0).show();
			return;
		}

		// The wait dialog and its timeout start before the request is sent; either the receiver or
		// the timeout dismisses the dialog.
		handler.sendEmptyMessage(SEARCH_PREPARE);

		JSONObject item = new JSONObject();
		try {
			if (ch == null) {
				item.put("ch", "0");
			} else {
				item.put("ch", ch + "");
			}

			item.put("mode", mod);
			item.put("operate", "modify");
			item.put("uid", uid);
			item.put("proto", edt);
			item.put("username", userName);
			item.put("password", userPw);
			// Both uid and ip are sent in every mode, alongside the mode field.
			item.put("ipc_address", ip + "");
			item.put("port", port);
			item.put("devicename", "");
			item.put("mac", "");

			// The request body is a JSON array string holding just this one item.
			JSONArray array = new JSONArray();
			array.put(item);

			String param = array.toString();
			editChannel(did, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 编辑通道参数
	private void editChannel(String deivcId, String param) {
		// Passes "all" as the second argument; the reply is handled by receiver and is not
		// returned here.
		DevicesManage.getInstance().setChanelList(deivcId, "all", param);
	}

	private void setTextImage(int imageId) { // 这个方法用来实现下来框那个小箭头。
		Drawable nav_up = getResources().getDrawable(imageId);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without bounds, nothing would be drawn.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		mode.setCompoundDrawables(null, null, nav_up, null);

	}

	private void setTextImage_edts(int imageId) { // 这个方法用来实现下来框那个小箭头。
		Drawable nav_up = getResources().getDrawable(imageId);
		// Same as setTextImage, but for the protocol label edts.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		edts.setCompoundDrawables(null, null, nav_up, null);
	}

	/**
	 * Switches the form between IP mode (true) and UID mode (false). Inactive fields are disabled
	 * and get a filter that discards edits, active fields get a pass-through filter, and only the
	 * active mode's row is visible.
	 */
	private void lockUnlock(boolean value) {
		if (value == true) {
			edtUID.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// A deletion (empty source) returns the removed text, so it stays; an
					// insertion returns an empty string, so nothing is added. Together these keep
					// the field's text from changing.
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });
			edtIP.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// Returning null accepts the edit unchanged.
					return null;
				}
			} });
			edtPort.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			edtUID.setEnabled(false);
			edtIP.setEnabled(true);
			edtPort.setEnabled(true);
			/* 协议为P6S时，端口默认为6060 */
			if (edts.getText().toString().trim().equals("P6S")){
				edtPort.setText("6060");
			}else if (edts.getText().toString().trim().equals("P2")){
				edtPort.setText("80");
			}
			liner_uid.setVisibility(View.GONE);
			liner_ip.setVisibility(View.VISIBLE);
		} else {
			edtUID.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			edtIP.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });
			edtPort.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });
			edtUID.setEnabled(true);
			edtIP.setEnabled(false);
			edtPort.setEnabled(false);
			liner_uid.setVisibility(View.VISIBLE);
			liner_ip.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.edts) {
				// The dropdown is sized to the protocol label's width, and the arrow points up
				// while it is open; dismissListener_edts points it back down.
				mSpinerPopWindow_edts.setWidth(edts.getWidth());
				mSpinerPopWindow_edts.showAsDropDown(edts);
				setTextImage_edts(R.drawable.icon_up);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSpinerPopWindow_edts.dismiss();
			edts.setText(edts_list.get(position));
			// TUTK and ZWP2P switch to UID mode and relabel the ID row, and P6S switches to IP
			// mode; P2 changes only the label text and keeps the current mode.
			if (edts.getText().toString().trim().equals("TUTK") || edts.getText().toString().trim().equals("ZWP2P")) {
				value = false;
				lockUnlock(value);
				if (edts.getText().toString().trim().equals("TUTK")) {
					textViewtxtDID.setText(getString(R.string.txtUID));
				} else if (edts.getText().toString().trim().equals("ZWP2P")) {
					textViewtxtDID.setText(getString(R.string.txtDID));
				}
			} else if (edts.getText().toString().trim().equals("P6S")) {
				value = true;
				lockUnlock(value);
			}
		}
	};

	private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setTextImage_edts(R.drawable.icon_down);
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the reply to the channel-list set request is handled here.
			if (intent.getAction().equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {
				if (exitDialog.isShowing()) {
					exitDialog.dismiss();
				}

				// Each known result string maps to a toast. Only "ok" closes the screen; any other
				// string just leaves the dialog dismissed.
				String result = intent.getStringExtra("result");
				if (result.equals("ok")) {
					finish();
					Toast.makeText(mContext, R.string.modify_success, 1).show();
				} else if (result.equals("auth failure")) {
					Toast.makeText(mContext, R.string.channel_validation_errors, 1).show();
				} else if (result.equals("invalid command")) {
					Toast.makeText(mContext, R.string.Wrong_channel_number, 1).show();
				} else if (result.equals("other error")) {
					Toast.makeText(mContext, R.string.modify_error, 1).show();
				}
			}
		}
	};

	public void regFilter() {
		// Set before registering, so onDestroy knows to unregister.
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard matters because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (isRegFilter) {
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Created during activity construction, so it runs on the main thread; it drives the wait
	 * dialog and its timeout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SEARCH_PREPARE:
				if (exitDialog == null) {
					exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
					exitDialog.setContentView(R.layout.dialog_layout);
					exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
					// The dialog cannot be cancelled, so the user cannot back out of the wait; it
					// closes only on a reply or a timeout.
					exitDialog.setCancelable(false);
				}
				exitDialog.show();
				// Clears earlier timeout runnables and messages, so repeated saves leave only the
				// newest timer.
				handler.removeCallbacksAndMessages(null);
				// P6S waits 10 seconds and other protocols wait 5; if the dialog is still showing
				// after that, SEARCH_FINISHED is sent.
				if (edts.getText().toString().equals("P6S")){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(exitDialog.isShowing()) {
								handler.sendEmptyMessage(SEARCH_FINISHED);
							}
						}
					}, 10000);
				}else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(exitDialog.isShowing()) {
								handler.sendEmptyMessage(SEARCH_FINISHED);
							}
						}
					}, 5000);
				}
				break;

			case SEARCH_FINISHED:
				// If a reply already dismissed the dialog, the timeout does nothing.
				if(exitDialog.isShowing()) {
					Toast.makeText(mContext, R.string.channel_request_timeout, 1).show();
					exitDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * 查看是否为正确IP地址
	 * 
	 * @param addr
	 * @return
	 */
	public boolean isIP(String addr) {
		if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
			return false;
		}

		Pattern pat = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])" + "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
		// find() looks for the pattern anywhere in the string, so the split and range checks below
		// decide the rest. For example, "1.2.3.4.5" matches but splits into 5 parts and is
		// rejected.
		boolean ipAddress = pat.matcher(addr).find();
		if (ipAddress) {
			String[] ipAddressOne = addr.split("\\.");
			if (ipAddressOne.length == 4) {
				try {
					for (String string : ipAddressOne) {
						// Each of the four parts must parse as an integer from 0 to 255; a part
						// that does not parse is caught and rejected.
						if (Integer.parseInt(string) < 0 || Integer.parseInt(string) > 255) {
							return false;
						}
					}

				} catch (Exception e) {
					return false;
				}

				return true;
			} else {
				return false;
			}
		}

		return ipAddress;
	}

	/**
	 * Returns s with the first occurrence of s3 removed, so ("abcdef", "cd") gives "abef". s3 must
	 * occur in s; otherwise indexOf gives -1 and substring throws.
	 */
	public String getString(String s, String s3) {
		int position = s.indexOf(s3);
		int length = s3.length();
		int len = s.length();
		StringBuilder sb = new StringBuilder();
		String str1 = s.substring(0, position);
		String str2 = s.substring(position + length, len);
		sb.append(str1).append(str2);
		return sb.toString();
	}
}
