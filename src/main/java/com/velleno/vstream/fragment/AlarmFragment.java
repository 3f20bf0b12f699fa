/*
 * Lists devices that have stored alarm records for the account saved under the "account"
 * preference, one row per device with an unread-count badge. The user can delete a device's
 * records by long press, or several at once in edit mode. getListViewData parses that account's
 * alarm file into list and collects the unique device ids into didList, which the adapter shows.
 * deleteDidRecords finds record IDs through list, so it must run before the next reload. Unread
 * counts come from preference keys "alarm_msg" plus the device id and are cached in the adapter's
 * didMsgMap. A broadcast receiver registered in initData and unregistered in onDestroy refreshes
 * them.
 */
package com.velleno.vstream.fragment;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.AlarmDidActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.SubDeviceActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.NetConnUtil;
import com.velleno.vstream.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, XListView.IXListViewListener {

	/**
	 * Pull-to-refresh list; initData turns off load-more and auto-load, so only onRefresh does any
	 * work.
	 */
	private XListView mLv;
	
	private LinearLayout layoutNoData, layoutLv, layoutDelete;
	private TextView tvTitle;
	private SlidingMenu mSlidingMenu;
	private MyAdapter adapter;
	/**
	 * Every valid record parsed from the alarm file, in file order; deleteDidRecords scans it for
	 * the IDs of a device's records.
	 */
	private List<AlarmInfo> list = new ArrayList<AlarmInfo>();

	/**
	 * Counts finished refreshes, so that every third one shows a fixed message instead of a
	 * timestamp.
	 */
	private int showTip = 0;

	private SharedPreferences session;
	
	private Button btnSub, btnSelectAll, btnDelete;
	private ImageView ivLeft, ivRight;
	/**
	 * True means edit mode is off; the right title button flips it and sets each record's editMode
	 * to match.
	 */
	private boolean isEdit = true;
	/**
	 * True means the next select-all tap marks every row; false means the next tap clears them.
	 */
	private boolean isEditAll = true;
	private NetConnUtil netConn = null;
	/**
	 * Unique device ids from list, reversed after loading; positions in this list are the adapter
	 * rows and the keys of deleteMap.
	 */
	private List<String> didList = new ArrayList<String>();
	private static final int UPDATE_PULL_DOWN = 1004;
	private static final int REQUEST_ALARM_VIEW = 1005;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_alarm, container, false);
		ivLeft = (ImageView) view.findViewById(R.id.iv_left_back);
		ivRight = (ImageView) view.findViewById(R.id.iv_right_back);
		ivRight.setVisibility(View.GONE);
		tvTitle = (TextView) view.findViewById(R.id.tv_top_title);
		btnSub = (Button) view.findViewById(R.id.frag_alarm_sub);
		mLv = (XListView) view.findViewById(R.id.frag_push_xlv);
		layoutNoData = (LinearLayout) view.findViewById(R.id.frag_alarm_nodata_layout);
		layoutLv = (LinearLayout) view.findViewById(R.id.frag_alarm_lv_layout);
		layoutDelete = (LinearLayout) view.findViewById(R.id.frag_alarm_delete_layout);
		btnSelectAll = (Button) view.findViewById(R.id.frag_alarm_select_all);
		btnDelete = (Button) view.findViewById(R.id.frag_alarm_select_delete);
		return view;
	}

	@Override
	protected void initData() {
		regFilter();
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		netConn = new NetConnUtil(getActivity());
		ivLeft.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		btnSub.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		ivLeft.setBackgroundResource(R.drawable.top_menu_left_selector);
		ivRight.setBackgroundResource(R.drawable.images_edit_selector);
		tvTitle.setText(getString(R.string.push_alarm));
		tvTitle.setOnClickListener(this);
		mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(false);
		mLv.setAutoLoadEnable(false);
		mLv.setXListViewListener(this);
		mLv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA).format(new Date()));
		
		// Data is loaded before the adapter is built. initMsgMap must run after the adapter
		// exists, because it writes into adapter.didMsgMap, which would be null earlier.
		getListViewData();
		adapter = new MyAdapter(getActivity());
		initMsgMap();
		mLv.setAdapter(adapter);
		
		mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(getActivity())
				.setMessage(getText(R.string.sure_to_delete))
				.setTitle(getText(R.string.tips_warning))
				.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picks the device from didList at the row position less one. Its records
						// are deleted through the current list before the reload rebuilds it.
						deleteDidRecords(didList.get(position - 1));
						getListViewData();
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
					
				})
				.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
				return true;
			}
			
		});
	}
	
	public static String did = "BZWYZN-023604-MLMPR";
	public static int year = 2017, month = 9, day = 1, hour = 13, minute = 50,
			sec = 0, channel = 0;
	public static boolean isPush;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			// Toggles the secondary menu of the activity's SlidingMenu.
			if (mSlidingMenu.isSecondaryMenuShowing())
				mSlidingMenu.showContent();
			else
				mSlidingMenu.showSecondaryMenu();
			break;
		case R.id.iv_right_back:
			// Leaving edit mode clears each row's edit state, the selections and the select-all
			// toggle, hides the delete bar and shows btnSub again.
			if (!isEdit) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).editMode = false;
				}
				adapter.notifyDataSetChanged();
				isEdit = true;
				isEditAll = true;
				adapter.deleteMap.clear();
				ivRight.setBackgroundResource(R.drawable.images_edit_selector);
				layoutDelete.setVisibility(View.GONE);
				btnSub.setVisibility(View.VISIBLE);
			} else {
				// Entering edit mode shows the delete bar in place of btnSub; isEditAll keeps its
				// current value here.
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
			startActivity(new Intent(getActivity(), SubDeviceActivity.class));
			break;
		case R.id.frag_alarm_select_all:
			// Marks or clears every index of didList; with 3 devices, the first tap puts 0, 1 and
			// 2 to true and the next tap puts them to false.
			if (isEditAll) {
				for (int i = 0; i < didList.size(); i++) {
					adapter.deleteMap.put(i, true);
				}
				isEditAll = false;
			} else {
				for (int i = 0; i < didList.size(); i++) {
					adapter.deleteMap.put(i, false);
				}
				isEditAll = true;
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.frag_alarm_select_delete:
			new AlertDialog.Builder(getActivity())
			.setMessage(getText(R.string.sure_to_delete))
			.setTitle(getText(R.string.tips_warning))
			.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes only the indexes mapped to true, each read against didList as it
					// stood before this reload.
					for (Integer i : adapter.deleteMap.keySet()) {
						if (adapter.deleteMap.get(i)) {
							deleteDidRecords(didList.get(i));
						}
					}
					getListViewData();
					adapter.deleteMap.clear();
					isEditAll = true;
					// After the reload, every remaining row is put back as unselected.
					for (int i = 0; i < didList.size(); i++) {
						adapter.deleteMap.put(i, false);
					}
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 101 and 102 forward to the menu fragment tagged "MENU"; any other result,
		// or a missing fragment, does nothing.
		if (requestCode == REQUEST_ALARM_VIEW) {
			if (resultCode == 101) {
				MenuFragment fragment = (MenuFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag("MENU");
				if (fragment != null) {
					fragment.jump2PlayItem();
					// After the jump to the play item, the "favo_name" preference is set to
					// "NONE".
					session.edit().putString("favo_name", "NONE").commit();
				}
			} else if (resultCode == 102) {
				MenuFragment fragment = (MenuFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag("MENU");
				if (fragment != null)
					fragment.jump2PlayBackItem();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	@Override
	public void onDestroy() {
		// unregister before the base class clears mActivity
		if (receiver != null && mActivity != null)
			mActivity.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; onRefresh posts UPDATE_PULL_DOWN
	 * 1200 ms later to end the refresh animation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_PULL_DOWN) {
				mLv.stopRefresh();
				mLv.stopLoadMore();
				showTip++;
				// showTip runs 1, 2, 3; on the third completion the fixed string is shown and the
				// counter resets to 0, otherwise the current time is shown.
				if (showTip % 3 == 0) {
					mLv.setRefreshTime(getString(R.string.push_alarm_most));
					showTip = 0;
				} else
					mLv.setRefreshTime(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.CHINA)
							.format(new Date()));
			}
		};
	};

	/**
	 * One alarm record; all fields stay null unless the line splits into exactly five parts.
	 */
	class AlarmInfo {
		public String show, time, did, ID, channel;
		public boolean editMode;

		// record line format: ID&show&time&did&channel
		public AlarmInfo(String msg) {
			// For example, "7&text&t&D1&0" gives ID 7, show "text", time "t", did D1 and channel
			// 0. A field holding an extra '&' makes more than five parts, so the fields stay
			// empty.
			String[] array = msg.split("&");
			if (array.length == 5) {
				ID = array[0];
				show = array[1];
				time = array[2];
				did = array[3];
				channel = array[4];
			}
			// Reads the fragment's isEdit, so records parsed while edit mode is on start in edit
			// mode.
			if (!isEdit)
				editMode = true;
		}
	}

	/**
	 * Each row is a device from didList, not a single record.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Maps a row index to its selected-for-delete flag; an absent key counts as not selected.
		 */
		private Map<Integer, Boolean> deleteMap = new HashMap<Integer, Boolean>();
		/**
		 * Maps a device id to its unread alarm count, loaded by initMsgMap and updated by the
		 * receiver and by row clicks.
		 */
		private Map<String, Integer> didMsgMap = new HashMap<String, Integer>();

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return didList.size();
		}

		@Override
		public Object getItem(int position) {
			return didList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final String did = didList.get(position);
			// The nickname comes from the shared device list; an unknown id shows an empty name.
			DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_listview_alarm_dev, null);
				holder.tvDev = (TextView) convertView.findViewById(R.id.item_alarm_dev);
				holder.tvDid = (TextView) convertView
						.findViewById(R.id.item_alarm_dev_did);
				holder.tvMsg = (TextView) convertView
						.findViewById(R.id.item_alarm_msg);
				holder.layoutDid = (LinearLayout) convertView.findViewById(R.id.item_alarm_did_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvDid.setText(did);
			if (dev != null)
				holder.tvDev.setText(dev.getNickName());
			else
				holder.tvDev.setText("");
			// A new listener is set on each bind, because convertView may be reused for another
			// device.
			holder.layoutDid.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opening a device clears its stored unread count and its badge before
					// AlarmDidActivity starts; that activity's result comes back to
					// onActivityResult.
					session.edit().remove("alarm_msg" + did).commit();
					adapter.didMsgMap.put(did, 0);
					adapter.notifyDataSetChanged();
					Intent intent = new Intent(mActivity, AlarmDidActivity.class);
					intent.putExtra("alarm_did", did);
					startActivityForResult(intent, REQUEST_ALARM_VIEW);
				}
			});
			
			// Counts above 99 show "99+" (150 shows "99+"), counts from 1 to 99 show the number,
			// and zero, negative or missing counts hide the badge.
			if (didMsgMap.get(did) != null) {
				int msgCount = didMsgMap.get(did);
				if (msgCount > 99) {
					holder.tvMsg.setVisibility(View.VISIBLE);
					holder.tvMsg.setText("99+");
				} else if (msgCount > 0) {
					holder.tvMsg.setVisibility(View.VISIBLE);
					holder.tvMsg.setText(msgCount + "");
				} else if (msgCount <= 0)
					holder.tvMsg.setVisibility(View.GONE);
			} else {
				holder.tvMsg.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvDev, tvDid, tvMsg;
			LinearLayout layoutDid;
		}

	}

	/**
	 * Rebuilds list and didList from the file named by FileOperation.AlarmFile, then the "account"
	 * preference, then ".txt"; lines missing any field are skipped.
	 */
	private void getListViewData() {
		list.clear();
		didList.clear();
		String str = FileOperation.readFromFile(
				getActivity(),
				FileOperation.AlarmFile
						+ PreferenceManager.getDefaultSharedPreferences(
								mActivity).getString("account", "") + ".txt");
		String[] array = str.split("\n");
		for (int i = 0; i < array.length; i++) {
			AlarmInfo info = new AlarmInfo(array[i]);
			if (info.ID != null && info.time != null
					&& info.show != null && info.did != null && info.channel != null) {
				list.add(info);
				// Keeps each device id once, in order of first appearance; dids A, B, A, C give A,
				// B, C, which the reverse turns into C, B, A.
				if (!didList.contains(info.did))
					didList.add(info.did);
			}
		}
		Collections.reverse(didList);
	}

	// Deletes every record of the device, one ID at a time as AlarmDidActivity does.
	private void deleteDidRecords(String did) {
		// Builds the same file name as getListViewData.
		String file = FileOperation.AlarmFile
				+ PreferenceManager.getDefaultSharedPreferences(mActivity).getString("account", "") + ".txt";
		for (AlarmInfo info : list) {
			// Calls the file delete once for each matching record, keyed by its ID with '&'
			// appended, so list must still hold the records loaded before this deletion.
			if (info.did.equals(did))
				FileOperation.delete2File2(getActivity(), file, info.ID + "&");
		}
	}
	
	/**
	 * Seeds badge counts from preferences for each device in didList, defaulting to 0.
	 */
	private void initMsgMap() {
		for (int i = 0; i < didList.size(); i++) {
			int msgCount = session.getInt("alarm_msg" + didList.get(i), 0);
			adapter.didMsgMap.put(didList.get(i), msgCount);
		}
	}
	
	/**
	 * On "SEND_UPDATE_ALARM_MSG" with a non-empty "alarm_did", reloads the list and sets that
	 * device's badge from its stored count; does nothing until the adapter is built.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SEND_UPDATE_ALARM_MSG")) {
				String alarmDid = intent.getStringExtra("alarm_did");
				if (alarmDid != null && alarmDid.length() > 0) {
					int alarmMsg = session.getInt("alarm_msg" + alarmDid, 0);
					if (adapter != null) {
						getListViewData();
						adapter.didMsgMap.put(alarmDid, alarmMsg);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	};

	/**
	 * Called first in initData; onDestroy unregisters the receiver.
	 */
	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_UPDATE_ALARM_MSG");
		mActivity.registerReceiver(receiver, filter);
	}

	@Override
	public void onRefresh() {
		// Pull-down drops any selections and reloads from the file; in edit mode it also resets
		// select-all, so the next tap marks every row.
		adapter.deleteMap.clear();
		getListViewData();
		if (!isEdit)
			isEditAll = true;
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
	}

	@Override
	public void onLoadMore() {

	}
}
