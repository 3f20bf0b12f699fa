/*
 * Lets the user pick device channels from the shared device list and hands the picked ones back to
 * the calling screen as an activity result. initDevData turns FList into two index-paired lists,
 * one group entry per device and one list of channel entries per device, which the inner
 * ChannelAdapter reads directly to draw an expandable list. Every checkbox or row tap flips flags
 * on those same ChannelInfo objects, and updateChannelNum then rebuilds selectedInfos from them.
 * The refresh button broadcasts a status request and shows a modal dialog with a timeout; a
 * broadcast receiver rebuilds both lists when the reply arrives. onDestroy unregisters the
 * receiver and broadcasts the request again with isSendStatus false.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseFavoriteActivity extends BaseActivity implements View.OnClickListener{

    private ExpandableListView expandableListView;
    /**
     * One entry per listed device, built with channel index -1 and the did as its name; entry i is
     * the header for childInfos entry i.
     */
    private List<ChannelInfo> groupInfos = new ArrayList<ChannelInfo>();
    /**
     * Channel entries per device; the list is empty for invalid devices and for devices whose
     * status is not 1.
     */
    private List<List<ChannelInfo>> childInfos = new ArrayList<List<ChannelInfo>>();
    /**
     * Rebuilt from scratch by updateChannelNum and sent back as the result; it holds the same
     * ChannelInfo objects as childInfos, not copies.
     */
    private List<ChannelInfo> selectedInfos = new ArrayList<>();

    private ChannelAdapter channelAdapter;
    private static final int UPDATE_START_LIVEVIEW_TEXT = 1;
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;
    private Button mStartLiveView;

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private Dialog exitDialog;
    private boolean isFavo = false;
    /**
     * Count supplied by the caller, added to the selection size so that onClick can enforce the
     * 32-channel limit.
     */
    private int alreadyFavo = 0;
    private LinearLayout mRightBtn_ll;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_channel);
        // Both extras fall back to false and 0 when the caller does not supply them.
        isFavo = getIntent().getBooleanExtra("isFavo",false);
        alreadyFavo = getIntent().getIntExtra("favo_account",0);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView)findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView)findViewById(R.id.iv_right_back);
        mStartLiveView = (Button)findViewById(R.id.bt_next_play);
        mTitle = (TextView)findViewById(R.id.tv_top_title);
        expandableListView = (ExpandableListView)findViewById(R.id.ex_listview_channels);
        // The default arrow is removed because getGroupView draws its own open/closed icon in
        // mLeftIv.
        expandableListView.setGroupIndicator(null);
        mRightBtn_ll = (LinearLayout) findViewById(R.id.ll_right_back);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        mStartLiveView.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mRightBtn_ll.setOnClickListener(this);

        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mTitle.setText(getString(R.string.channel_list));
        mRightBtn.setBackgroundResource(R.drawable.title_refresh_selector);

        // The data is built before the adapter is created, so the adapter's first getGroupCount
        // already sees the filled lists; updateChannelNum then seeds selectedInfos with the
        // channels that start out checked.
        initDevData();
        updateChannelNum();

        channelAdapter = new ChannelAdapter(this);
        expandableListView.setAdapter(channelAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list run its normal expand and collapse on a header
                // tap.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                ChannelInfo channelInfo = (ChannelInfo) channelAdapter.getChild(groupPosition, childPosition);
                channelInfo.setIsCheck(!channelInfo.isCheck());
                boolean isAllCheck = true;
                for (ChannelInfo childInfo : childInfos.get(groupPosition)) {
                    if (!childInfo.isCheck()) {
                        isAllCheck = false;
                        break;
                    }
                }
                if (isAllCheck) {
                    groupInfos.get(groupPosition).setIsCheck(true);
                } else {
                    groupInfos.get(groupPosition).setIsCheck(false);
                }

                updateChannelNum();
                channelAdapter.notifyDataSetChanged();
                return false;
            }
        });
        // Registered here and unregistered in onDestroy, so it is live for as long as the screen
        // is.
        regFilter();
    }

    /**
     * Appends to both lists and never clears them, so callers that rebuild must clear groupInfos
     * and childInfos first.
     */
    private void initDevData() {
        List<DeviceInfo> deviceList = FList.getInstance().list();
        String item = getString(R.string.channel);

        for (DeviceInfo deviceInfo : deviceList) {
            // These two dids are skipped and get no group.
            if (deviceInfo.getDid().equals("cloudDevice") || deviceInfo.getDid().equals("localDevice")) {
                continue;
            }
            // Devices with an empty did, or whose group entry already matches under ChannelInfo's
            // equality, are skipped before anything is appended, so neither list grows for them.
            boolean isExist = groupInfos.contains(new ChannelInfo(deviceInfo.getDid(), -1, false, deviceInfo.getDid()))
                    || deviceInfo.getDid().equals("");
            if (isExist) continue;
            boolean isAllCheck = false;
            if (deviceInfo.bIsValid) {
                List<ChannelInfo> channelInfoList = new ArrayList<>();
                // Only a device whose status is 1 gets channels; any other status gives 0
                // channels, and the header is then drawn grey with nothing under it.
                int chnNum = deviceInfo.getStatus() == 1 ? deviceInfo.getChannelSize() : 0;
                for (int k = 0; k < chnNum; k++) {
                    // Labels are 1-based. For example k = 0 gives the channel string followed by "
                    // 1".
                    String channelStr = String.format("%s %d", item, k + 1);
                    ChannelInfo channelInfo = new ChannelInfo(deviceInfo.getDid(), k, false, channelStr,
                            deviceInfo.getNickName(), deviceInfo.getChannelSize());
                    // Channels the device reports as already in use start out checked.
                    boolean isExistCH = deviceInfo.isChannelUsed(k);
                    if (isExistCH) channelInfo.setIsCheck(true);
                    channelInfoList.add(channelInfo);
                }
                childInfos.add(channelInfoList);

                isAllCheck = true;
                // An empty channel list forces the header unchecked, because the loop alone would
                // leave it true when there is nothing to check.
                if (channelInfoList.size() < 1) {
                    isAllCheck = false;
                } else {
                    for (ChannelInfo item1 : channelInfoList) {
                        if (!item1.isCheck()) {
                            isAllCheck = false;
                            break;
                        }
                    }
                }

            } else {
                // keep child lists aligned with the group list
                childInfos.add(new ArrayList<ChannelInfo>());
            }
            // The header is appended after its child list in both branches, so both lists grow by
            // one per device and the indexes stay paired.
            groupInfos.add(new ChannelInfo(deviceInfo.getDid(), -1, isAllCheck, deviceInfo.getDid()));
        }
    }

    /**
     * Clears selectedInfos and rescans every child, so repeated calls never add duplicates; it
     * posts the count to mHandler, and the count stays 0 when nothing is checked.
     */
    private void updateChannelNum() {
        int channelNum = 0;
        selectedInfos.clear();
        for (List<ChannelInfo> ls : childInfos) {
            for (ChannelInfo channelInfo : ls) {
                if (channelInfo.isCheck()) {
                    selectedInfos.add(channelInfo);
                }
            }
        }
        if (selectedInfos != null && selectedInfos.size() > 0) {
            channelNum = selectedInfos.size();
        }
        Message msg = Message.obtain();
        msg.what = UPDATE_START_LIVEVIEW_TEXT;
        msg.arg1 = channelNum;
        mHandler.sendMessage(msg);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_START_LIVEVIEW_TEXT:
                    int channelNum = msg.arg1;
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is ignored entirely.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_next_play:
                if (selectedInfos != null && selectedInfos.size() > 0) {
                    // Limit check on the combined total. Example: with alreadyFavo = 30, selecting
                    // 3 channels gives 33 and shows the limit toast, while selecting 2 gives 32
                    // and is accepted.
                    if(selectedInfos.size() + alreadyFavo > 32){
                        ToastUtil.showToast(this,getString(R.string.channels_32));
                        return;
                    }
                    Intent data = new Intent();
                    // The list goes in as a Serializable extra, which ArrayList implements, and is
                    // returned with result code 200.
                    data.putExtra("channelInfos", (Serializable) selectedInfos);
                    setResult(200,data);
                    finish();
                } else {
                    ToastUtil.showToast(this, getString(R.string.ple_add_channel_at_least));
                }
                break;
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
            case R.id.ll_right_back:
                // With no devices at all, only a toast is shown and no request is sent.
                if (FList.getInstance().size() == 0) {
                    Toast.makeText(this, R.string.channel_list_null, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog and its timeout are queued first, and then the status request is
                    // broadcast with isSendStatus true.
                    handler.sendEmptyMessage(SEARCH_PREPARE);
                    refreshDeviceStatus(true);
                }
                break;
        }
    }

    /**
     * Drives the refresh dialog. SEARCH_PREPARE creates a non-cancelable dialog the first time and
     * reuses it afterwards, then schedules the timeout. SEARCH_FINISHED reports a timeout only if
     * the dialog is still up.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_PREPARE:
                    if (exitDialog == null) {
                        exitDialog = new Dialog(ChooseFavoriteActivity.this, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    handler.postDelayed(runnable, 5 * 1000);  //5s未成功获取回掉，则取消搜索
                    break;
                case SEARCH_FINISHED:
                    // exitDialog is non-null here because SEARCH_FINISHED is sent only by
                    // runnable, and runnable is posted only after the dialog exists.
                    if (exitDialog.isShowing()) {
                        Toast.makeText(ChooseFavoriteActivity.this, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Timeout check. If the receiver has already dismissed the dialog, nothing happens, so a reply
     * that arrives in time never produces a timeout toast.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() { //请求超时，回掉失败

            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(SEARCH_FINISHED);
            }
        }
    };

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RET_UPDATE_ALLDEVICE_STATUS_SUCCESS);
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only this action, but the check keeps any other intent from
            // rebuilding the lists.
            if (action.equals(RET_UPDATE_ALLDEVICE_STATUS_SUCCESS)) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    // Removing the pending timeout stops a later SEARCH_FINISHED from firing for
                    // this request.
                    handler.removeCallbacks(runnable);
                }
                // Both lists are cleared before the rebuild because initDevData only appends. Any
                // ticks the user made are replaced by the isChannelUsed state from the fresh data.
                groupInfos.clear();
                childInfos.clear();
                initDevData();
                updateChannelNum();
                channelAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Drops the pending timeout and any queued messages so that none of them touch the dialog
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // Sends the same request action with isSendStatus false once the screen closes.
        refreshDeviceStatus(false);
    }

    /**
     * Action this screen broadcasts to request a device status refresh.
     */
    public static final String UPDATE_ALLDEVICE_STATUS_SUCCESS = "AddSingleChannelActivity_UPDATE_ALLDEVICE_STATUS_SUCCESS";
    /**
     * Action of the reply that the receiver listens for.
     */
    public static final String RET_UPDATE_ALLDEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_ALLDEVICE_STATUS_SUCCESS";

    /**
     * Sent through the application-wide context held in MyApplication.app rather than through this
     * activity.
     */
    private void refreshDeviceStatus(boolean isSendStatus) {
        Intent intent = new Intent();
        intent.putExtra("isSendStatus", isSendStatus);
        intent.setAction(UPDATE_ALLDEVICE_STATUS_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Reads the activity's groupInfos and childInfos directly, so every change to those lists
     * needs notifyDataSetChanged before it is drawn.
     */
    private class ChannelAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        public ChannelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groupInfos == null ? 0 : groupInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on childInfos having an entry at every group index; an invalid device still
            // gets an empty list.
            return childInfos.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupInfos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childInfos.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses recycled rows through the view holder stored in the tag. The title is the
         * nickname looked up in FList by the header's did, and it is drawn black when the device
         * has channels and grey when it has none.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder gHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_group_channel, null);
                gHolder = new GroupViewHolder();
                gHolder.mGroupText = (TextView) convertView.findViewById(R.id.tv_group_title);
                gHolder.mGroupIv = (ImageView) convertView.findViewById(R.id.cb_group_check);
                gHolder.mLeftIv = (ImageView) convertView.findViewById(R.id.ib_left);
                convertView.setTag(gHolder);
            } else {
                gHolder = (GroupViewHolder) convertView.getTag();
            }

            final ChannelInfo channelInfo = groupInfos.get(groupPosition);
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(channelInfo.getDid());
            gHolder.mGroupText.setText(deviceInfo.getNickName());
            if (childInfos.get(groupPosition) != null && childInfos.get(groupPosition).size() > 0) {
                gHolder.mGroupText.setTextColor(Color.parseColor("#000000"));
            } else {
                gHolder.mGroupText.setTextColor(Color.parseColor("#ff888888"));
            }
            gHolder.mGroupIv.setBackgroundResource(0);
            if (isExpanded) {
                gHolder.mLeftIv.setBackgroundResource(R.drawable.list_put_open);
            } else {
                gHolder.mLeftIv.setBackgroundResource(R.drawable.list_put_away);
            }
            if (channelInfo.isCheck()) {
                gHolder.mGroupIv.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
            } else {
                gHolder.mGroupIv.setBackgroundResource(R.drawable.list_checkbox_btn);
            }
            // The listener is set again on every bind, so a recycled row always acts on its
            // current groupPosition and entry. Toggling the header sets every child to the
            // header's new state; for a device with no channels only the header flag flips.
            gHolder.mGroupIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelInfo.setIsCheck(!channelInfo.isCheck());
                    for (ChannelInfo childInfo : childInfos.get(groupPosition)) {
                        childInfo.setIsCheck(channelInfo.isCheck());
                    }
                    updateChannelNum();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Checked channels are tinted with the timeselector library's colorPrimary and unchecked
         * ones are black. The checkbox listener repeats the row-tap logic so that both ways of
         * tapping keep the header in sync.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder cHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_child_channel, null);
                cHolder = new ChildViewHolder();
                cHolder.mChildText = (TextView) convertView.findViewById(R.id.tv_child_title);
                cHolder.mChildIv = (ImageView) convertView.findViewById(R.id.cb_child_check);
                convertView.setTag(cHolder);
            } else {
                cHolder = (ChildViewHolder) convertView.getTag();
            }

            final ChannelInfo channelInfo = childInfos.get(groupPosition).get(childPosition);
            cHolder.mChildText.setText(channelInfo.getName());
            cHolder.mChildIv.setBackgroundResource(0);
            if (channelInfo.isCheck()) {
                cHolder.mChildIv.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
                cHolder.mChildText.setTextColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
            } else {
                cHolder.mChildIv.setBackgroundResource(R.drawable.list_checkbox_btn);
                cHolder.mChildText.setTextColor(Color.BLACK);
            }

            cHolder.mChildIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelInfo.setIsCheck(!channelInfo.isCheck());

                    boolean isAllCheck = true;
                    for (ChannelInfo childInfo : childInfos.get(groupPosition)) {
                        if (!childInfo.isCheck()) {
                            isAllCheck = false;
                            break;
                        }
                    }
                    if (isAllCheck) {
                        groupInfos.get(groupPosition).setIsCheck(true);
                    } else {
                        groupInfos.get(groupPosition).setIsCheck(false);
                    }

                    updateChannelNum();
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds the looked-up row views so that recycled rows skip findViewById.
         */
        private final class GroupViewHolder {
            ImageView mGroupIv, mLeftIv;
            TextView mGroupText;
        }

        private final class ChildViewHolder {
            ImageView mChildIv;
            TextView mChildText;
        }
    }
}
