/*
 * Lists devices that answer a local-network search and hands the chosen device's DID and IP back
 * to the caller as the activity result. setUpView registers the handler with ShakeManager and
 * starts a 15-second search. The handler is the only place results enter. It filters each
 * announced device, keeps the list and the IP map in step, and switches between the spinner, the
 * list and the empty-result mask. If the caller passes a "list" of channels, the filters change:
 * known devices are allowed, but channels already selected are excluded.
 */
package com.velleno.vstream.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceLanSearchActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	public static final String IP_CONNECT = ":";
	public static final String PORT = "6060";
	private static final String TAG = "DeviceLanSearchActivity";
	private ListView listView;
	/**
	 * Stays null unless the launching intent carries "list"; whether it is null decides which
	 * filters the handler applies and whether onItemClick checks for existing devices.
	 */
	public List<String> selectDid;
	public static final String DID = "DID";
	public static final String CHUM = "chum";
	public static final String IP = "ip";
	// 列表数据
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private TextView tvCount;
	/**
	 * Format string for the result count, filled with list.size().
	 */
	private String count;
	private ProgressBar progressBar;
	private RelativeLayout scanResultMask;
	/**
	 * Maps IP to DID so that a device announcing itself more than once from the same IP is added
	 * only once.
	 */
	private Map<String, String> resultMap = new HashMap<String, String>();
	private SearchResultListAdapter resultListAdapter;
	public List<ChannalInfo> selectList;

	@Override
	public void setContentView(Bundle bundle) {
		setContentView(R.layout.activity_lan_search);
	}

	@Override
	public void setUpView() {
		listView = (ListView) findViewById(R.id.lan_search_listview);
		scanResultMask = (RelativeLayout) findViewById(R.id.rl_scan_result_mask);
		progressBar = (ProgressBar) findViewById(R.id.window_progressbar);
		resultListAdapter = new SearchResultListAdapter(this);
		listView.setAdapter(resultListAdapter);
		Intent intent = getIntent();
		if (intent != null) {
			selectList = (List<ChannalInfo>) intent.getSerializableExtra("list");
			if (selectList != null) {
				selectDid = new ArrayList<String>();
				for (ChannalInfo info : selectList) {
					String uid = info.getUID();
					selectDid.add(uid);
				}
			}
		}
		count = this.getResources().getString(R.string.acti_lan_search_count);
		// The handler must be registered before shaking() so that early results reach it; 15000 ms
		// matches the SEARCH_FINISHED delay below.
		ShakeManager.getInstance().setHandler(handler);
		ShakeManager.getInstance().setSearchTime(15000L);
		startShaking();
	}

	private void startShaking() {
		// Posting SEARCH_PREPARE first shows the spinner and arms the finish timeout before the
		// search begins.
		handler.sendEmptyMessage(SEARCH_PREPARE);
		ShakeManager.getInstance().shaking();
	}

	@Override
	public void setUpListeners() {
		findViewById(R.id.iv_left_back).setOnClickListener(this);
		findViewById(R.id.iv_right_back).setOnClickListener(this);
		tvCount = (TextView) findViewById(R.id.acti_lan_search_count);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.iv_left_back:
			this.finish();
			break;
		case R.id.iv_right_back:
			// A rescan clears only the count text; list and resultMap keep earlier results, so IPs
			// already seen stay listed and are not added again.
			tvCount.setText("");
			startShaking();
			break;
		default:
			break;
		}
	}

	/**
	 * 100 and 120 stay clear of message 18, which the handler treats as a search result.
	 */
	private final static int SEARCH_PREPARE = 100;
	private final static int SEARCH_FINISHED = SEARCH_PREPARE + 20;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj is JSON text with "ip" and "DID", plus an optional "chum"; a missing ip or
			// DID makes getString throw, and the catch logs and drops the message.
			case 18: // 搜索到设备
				String str = msg.obj.toString();
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						String ip = jsonObject.getString(IP);
						String did = jsonObject.getString(DID);
						String chum = jsonObject.optString("chum");
						if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip)) {
							// The DID passes if characters 1 to 4 are "ZWYZ" or "GLSP", or if it
							// is 20 characters long. For example, "AZWYZ123" yields "ZWYZ"; a DID
							// shorter than five characters makes substring throw, and the catch
							// drops it.
							if ("ZWYZ".equals(did.substring(1, 5)) || did.length() == 20 || "GLSP".equals(did.substring(1, 5))) {
								// With no selection, drop devices FList already knows by DID or by
								// "p6s---" plus IP plus ":6060", and drop all 20-character DIDs.
								// Only the prefixed DIDs get through.
								if(selectDid == null){
									if (FList.getInstance().isLocalDevice(did) ) {
										return;
									}
									if(did.length() == 20){
										return;
									}
									if (FList.getInstance().isLocalDevice("p6s---"+ip+":6060")){
										Log.e("test_ip",did + " " + ip);
										return;
									} 
								}
								if (resultMap.containsKey(ip)) {
									return;
								}
								if(ip.length() > 15){
									return;
								}
								if (selectDid != null) {
									if (selectDid.contains(did)) {
										return;
									}
									// When selecting, an entry whose chum parses above 1 is
									// skipped; a non-numeric chum throws and is dropped by the
									// catch.
									if (chum != null && !chum.equals("") && Integer.parseInt(chum) > 1) {
										return;
									}
								}
								// Once a device is shown, the pending finish message is removed,
								// so the list stays visible and is not replaced by the empty mask.
								handler.removeMessages(SEARCH_FINISHED); // 搜到设备，取消搜索结束消息
								progressBar.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								scanResultMask.setVisibility(View.GONE);
								resultMap.put(ip, did);
								list.add(new SearchResult(did, ip));
								tvCount.setText(String.format(count, list.size()));
								resultListAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						LogManager.i(TAG, e.getMessage());
					}
				}
				break;

			case SEARCH_PREPARE: // 开始搜索
				handler.removeMessages(SEARCH_FINISHED);
				if (scanResultMask.getVisibility() == View.VISIBLE) {
					scanResultMask.setVisibility(View.GONE);
				}
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// Arms the timeout that ends the spinner if nothing is found.
				handler.sendEmptyMessageDelayed(SEARCH_FINISHED, 15000);
				break;

			case SEARCH_FINISHED: // 搜索结束
				// With no results, show the mask and hide the spinner; otherwise reveal the list
				// and refresh the count.
				if (list != null && list.size() == 0) {
					if (scanResultMask.getVisibility() == View.GONE) {
						scanResultMask.setVisibility(View.VISIBLE);
					}
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					tvCount.setText(String.format(count, list.size()));
					resultListAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String uid = list.get(position).getUID();
		String ip = list.get(position).getIP();
		if (!TextUtils.isEmpty(uid)) {
			// Only without a selection is an already-added device refused with a toast; otherwise
			// the DID and IP return with RESULT_OK.
			if (selectDid == null && FList.getInstance().isDeviceInfo(uid) != null) {
				ToastUtil.showToast(this,getString(R.string.dev_has_been_exist));
			} else {
				Intent data = new Intent();
				data.putExtra(DID, uid);
				data.putExtra(IP, ip);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the search, unregistering the handler and removing queued messages keeps late
		// results and the timeout from touching views after destruction.
		ShakeManager.getInstance().stopShaking();
		ShakeManager.getInstance().setHandler(null);
		handler.removeCallbacksAndMessages(null);
	}


	private GoogleApiClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}


	/**
	 * Builds the app-indexing view action; onStart starts it after connecting the client, and
	 * onStop ends it before disconnecting.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("DeviceLanSearch Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * Reads the outer list directly, so each change must be followed by notifyDataSetChanged on
	 * the UI thread, as the handler does.
	 */
	private class SearchResultListAdapter extends BaseAdapter {

		private Context context;

		public SearchResultListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
			// findViewById calls.
			ViewHolder holder;
			SearchResult chan = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search_device_result, null);
				holder = new ViewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.tv_uid);
				holder.ip = (TextView) convertView.findViewById(R.id.tv_ip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.uid.setText("DID:" + chan.getUID());
			holder.ip.setText("IP:" + chan.getIP());
			return convertView;
		}

		private final class ViewHolder {
			public TextView uid;
			public TextView ip;
		}
	}

	/**
	 * One search row, holding the DID and IP as received.
	 */
	private class SearchResult implements Serializable {
		private String UID;
		private String IP;

		public SearchResult(String uid, String ip) {
			this.UID = uid;
			this.IP = ip;
		}

		public String getUID() {
			return UID;
		}

		public void setUID(String uID) {
			UID = uID;
		}

		public String getIP() {
			return IP;
		}

		public void setIP(String iP) {
			IP = iP;
		}
	}
}
