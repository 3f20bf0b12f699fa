/*
 * Lists the alarm records of one device, newest first, read from a per-account text file whose
 * lines hold ID&show&time&did&channel. getListViewData rebuilds list from that file, and MyAdapter
 * renders list. The right-hand icon switches every row into edit mode, where the adapter's
 * deleteMap collects selected positions for the select-all and delete buttons; deletions are
 * written to the file before a reload. Outside edit mode, tapping the icon of a device with status
 * 1 offers two actions: live view queues the channel in FList and finishes with result 101, while
 * playback stores the target device, channel and time in the public static fields and finishes
 * with result 102.
 */
package com.velleno.vstream.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.DimensionConvert;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.NetConnUtil;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.CustomDialog;
import com.velleno.vstream.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmDidActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * Set to true by switchBackView together with the time, did and channel fields, just before it
	 * finishes with result 102.
	 */
	public static boolean isPush = false;

	/**
	 * Playback start time. switchBackView overwrites these fields from the alarm's time text;
	 * month is 1-based as parsed, and the fallback adds one to Calendar.MONTH to match.
	 */
	public static int year = 2017;
	public static int month = 9;
	public static int day = 01;
	public static int hour = 13;
	public static int minute = 50;
	public static int sec = 00;

	/**
	 * Device whose alarms are listed. setUpListeners replaces it with the "alarm_did" intent
	 * extra, and switchBackView sets it to the chosen alarm's device before result 102.
	 */
	public static String did = "BZWYZN-023604-MLMPR";
	/**
	 * Zero-based channel published by switchBackView.
	 */
	public static int channel = 0;
	private ImageView ivLeft;
	private ImageView ivRight;
	private TextView tvTitle;
	private Button btnSub;

	private XListView mLv;
	private LinearLayout layoutNoData;
	private LinearLayout layoutLv;
	private LinearLayout layoutDelete;
	private Button btnSelectAll;
	private Button btnDelete;

	/**
	 * Alarms for the current device, last file line first; adapter positions index straight into
	 * this list.
	 */
	private List<AlarmInfo> list = new ArrayList<AlarmInfo>();
	private MyAdapter adapter;
	/**
	 * Counts finished pull-downs so that every third one shows a fixed message instead of the
	 * refresh time.
	 */
	private int showTip = 0;
	/**
	 * True while not in edit mode. The right icon flips it, and AlarmInfo reads it so that rows
	 * rebuilt during editing match the current mode.
	 */
	private boolean isEdit = true;
	/**
	 * True means the next select-all press marks every row; false means it unmarks them.
	 */
	private boolean isEditAll = true;
	private static final int UPDATE_PULL_DOWN = 1004;
	private NetConnUtil netConn = null;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_alarm);
	}

	@Override
	public void setUpView() {
		ivLeft = (ImageView) findViewById(R.id.iv_left_back);
		ivRight = (ImageView) findViewById(R.id.iv_right_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);

		btnSub = (Button) findViewById(R.id.frag_alarm_sub);
		btnSub.setVisibility(View.GONE);

		mLv = (XListView) findViewById(R.id.frag_push_xlv);
		layoutNoData = (LinearLayout) findViewById(R.id.frag_alarm_nodata_layout);
		layoutLv = (LinearLayout) findViewById(R.id.frag_alarm_lv_layout);
		layoutDelete = (LinearLayout) findViewById(R.id.frag_alarm_delete_layout);
		btnSelectAll = (Button) findViewById(R.id.frag_alarm_select_all);
		btnDelete = (Button) findViewById(R.id.frag_alarm_select_delete);
	}

	@Override
	public void setUpListeners() {

		// Must run before getListViewData below, which filters the file by this id.
		did = getIntent().getStringExtra("alarm_did");

		netConn = new NetConnUtil(this);
		ivLeft.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		btnSub.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
		ivRight.setBackgroundResource(R.drawable.images_edit_selector);
		tvTitle.setText(getString(R.string.push_alarm));
		tvTitle.setOnClickListener(this);
		// Only pull-down refresh is used; onLoadMore is empty, so load-more and auto-load stay
		// off.
		mLv.setPullRefreshEnable(true); // 设置可以下拉刷新
		mLv.setPullLoadEnable(false);
		mLv.setAutoLoadEnable(false);
		mLv.setXListViewListener(this);
		mLv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format(new Date())); // 获取当前时间
		// The list is filled before the adapter exists; the adapter reads list on demand, so
		// setAdapter shows the loaded rows.
		getListViewData();

		adapter = new MyAdapter(this);
		mLv.setAdapter(adapter);
		mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   final int index, long id) {
				new AlertDialog.Builder(AlarmDidActivity.this)
						.setMessage(AlarmDidActivity.this.getText(
								R.string.sure_to_delete))
						.setTitle(
								AlarmDidActivity.this
										.getText(R.string.tips_warning))
						.setPositiveButton(
								AlarmDidActivity.this.getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dia,
														int inde) {
										// Passes the alarm's ID followed by the & separator to
										// remove its record from the per-account file, then drops
										// it from the in-memory list so no reload is needed. The
										// list-view position is shifted down by one to get the
										// list index.
										FileOperation
												.delete2File2(
														AlarmDidActivity.this,
														FileOperation.AlarmFile
																+ PreferenceManager
																.getDefaultSharedPreferences(
																		AlarmDidActivity.this)
																.getString("account",
																		"")
																+ ".txt",
														list.get(index - 1).ID
																+ "&");
										list.remove(index - 1);
										adapter.notifyDataSetChanged();
										dia.dismiss();
									}
								})
						.setNegativeButton(
								AlarmDidActivity.this.getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dia,
														int inde) {
										dia.dismiss();
									}
								}).create().show();
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_left_back:
				AlarmDidActivity.this.finish();
				break;
			case R.id.iv_right_back:
				// 删除推送
				if (isEdit == false) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).editMode = false;
					}
					adapter.notifyDataSetChanged();
					isEdit = true;
					isEditAll = true;
					adapter.deleteMap.clear();
					ivRight.setBackgroundResource(R.drawable.images_edit_selector);
					layoutDelete.setVisibility(View.GONE);
				} else {
					// Entering edit mode gives every row a selectable icon and shows the delete
					// bar.
					for (int i = 0; i < list.size(); i++) {
						list.get(i).editMode = true;
					}
					adapter.notifyDataSetChanged();
					isEdit = false;
					ivRight.setBackgroundResource(R.drawable.image_cancel);
					layoutDelete.setVisibility(View.VISIBLE);
					btnSub.setVisibility(View.GONE);
				}
				break;
			case R.id.frag_alarm_sub:
				startActivity(new Intent(this, SubDeviceActivity.class));
				break;
			case R.id.frag_alarm_select_all:
				// Selection is keyed by list position, so it covers positions 0 to size-1 only.
				if (isEditAll) {
					for (int i = 0; i < list.size(); i++) {
						adapter.deleteMap.put(i, true);
					}
					isEditAll = false;
				} else {
					for (int i = 0; i < list.size(); i++) {
						adapter.deleteMap.put(i, false);
					}
					isEditAll = true;
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.frag_alarm_select_delete:
				new AlertDialog.Builder(this).setMessage(getText(R.string.sure_to_delete))
						.setTitle(getText(R.string.tips_warning))
						.setPositiveButton(getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dia, int index) {
										// Each selected position is turned into its ID while list
										// still has its old contents, because the positions refer
										// to that state. The file is reread only once, after the
										// loop.
										for (Integer i : adapter.deleteMap
												.keySet()) {
											if (adapter.deleteMap.get(i)) {
												String ID = list.get(i).ID;
												FileOperation
														.delete2File2(
																AlarmDidActivity.this,
																FileOperation.AlarmFile
																		+ PreferenceManager
																		.getDefaultSharedPreferences(AlarmDidActivity.this)
																		.getString("account", "")
																		+ ".txt", ID
																		+ "&");
											}
										}
										// After the reload, positions refer to the shorter list
										// and old keys would point at other alarms. The selection
										// is therefore cleared and refilled with false for each
										// new position.
										getListViewData();
										adapter.deleteMap.clear();
										isEditAll = true;
										for (int i = 0; i < list.size(); i++) {
											adapter.deleteMap.put(i, false);
										}
										adapter.notifyDataSetChanged();
										dia.dismiss();
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dia,
														int index) {
										dia.dismiss();
									}
								}).create().show();
				break;
		}
	}

	@Override
	public void onRefresh() {
		// The selection is cleared before the reload because positions may shift. In edit mode,
		// select-all restarts from selecting.
		adapter.deleteMap.clear();
		getListViewData();
		if (isEdit == false) {
			isEditAll = true;
		}
		adapter.notifyDataSetChanged();
		// The reload is synchronous, but the refresh indicator is stopped by handler 1.2 s later
		// rather than at once.
		handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
	}

	@Override
	public void onLoadMore() {
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_PULL_DOWN) {
				mLv.stopRefresh();
				mLv.stopLoadMore();
				// Example: the first and second refreshes show the current time. On the third, 3 %
				// 3 == 0, so push_alarm_most is shown and the counter resets to 0.
				showTip++;
				if (showTip % 3 == 0) {
					mLv.setRefreshTime(getString(R.string.push_alarm_most));
					showTip = 0;
				} else {
					mLv.setRefreshTime(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss",Locale.CHINA).format(new Date())); // 获取当前时间
				}
			}
		}

	};

	/**
	 * Rebuilds list from the per-account alarm file, one record per line. Lines that don't split
	 * into exactly five &-separated fields leave AlarmInfo's fields null and are skipped, as are
	 * records of other devices. The result is reversed, so the file's last line comes first.
	 */
	private void getListViewData() {
		list.clear();
		String data = FileOperation.readFromFile(this,FileOperation.AlarmFile+ PreferenceManager
                .getDefaultSharedPreferences(this).getString("account",
                        "") + ".txt");
		String[] allData = data.split("\n");
		for (int i = 0; i < allData.length; i++) {
			AlarmInfo info = new AlarmInfo(allData[i]);
			if (info.ID != null && info.time != null && info.show != null
					&& info.did != null && info.channel != null) {
				if (AlarmDidActivity.did.equals(info.did)) {
					AlarmInfo newInfo = new AlarmInfo(allData[i]);
					list.add(newInfo);
				}
			}
		}
		if (list.size() > 0) {
			Collections.reverse(list);
		}
	}

	/**
	 * One parsed record: ID&show&time&did&channel. channel is a 1-based number held as text. time
	 * is shown as is and later parsed by switchBackView as year-month-day hour:minute:second.
	 */
	class AlarmInfo {
		public String ID;
		public String show;
		public String time;
		public String did;
		public String channel;
		public boolean editMode;

		public AlarmInfo(String data) {
			String[] value = data.split("&");
			// Any other field count leaves every field null, which getListViewData treats as an
			// invalid line.
			if (value.length == 5) {
				this.ID = value[0];
				this.show = value[1];
				this.time = value[2];
				this.did = value[3];
				this.channel = value[4];
			}
			// Rows built while edit mode is on start with editMode set, so a reload during editing
			// keeps the selectable icons.
			if(isEdit == false ){
				editMode = true;
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Maps a list position to its selected flag; a missing key counts as unselected. The
		 * activity's select-all, delete and refresh handlers also read and reset it.
		 */
		private Map<Integer, Boolean> deleteMap = new HashMap<Integer, Boolean>();
		private LayoutInflater mInflater;

		public MyAdapter(Context ctx) {
			this.mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			final ViewHolder viewHoler;
			final AlarmInfo alarm = list.get(index);
			// Looked up to prefix the device nickname and to check its status. When it is null,
			// only the alarm text is shown and the dialog is refused.
			final DeviceInfo device = FList.getInstance().getDeviceInfoById(
					alarm.did);
			// Recycled rows reuse the holder kept in the view tag instead of repeating the
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_listview_alarm,
						null);
				viewHoler = new ViewHolder();
				viewHoler.tvTitle = (TextView) convertView
						.findViewById(R.id.item_alarm_title);
				viewHoler.tvTime = (TextView) convertView
						.findViewById(R.id.item_alarm_time);
				viewHoler.ivShow = (ImageView) convertView
						.findViewById(R.id.item_alarm_iv);
				convertView.setTag(viewHoler);
			} else {
				viewHoler = (ViewHolder) convertView.getTag();
			}
			if (device != null) {
				viewHoler.tvTitle.setText("[" + device.getNickName() + "] "
						+ alarm.show);
			} else {
				viewHoler.tvTitle.setText(alarm.show);
			}
			viewHoler.tvTime.setText(alarm.time);

			// In edit mode the icon toggles this position's entry in deleteMap. The selected state
			// is reapplied from the map on every bind, because a recycled row still carries the
			// previous row's state.
			if (alarm.editMode) {
				viewHoler.ivShow.setBackgroundResource(R.drawable.sub_selector);
				viewHoler.ivShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (deleteMap.get(index) != null
								&& deleteMap.get(index) == true) {
							viewHoler.ivShow.setSelected(false);
							deleteMap.put(index, false);
						} else {
							viewHoler.ivShow.setSelected(true);
							deleteMap.put(index, true);
						}
					}
				});
				if (deleteMap.get(index) != null
						&& deleteMap.get(index) == true) {
					viewHoler.ivShow.setSelected(true);
				} else {
					viewHoler.ivShow.setSelected(false);
				}
			} else {
				// Outside edit mode the icon opens the live/playback dialog, but only for a known
				// device whose status is 1; otherwise a device-offline toast is shown.
				viewHoler.ivShow.setBackgroundResource(R.drawable.item_alarm_iv);
				viewHoler.ivShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (device != null && device.getStatus() == 1) {
							final CustomDialog dialog = new CustomDialog(
									AlarmDidActivity.this,
									R.style.CommonDialogStyle,
									R.layout.dialog_alarm);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setCancelable(true);
							dialog.show();
							WindowManager.LayoutParams layoutParams = dialog
									.getWindow().getAttributes();
							// The dialog width is fixed at 200 dp converted to pixels and applied
							// after show().
							layoutParams.width = DimensionConvert.dip2px(
									AlarmDidActivity.this, 200);
							TextView tvTitle = (TextView) dialog
									.findViewById(R.id.dialog_alarm_content);
							tvTitle.setText("[" + device.getNickName() + "] "
									+ list.get(index).show);
							dialog.getWindow().setAttributes(layoutParams);
							dialog.findViewById(R.id.dialog_alarm_cancel)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
							dialog.findViewById(R.id.dialog_alarm_live)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The stored channel is 1-based and switchLiveView takes it
									// 0-based; the cell is titled with the device's name.
									switchLiveView(alarm.did, Integer.parseInt(alarm.channel) - 1, device.getNickName());
									dialog.dismiss();
								}
							});
							dialog.findViewById(R.id.dialog_alarm_playback)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Uses the same 1-based to 0-based channel shift as the live
									// button; the alarm's time text is passed as the playback
									// start.
									int ID = Integer
											.parseInt(alarm.channel) - 1;
									switchBackView(alarm.did,
											ID, alarm.time);
									dialog.dismiss();
								}
							});
						} else {
							ToastUtil.showToast(AlarmDidActivity.this,
									getString(R.string.deviceoffline));
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
			public TextView tvTime;
			public ImageView ivShow;
		}
	}

	/**
	 * Replaces the live-view list with this single channel and labels it with the 1-based number,
	 * so channel 0 becomes the channel string followed by 1. It then sets the device-management
	 * flag and returns result 101.
	 */
	private void switchLiveView(String deviceId, int channel, String deviceName) {
		FList.getInstance().clearLiveViews();
		int ID = channel + 1;
		String nickName = String.format("%s %d", getString(R.string.channel),
				ID);
		ChannelInfo chInfo = new ChannelInfo(deviceId, channel, false,
				nickName, deviceName, ID);
		FList.getInstance().addLiveViewData(chInfo);
		FList.getInstance().setDeviceMenegment(true);
		setResult(101, new Intent());
		finish();
	}

	/**
	 * deviceName here carries the alarm's time text. It is split at the space into date and time,
	 * then at '-' and ':', so "Y-M-D h:m:s" fills year through sec. Any failure, such as a missing
	 * part or a non-number, replaces all six fields with today at 00:00:00, even after some were
	 * parsed. The fields are written before the activity finishes with result 102.
	 */
	private void switchBackView(String deviceId, final int channel,String deviceName) {
		try {
			year = Integer.parseInt(deviceName.split(" ")[0].split("-")[0]);
			month = Integer.parseInt(deviceName.split(" ")[0].split("-")[1]);
			day = Integer.parseInt(deviceName.split(" ")[0].split("-")[2]);
			hour = Integer.parseInt(deviceName.split(" ")[1].split(":")[0]);
			minute = Integer.parseInt(deviceName.split(" ")[1].split(":")[1]);
			sec = Integer.parseInt(deviceName.split(" ")[1].split(":")[2]);
		} catch (Exception e) {
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(System.currentTimeMillis());
			year = ca.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so adding one matches the parsed month.
			month = ca.get(Calendar.MONTH) + 1;
			day = ca.get(Calendar.DAY_OF_MONTH);
			hour = 0;
			minute = 0;
			sec = 0;
		}
		AlarmDidActivity.did = deviceId;
		AlarmDidActivity.channel = channel;
		isPush = true;
		setResult(102, new Intent());
		finish();
	}

}
