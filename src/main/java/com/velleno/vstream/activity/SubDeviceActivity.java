/*
 * Lists the user's devices and lets each one be switched between push-subscribed and unsubscribed,
 * keeping the chosen states in a per-account text file. A tap flips the device's flag in lvIvMap
 * at once and records it in curDid. Turning a device off starts the unsubscribe thread straight
 * away. Turning it on opens a dialog from which the user can subscribe directly or run a check
 * chain first: a GET_UUID request, then GET_ALARM, both answered through the broadcast receiver.
 * Cancel, timeout, unsupported replies and failures all send CANCEL_SUB or 1001 to the handler,
 * which flips the flag back. A success reply with no flag for curDid can start a one-time,
 * step-by-step permission wizard.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.pushcore.pushcore.PushManager;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.MOVE;
import com.velleno.vstream.model.xmlconfig.P2PV2;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.IntentUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubDeviceActivity extends Activity {

	private static final String TAG = "SubDeviceActivity";

	/**
	 * Each request string is passed to cmd902 as both command and tag; the receiver matches the
	 * reply's tag against these to tell the two check steps apart.
	 */
	private static final String GET_ALARM = "GET /Pictures/1/Motion";
	private static final String GET_UUID = "GET /Network/P2PV2";

	/**
	 * Message codes for the handler; NET_PREPARE and CHECK_PREPARE are accepted but do nothing.
	 */
	private static final int CHECK_TIME_OUT = 5;

	/**
	 * In seconds: the check timeout is posted as 1000 * 10 = 10000 ms.
	 */
	private static final int TIME_OUT = 10;
	private static final int NET_PREPARE = 3;
	private static final int CHECK_PREPARE = 4;
	private static final int CANCEL_SUB = 6;

	private ListView lvDevice;
	private SubDeviceAdapter adapter;
	private ImageView ivLeft;
	private TextView tvTitle;
	private Dialog exitDialog;
	/**
	 * One row per distinct device id, in FList order; this is the adapter's data.
	 */
	private List<ChannelInfo> groupInfos = new ArrayList<>();
	private List<List<ChannelInfo>> childInfos = new ArrayList<>();
	/**
	 * Device id to the subscription state shown on screen; flipped on tap before any request, and
	 * flipped back when the request is cancelled or fails.
	 */
	private Map<String, Boolean> lvIvMap = new HashMap<>();
	/**
	 * List position to whether that device was online (status 1) when its row was last drawn.
	 */
	private Map<Integer, Boolean> lvTVMap = new HashMap<>();
	private Dialog checkLoadDialog;
	private CustomDialog checkDialog;
	private CustomDialog setDialog;
	/**
	 * Device of the flow in progress; the handler, timeout and receiver all act on this single id,
	 * so only one flow is tracked at a time.
	 */
	private String curDid = "";
	private MOVE mMove;
	private int notice = 0;
	private SharedPreferences session;
	private LinearLayout layoutNotice;
	private Button btnNotice;
	/**
	 * Cleared on each tap and set by the first 200 GET_ALARM reply, so a later duplicate 200 reply
	 * is not acted on again.
	 */
	private boolean getCheckInfo = false;
	private int countryCode;
	// 注册广播的接收器的总数
	private int receiverNum = 0;
	// 有权限的接收器
	private List<IntentUtils> intentUtilLists;
	/**
	 * Static, so a token fetched by an earlier instance is reused; filled by the Firebase success
	 * callback and copied into PushManager before each request.
	 */
	public static String DPS_token = "";

	private Button btnUnsub;
	private Button btnGls;
	/**
	 * Set to false when Play services are unavailable; taps are then refused with a toast.
	 */
	private boolean isGoogleSupport = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dps_activity_main);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored value of 1 means the notice banner was dismissed before and stays hidden.
		notice = session.getInt("push_notice", 0);
		countryCode = session.getInt("country", 1);
		// Order matters: initSubData seeds lvIvMap from groupInfos, and the adapter created in
		// findview reads both.
		initDevData();
		initSubData();
		findview();

		// Shown while a subscribe or unsubscribe thread runs; the handler closes it on 1001 or
		// 1002.
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setCancelable(true);
		}
		// Not cancelable, and its visibility marks a check as pending: the timeout and the
		// receiver both test isShowing.
		if (checkLoadDialog == null) {
			checkLoadDialog = new Dialog(this, R.style.CommonDialogStyle);
			checkLoadDialog.setContentView(R.layout.dialog_layout);
			checkLoadDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			checkLoadDialog.setCancelable(false);
		}

		new Thread(new Runnable()
		{
			public void run()
			{
				// 防止token没获取到
				if (DPS_token == null || DPS_token.length() == 0)
				{
					getGoogleToken();
				}
				else
				{
					PushManager.getInstance().DPS_token = SubDeviceActivity.DPS_token;
				}
			}
		}).start();

		//注册广播监听push订阅获取监听信息等
		regFilter();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The confirm dialog records the answer for the wizard step that was just shown.
		if (requestCode == 0x1111)
		{
			showConfirmDialog();
		}
	}

	public void findview() {
		lvDevice = (ListView) findViewById(R.id.acti_sub_lv);
		adapter = new SubDeviceAdapter(this);
		lvDevice.setAdapter(adapter);
		ivLeft = (ImageView) findViewById(R.id.iv_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
		tvTitle.setText(getString(R.string.push_set));
		layoutNotice = (LinearLayout) findViewById(R.id.acti_sub_notice_layout);
		btnNotice = (Button) findViewById(R.id.acti_sub_notice);
		// Any other value leaves the banner visible; its button stores 1 so it stays hidden on
		// later launches.
		if (notice == 1) {
			layoutNotice.setVisibility(View.GONE);
		}
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		btnNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutNotice.setVisibility(View.GONE);
				SharedPreferences.Editor editor = session.edit();
				editor.putInt("push_notice", 1);
				editor.commit();
			}
		});
	}

	private void getGoogleToken() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// The flag is cleared when Play services are unavailable, yet the instance id request
		// below is still made.
		if (result != ConnectionResult.SUCCESS)
		{
			googleAPI.isUserResolvableError(result);
			isGoogleSupport =false;
		}
		// The listener is bound to this activity, so a callback after the activity stops is
		// dropped and the token stays empty.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SubDeviceActivity.this,
				new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String newToken = instanceIdResult.getToken();
						DPS_token = newToken;
						PushManager.getInstance().DPS_token = DPS_token;
					}
				});
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		LogManager.e("onPostResume", "onPostResume");
	}


	@Override
	protected void onPause() {
		super.onPause();
		LogManager.e("onPause", "onPause");
	}

	private void initDevData() {
		for (int i = 0; i < FList.getInstance().size(); i++) {
			DeviceInfo deviceInfo = FList.getInstance().get(i);
			// Skips the two placeholder ids, empty ids and ids already added; the duplicate test
			// relies on ChannelInfo equality.
			if (deviceInfo.getDid().equals("cloudDevice") || deviceInfo.getDid().equals("localDevice")
					|| groupInfos.contains(new ChannelInfo(deviceInfo.getDid(), -1, false, deviceInfo.getDid()))
					|| deviceInfo.getDid().equals("")) {
				continue;
			}
			// Every remaining device gets a row, even one that is not valid; channel rows are
			// built only for valid ones.
			groupInfos.add(new ChannelInfo(deviceInfo.getDid(), -1, false, deviceInfo.getDid()));
			if (deviceInfo == null || !deviceInfo.bIsValid) {
				continue;
			}

			List<ChannelInfo> list = new ArrayList<>();
			int channelCout = 0;
			// Devices whose status is not 1 get no channel rows.
			if (deviceInfo.getStatus() == 1) {
				channelCout = deviceInfo.getChannelSize();
			}
			for (int j = 0; j < channelCout; j++) {
				// The channel label followed by a 1-based number, so j = 0 gives "<label> 1".
				String name = String.format("%s %d", getString(R.string.channel), j + 1);
				list.add(new ChannelInfo(deviceInfo.getDid(), j, false,
						name, deviceInfo.getNickName(),
						deviceInfo.getChannelSize()));
			}
			childInfos.add(list);
		}
	}

	private void showCheckDialog() {
		// A new dialog is built on each call rather than reused.
		checkDialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_sub_check);
		checkDialog.setCanceledOnTouchOutside(false);
		checkDialog.setCancelable(false);
		checkDialog.show();
		checkDialog.findViewById(R.id.dialog_sub_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the check chain; the receiver sends GET_ALARM once the GET_UUID reply
				// passes.
				DevicesManage.getInstance().cmd902(curDid, GET_UUID, GET_UUID);
				checkLoadDialog.show();
				// Drops any earlier timeout and arms a new one for 10 s; it covers both check
				// steps because GET_ALARM does not re-arm it.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000 * TIME_OUT);
				checkDialog.dismiss();
			}
		});
		checkDialog.findViewById(R.id.dialog_sub_sub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.show();

				// Subscribes without checking, using the flag the tap just set to true.
				new SubOrUnSubThraad(curDid, lvIvMap.get(curDid)).start();
				checkDialog.dismiss();
			}
		});
		checkDialog.findViewById(R.id.dialog_sub_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDialog.dismiss();
				// Reverts the tap through CANCEL_SUB.
				handler.sendEmptyMessage(CANCEL_SUB);
			}
		});
	}

	private void showSetDialog() {
		// Built once and reused; later calls only show it again.
		if (setDialog == null) {
			setDialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_sub_set);
			setDialog.setCanceledOnTouchOutside(false);
			setDialog.setCancelable(true);
			setDialog.show();
			setDialog.findViewById(R.id.dialog_sub_set).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDialog.dismiss();
					// The subscription was not made, so the tap is reverted before the device
					// settings screen opens.
					handler.sendEmptyMessage(CANCEL_SUB);
					Intent intent = new Intent(SubDeviceActivity.this, DeviceConfigActivity.class);
					intent.putExtra("tag", "tag_move");
					intent.putExtra("did", curDid);
					// Passes the device's index in FList as "position"; if curDid is not found, no
					// position extra is added.
					for (int i = 0; i < FList.getInstance().list().size(); i++) {
						DeviceInfo deviceInfo = (DeviceInfo) FList.getInstance().list().get(i);
						if (deviceInfo.getDid().equals(curDid)) {
							intent.putExtra("position", i);
							break;
						}
					}
					startActivity(intent);
				}
			});
			setDialog.findViewById(R.id.dialog_sub_set_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDialog.dismiss();
					handler.sendEmptyMessage(CANCEL_SUB);
				}
			});
		} else {
			setDialog.show();
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Only acts if no reply has closed the loading dialog within the timeout.
			if (checkLoadDialog.isShowing()) {
				handler.sendEmptyMessage(CHECK_TIME_OUT);
			}
		}
	};

	private void initSubData() {
		for (int i = 0 ; i<groupInfos.size() ; i++) {
			lvIvMap.put(groupInfos.get(i).getDid(), false);
		}
		// Path is SubFile + saved account + ".txt", with one "did&status" line per device.
		String content = FileOperation.readFromFile(this, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt");
		String[] contentStringList = content.split("\n");
		if (contentStringList != null && contentStringList.length > 0) {
			for (int i = 0; i < contentStringList.length; i++) {
				String[] strings = contentStringList[i].split("&");

				// Only status "1" marks a device as subscribed: "ABC&1" sets ABC to true, while
				// "ABC&0" or a line without "&" leaves the default false.
				if (strings != null && strings.length > 1 && strings[1] != null && "1".equals(strings[1])) {
					// Ids in the file that have no row still get a map entry.
					lvIvMap.put(strings[0], true);
				}
			}
		}
	}
	private class SubDeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SubDeviceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groupInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return groupInfos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		class ViewHolder {
			public TextView tvDid;
			public ImageView ivSub;
		}

		public View getView(final int nPosition, View view, ViewGroup parentView) {
			final ViewHolder viewHolder;
			View resView = view;
			// The device is looked up by id on each draw, so the row shows its current name and
			// status.
			DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(groupInfos.get(nPosition).getDid());
			final String did = deviceInfo.getDid();
			if (resView == null) {
				viewHolder = new ViewHolder();
				resView = mInflater.inflate(R.layout.item_listview_sub, null);

				viewHolder.tvDid = (TextView) resView.findViewById(R.id.item_lv_sub_tv);
				viewHolder.ivSub = (ImageView) resView.findViewById(R.id.item_lv_sub_iv);
				resView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) resView.getTag();
			}
			viewHolder.tvDid.setText(deviceInfo.getNickName());
			// Auto-unboxing needs a map entry for the id; initSubData puts one for every row.
			boolean isSub = lvIvMap.get(did);
			viewHolder.ivSub.setSelected(isSub);
			// Offline devices are greyed out and their icon is disabled.
			if (deviceInfo.getStatus() != 1) {
				lvTVMap.put(nPosition, false);
				viewHolder.tvDid.setTextColor(getResources().getColor(R.color.gray_bg));
				viewHolder.ivSub.setEnabled(false);
			} else {
				lvTVMap.put(nPosition, true);
				viewHolder.tvDid.setTextColor(getResources().getColor(R.color.black));
				viewHolder.ivSub.setEnabled(true);
			}

			viewHolder.ivSub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids with these patterns are refused before any state changes.
					if (did.startsWith("p6s---") || did.contains("KYPTPP")) {
						ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.mirror_toast_unsupport));
						return;
					}

					if (!isGoogleSupport)
					{
						ToastUtil.showToast(SubDeviceActivity.this, "google play is not installed or not supported");
						return;
					}

					if (DPS_token == null || DPS_token.length() == 0)
					{
						ToastUtil.showToast(SubDeviceActivity.this, "Subscription token is not obtained correctly, please quit and retry later");
						return;
					}
					// The token is copied again in case it arrived after onCreate.
					PushManager.getInstance().DPS_token = DPS_token;

					// Optimistic toggle: true becomes false and goes straight to unsubscribe;
					// false becomes true and opens the check dialog.
					if (lvIvMap.get(did)) {
						lvIvMap.put(did, false);
						viewHolder.ivSub.setSelected(false);
					} else {
						lvIvMap.put(did, true);
						viewHolder.ivSub.setSelected(true);
					}

					curDid = did;

					getCheckInfo = false;
					if (lvIvMap.get(did)) {
						showCheckDialog();
					} else {
						//用设备号订阅
						exitDialog.show();
						new SubOrUnSubThraad(curDid, lvIvMap.get(curDid)).start();
					}
				}
			});

			return resView;
		}
	}

	private class SubOrUnSubThraad extends Thread {
		private String did;
		private boolean sub;

		public SubOrUnSubThraad(String did, boolean sub) {
			super();
			this.did = did;
			this.sub = sub;
		}

		@Override
		public void run() {
			//用设备号订阅或取消订阅
			PushManager.getInstance().subOrUnSub(handler, did, sub);

			// The saved state is read from lvIvMap on the main thread, after the reply queued by
			// subOrUnSub has been handled, not from the sub field.
			// The old "did&" record is deleted first so that each device keeps one "did&status"
			// line, in the format initSubData parses.
			handler.post(new Runnable() {
				@Override
				public void run() {
					String status = lvIvMap.get(did)?"1":"0";
					FileOperation.delete2File2(SubDeviceActivity.this, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(SubDeviceActivity.this).getString("account", "") + ".txt", did + "&");
					FileOperation.writeToFile(SubDeviceActivity.this, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(SubDeviceActivity.this).getString("account", "") + ".txt", did + "&" + status);
				}
			});
		}
	}

	/**
	 * Created with the activity, so its messages run on the main thread, together with the dialogs
	 * and the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHECK_PREPARE:
					break;
				case NET_PREPARE:
					break;
				case CHECK_TIME_OUT:
					if (checkLoadDialog.isShowing()) {
						checkLoadDialog.dismiss();
						ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.channel_request_timeout));
						handler.sendEmptyMessage(CANCEL_SUB);
					}
					break;
				case CANCEL_SUB:
					// Inverts the flag of curDid and redraws, undoing the tap that started the
					// flow.
					lvIvMap.put(curDid, !lvIvMap.get(curDid));
					adapter.notifyDataSetChanged();
					break;
				case 1001:
					// On failure the tap is undone; if the restored state is off, the device's
					// file record is also removed, so a failed subscribe leaves no line for it.
					exitDialog.dismiss();
					ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.modify_error));
					lvIvMap.put(curDid, !lvIvMap.get(curDid));
					adapter.notifyDataSetChanged();
					if (!lvIvMap.get(curDid)) {
						FileOperation.delete2File2(SubDeviceActivity.this, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(SubDeviceActivity.this).getString("account", "") + ".txt", curDid + "&");
					}
					break;
				case 1002:
					// The toast reflects the flag now held for curDid.
					Boolean isSub = lvIvMap.get(curDid);
					if (isSub != null) {
						if (isSub) {
							ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.push_sub_success));
						} else {
							ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.push_unsub_success));
						}
					} else {
						// Reached only when curDid has no map entry; the wizard runs once, only
						// for country code 1, and the stored flag keeps it from running again.
						if (countryCode == 1 &&!(session.getBoolean("subPermission", false))) {
							session.edit().putBoolean("subPermission", true).commit();
							if (!(session.getBoolean("isSetAllPermission", false))) {
								intentUtilLists = new ArrayList<IntentUtils>();
								// receiverNum ends up as the number of available permission
								// intents, for example 3.
								for (int i = 0; i < IntentUtils.IntentLists.size(); i++) {
									IntentUtils intentUtil = IntentUtils.IntentLists.get(i);
									if (intentUtil.isIntentAvailable()) {
										receiverNum++;
										intentUtilLists.add(intentUtil);
									}
								}

								boolean allPermission = true;
								// 判断是否这些接收器没有得到设置，且receiverNum>0
								for (int i = 0; i < receiverNum; i++) {
									if (!session.getBoolean("isSetPermission" + i, false)) {
										allPermission = false;
										break;
									}
								}
								// Shows the last available intent first: with 3 available,
								// receiverNum drops to 2 and index 2 is shown.
								if (receiverNum > 0 && !allPermission) {
									receiverNum--;
									showDialog(intentUtilLists.get(receiverNum));
								} else {
									session.edit().putBoolean("isSetAllPermission", true).commit();
								}
							}
						}
					}
					exitDialog.dismiss();
					break;
			}
		}
	};

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		// 接收设备配置的HTTP应答广播
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		// Registered in onCreate and unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
					String http = intent.getStringExtra("http");
					String tag = intent.getStringExtra("tag");
					// Replies that arrive after the loading dialog was closed are ignored.
					if ((GET_ALARM.equals(tag) || GET_UUID.equals(tag)) && !checkLoadDialog.isShowing()) {
						break;
					}
					// The loading dialog closes first; on 200, an empty push value means the
					// device is unsupported and the tap is undone.
					if (GET_ALARM.equals(tag)) {
						checkLoadDialog.dismiss();
						if (200 == HttpUtils.getResponseCode(http) && !getCheckInfo) {
							getCheckInfo = true;
							mMove = XmlUtils.parseMove(HttpUtils.getResponseXML(http));
							if (mMove.push == null || mMove.push.length() <= 0) {
								//输府不支持push，mpush均为空，其他为get命令加/true/false
								ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.push_did_unsupport));
								handler.sendEmptyMessage(CANCEL_SUB);
							} else {
								// Push "true" with enable set subscribes; a disabled setting or
								// push "false" offers the device settings instead.
								if ("true".equals(mMove.push) && mMove.enable) {
									exitDialog.show();
									new SubOrUnSubThraad(curDid, lvIvMap.get(curDid)).start();
								} else if (!mMove.enable || "false".equals(mMove.push)) {
									showSetDialog();
								}
							}
						} else if (200 != HttpUtils.getResponseCode(http)) {
							ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.mirror_toast_unsupport));
							handler.sendEmptyMessage(CANCEL_SUB);
						}
					} else if (GET_UUID.equals(tag)) {
						if (200 == HttpUtils.getResponseCode(http)) {
							List<P2PV2> list = XmlUtils.parseP2p(HttpUtils.getResponseXML(http));
							P2PV2 p2pv2 = null;
							// The loop does not break, so the last entry with id "1" wins.
							for (int i = 0; i < list.size(); i++) {
								if ("1".equals(list.get(i).id)) {
									p2pv2 = list.get(i);
								}
							}
							// When it passes, the loading dialog stays up and the 10 s timeout
							// still covers the GET_ALARM step.
							if (p2pv2 != null && p2pv2.uuid != null && p2pv2.uuid.contains("#")) {
								DevicesManage.getInstance().cmd902(curDid, GET_ALARM, GET_ALARM);
							} else {
								ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.push_did_unsupport));
								handler.sendEmptyMessage(CANCEL_SUB);
								checkLoadDialog.dismiss();

							}

						} else {
							ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.mirror_toast_unsupport));
							checkLoadDialog.dismiss();
							handler.sendEmptyMessage(CANCEL_SUB);
						}
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public void showDialog(final IntentUtils intentUtil) {
		// With 3 available intents, the first dialog has receiverNum 2, so needNum is 1 and the
		// title gets the bare label; the next has needNum 2 and gets the label plus " 1".
		int needNum = intentUtilLists.size() - receiverNum;
		String extra = needNum - 1 == 0 ? "("+getString(R.string.push_important) + ")" : "("+getString(R.string.push_important) + " " +(needNum-1)+")";

		new AlertDialog.Builder(this)
				.setTitle(getString(com.tutk.IOTC.R.string.app_name) + extra)
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setCancelable(false)
				.setMessage(
						getResources().getString(
								R.string.set_push_permission))
				.setPositiveButton(
						R.string.push_setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								//安装权限向导
								intentUtil.setPermission(SubDeviceActivity.this);
							}
						}
				).show();
	}

	public void showConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(com.tutk.IOTC.R.string.app_name))
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setCancelable(false)
				.setMessage(
						getResources().getString(
								R.string.confirm_push_permission))
				.setPositiveButton(
						R.string.push_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// receiverNum still equals the index of the intent just shown, so
								// the answer goes under that key, e.g. isSetPermission2.
								session.edit().putBoolean("isSetPermission" + receiverNum, true).commit();
								// The wizard ends after the answer for index 0 is stored.
								if (receiverNum > 0) {
									receiverNum--;
									showDialog(intentUtilLists.get(receiverNum));
								}
							}
						}
				)
				.setNegativeButton(
						R.string.push_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining stores false for the step and still moves on to the
								// next intent.
								session.edit().putBoolean("isSetPermission" + receiverNum, false).commit();
								if (receiverNum > 0) {
									receiverNum--;
									showDialog(intentUtilLists.get(receiverNum));
								}
							}
						}
				).show();
	}
}
