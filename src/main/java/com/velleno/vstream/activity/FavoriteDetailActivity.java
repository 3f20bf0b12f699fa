/*
 * Shows the channels saved under one named favourite for one user, and lets the user delete
 * entries or add more. Each entry is a line "username&name&did$channel" in
 * FileOperation.FavoriteFile. getListViewData rebuilds didChannelList from that file. Deletes and
 * adds write the file first and then reload the list, so the list always mirrors the file. The
 * adapter renders didChannelList and looks up device nicknames through FList.
 */
package com.velleno.vstream.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.fragment.FavoriteFragment;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.FavoDidChannel;
import com.velleno.vstream.util.FileOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteDetailActivity extends BaseActivity implements
		OnClickListener {

	private ListView mLv;
	private FavoInfoAdapter mAdapter;
	private String mName;
	private String username;

	private TextView tvTitle;

	private ImageView mLeftBtn, mRightBtn;

	/**
	 * Request code for ChooseFavoriteActivity; onActivityResult handles only this code.
	 */
	private final static int FAVO_EDIT_ADD = 1001;

	/**
	 * Shared by the adapter, the delete dialog and onActivityResult; it is cleared and rebuilt
	 * from the file on each reload.
	 */
	private List<FavoDidChannel> didChannelList = new ArrayList<FavoDidChannel>();

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_favorite);

	}

	@Override
	public void setUpView() {

		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);

		mLv = (ListView) findViewById(R.id.frag_favorite_lv);
		// mName and username form the line prefix that picks this favourite's entries, so they
		// must be set before getListViewData runs.
		mName = getIntent().getStringExtra("favoName");
		username = getIntent().getStringExtra("username");

		getListViewData();
		mAdapter = new FavoInfoAdapter(this);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(FavoriteDetailActivity.this)
						.setTitle(getString(R.string.sure_to_delete))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Rebuilds the exact stored line for the pressed entry,
										// for example "user&Home&ABC123$2", so that delete2File2
										// can remove it.
										String data = username
												+ "&"
												+ mName
												+ "&"
												+ didChannelList.get(position).did
												+ "$"
												+ didChannelList.get(position).channel;
										FileOperation.delete2File2(FavoriteDetailActivity.this,FileOperation.FavoriteFile, data);
										// Deleting the last entry clears the list and closes the
										// screen instead of reloading an empty favourite.
										if (didChannelList.size() > 1) {
											getListViewData();
										} else {
											didChannelList.clear();
											finish();
										}
										mAdapter.notifyDataSetChanged();
									}

								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});

	}

	@Override
	public void setUpListeners() {
		this.tvTitle.setText(mName);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
	}

	private void getListViewData() {
		didChannelList.clear();
		String data = FileOperation.readFromFile(this, FileOperation.FavoriteFile);
		String[] dataArr = data.split("\n");
		for (int i = 0; i < dataArr.length; i++) {
			String uidInfo = dataArr[i];
			// The trailing "&" makes a favourite named "Home" not match lines for "Home2".
			if (uidInfo.startsWith(username + "&" + mName + "&")) {
				String[] infoArr = uidInfo.split("&");

				if (infoArr.length > 2) {
					String did_channel = infoArr[2];
					if (did_channel.contains("$")) {
						// The "$" is escaped as a character class because split takes a regex and
						// a bare "$" would match end of input. Lines with no channel part are
						// skipped.
						String[] did_channelArr = did_channel.split("[$]");
						if (did_channelArr.length > 1) {
							didChannelList.add(new FavoDidChannel(
									did_channelArr[0], did_channelArr[1]));
						}
					}
				}
			}
		}

		if (didChannelList.size() > 0) {
			// Order comes from FavoDidChannel's own comparison.
			Collections.sort(didChannelList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			this.finish();
			break;

		case R.id.iv_right_back:
			Intent intent = new Intent(this, ChooseFavoriteActivity.class);
			// Passes the current entry count to the chooser.
			intent.putExtra("favo_account", didChannelList.size());
			startActivityForResult(intent, FAVO_EDIT_ADD);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FAVO_EDIT_ADD:
			List<ChannelInfo> channelInfos;
			// This runs for any result that brings data back; a cancel with no data returns
			// without change.
			if (data == null)
				return;
			channelInfos = (List<ChannelInfo>) data
					.getSerializableExtra("channelInfos");
			for (int i = 0; i < channelInfos.size(); i++) {
				ChannelInfo channel = channelInfos.get(i);
				// Stored channels are one-based text, so a ChannelInfo channel of 0 is saved and
				// compared as "1". Pairs already listed, judged by FavoDidChannel equality, are
				// not written twice.
				if (!didChannelList.contains(new FavoDidChannel(channel.getDid(), channel.getChannel()+1+""))) {
					FileOperation.writeToFile(this, FileOperation.FavoriteFile, FavoriteFragment.getFavoInfo(username,
							mName, channel.getDid(), (channel.getChannel()+1) + ""));
				}
			}
			// Reloading from the file picks up the new lines and re-sorts before the adapter
			// refreshes.
			getListViewData();
			mAdapter.notifyDataSetChanged();
			break;
		}

	}

	class FavoInfoAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FavoInfoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return didChannelList.size();
		}

		@Override
		public Object getItem(int position) {
			return didChannelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String didStr = didChannelList.get(position).did;
			// The nickname comes from FList; a device FList no longer knows shows a blank device
			// name.
			DeviceInfo info = FList.getInstance().getDeviceInfoById(didStr);
			String channel = didChannelList.get(position).channel;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_favo_detail, null);
				holder.tvChannel = (TextView) convertView
						.findViewById(R.id.item_favo_detail_tv);
				holder.tvDevice = (TextView) convertView
						.findViewById(R.id.item_favo_detail_dev_tv);
				holder.channelIv = (ImageView) convertView
						.findViewById(R.id.iv_dev_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvChannel.setText(channel);

			if (info != null) {
				holder.tvDevice.setText(info.getNickName());
			} else {
				holder.tvDevice.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvChannel,tvDevice;
			public ImageView channelIv;
		}

	}

}
