/*
 * Shows a two-level checklist of camera channels and returns the checked ones to the caller.
 * Favorite groups read from a per-user favorites file come first, then one group per remaining
 * device. setUpListeners reads the account name and requested favorite, builds the parallel
 * groupInfos/childInfos lists through initDevData, and wires an adapter whose checkbox clicks keep
 * each group's tri-state flags in step with its children. Every selection change goes through
 * updateChannelNum, which rebuilds selectedInfos and posts a label update for the start button.
 * The refresh button broadcasts a status request and shows a blocking dialog; the reply broadcast
 * rebuilds both lists, and a five-second timeout ends the wait if no reply comes.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.velleno.vstream.model.FavoDidChannel;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddMoreChannelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for mHandler; arg1 carries the current number of checked channels.
     */
    private final static int UPDATE_START_LIVEVIEW_TEXT = 1;
    /**
     * Codes for handler: SEARCH_PREPARE shows the wait dialog and arms the timeout,
     * SEARCH_FINISHED reports the timeout.
     */
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;

    /**
     * Action sent by refreshDeviceStatus with a boolean "isSendStatus" extra: true from the
     * refresh button, false from onDestroy.
     */
    public static final String UPDATE_ALLDEVICE_STATUS_SUCCESS = "AddSingleChannelActivity_UPDATE_ALLDEVICE_STATUS_SUCCESS";
    /**
     * Reply action this screen registers for in regFilter; receiving it triggers a full rebuild of
     * the lists.
     */
    public static final String RET_UPDATE_ALLDEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_ALLDEVICE_STATUS_SUCCESS";
    private ImageView mLeftBtn,mRightBtn;
    private LinearLayout mRightBtn_ll;
    private Button mStartLiveView;
    private TextView mTitle;
    private ExpandableListView expandableListView;
    /**
     * groupInfos and childInfos are parallel: childInfos entry i holds the rows of group i, and
     * the adapter indexes both by groupPosition, so every group added must be paired with exactly
     * one child list.
     */
    private List<ChannelInfo> groupInfos = new ArrayList<>();
    private List<List<ChannelInfo>> childInfos = new ArrayList<>();
    /**
     * Snapshot of checked rows rebuilt by updateChannelNum; it is also the list returned to the
     * caller.
     */
    private List<ChannelInfo> selectedInfos = new ArrayList<>();
    private ChannelAdapter channelAdapter;

    private SharedPreferences session;
    private String username;
    /**
     * Favorite whose group and rows start checked; when null, device channels reported as used
     * start checked instead.
     */
    private String curFavoName;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_START_LIVEVIEW_TEXT:
                    int num = msg.arg1;
                    // For example, with 3 rows checked the button reads the begin-live-view text
                    // followed by "(3)"; with 0 it shows the plain text.
                    if (num > 0) {
                        mStartLiveView.setText(getString(R.string.begin_live_view)+"("+num+")");
                    } else {
                        mStartLiveView.setText(getString(R.string.begin_live_view));
                    }

                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RET_UPDATE_ALLDEVICE_STATUS_SUCCESS)) {
                // Dismissing here and removing the pending timeout runnable stops a late timeout
                // toast after a successful reply.
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    handler.removeCallbacks(runnable);
                }
                // initDevData only appends, so both lists are emptied first; any checks made since
                // loading are replaced by the defaults it computes.
                groupInfos.clear();
                childInfos.clear();
                initDevData();
                updateChannelNum();
                channelAdapter.notifyDataSetChanged();
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_PREPARE:
                    // The dialog is created once on first refresh and reused; it is not
                    // cancelable, so only the reply or the timeout closes it.
                    if(exitDialog == null){
                        exitDialog = new Dialog(AddMoreChannelActivity.this,R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Arms the five-second timeout that runnable checks.
                    handler.postDelayed(runnable, 5 * 1000);
                    break;
                case SEARCH_FINISHED:
                    // Only toasts if the dialog is still up, so a reply that arrived first
                    // suppresses the timeout message.
                    if (exitDialog.isShowing()) {
                        Toast.makeText(AddMoreChannelActivity.this,R.string.channel_request_timeout,Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };
    private Dialog exitDialog;

    // Fires after the refresh delay; reports a timeout if the dialog is still up
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(SEARCH_FINISHED);
            }
        }
    };

    @Override
    public void setContentView(Bundle savedInstancesState) {
        setContentView(R.layout.activity_add_channel);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mStartLiveView = (Button) findViewById(R.id.bt_next_play);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        expandableListView = (ExpandableListView) findViewById(R.id.ex_listview_channels);
        // The default indicator is removed; mLeftIv in each group row shows the open or closed
        // state instead.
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

        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Favorites are filtered by this account name; "local" is used when no account is stored.
        username = session.getString("account", "local");

        // Must be read before initDevData, which uses it to decide which rows start checked.
        curFavoName = getIntent().getStringExtra("favo_name");
        initDevData();

        // Sets the initial button count from the pre-checked rows.
        updateChannelNum();

        channelAdapter = new ChannelAdapter(this);
        expandableListView.setAdapter(channelAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning false lets the list do its default expand or collapse.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ChannelInfo channelInfo = (ChannelInfo) channelAdapter.getChild(groupPosition, childPosition);
                // Favorite channel rows cannot be toggled by tapping the row; their checkbox is
                // also hidden and disabled in getChildView.
                if (channelInfo.isCollect)return false;
                channelInfo.setIsCheck(!channelInfo.isCheck());

                // Derives the group's tri-state: with 2 of 4 rows checked, isHalf is true and the
                // group is unchecked; with 4 of 4, isHalf is false and the group is checked.
                boolean isAllChildSelect = true;
                boolean isOneChildSelect = false;
                for (final ChannelInfo childInfo : childInfos.get(groupPosition)) {
                    if (!childInfo.isCheck()) {
                        isAllChildSelect = false;
                    } else {
                        isOneChildSelect = true;
                    }
                }
                groupInfos.get(groupPosition).isHalf = isOneChildSelect && !isAllChildSelect;

                if (isAllChildSelect) {
                    groupInfos.get(groupPosition).setIsCheck(true);
                } else {
                    groupInfos.get(groupPosition).setIsCheck(false);
                }

                updateChannelNum();
                channelAdapter.notifyDataSetChanged();

                return false;
            }
        });

        regFilter();
    }

    /**
     * Builds favorite groups first, each with its stored channels, then appends one group per
     * listed device that is not already a group, keeping both lists aligned.
     */
    private void initDevData() {
        List<String> listViewData = getListViewData();

        for (int i = 0; i < listViewData.size(); i++) {
            String favoname = listViewData.get(i);
            // Rows of the favorite named by curFavoName start checked, group and children alike.
            if (curFavoName != null && curFavoName.equals(favoname)) {
                groupInfos.add(new ChannelInfo(favoname, -1, true, favoname,true,favoname));
            } else {
                groupInfos.add(new ChannelInfo(favoname, -1, false, favoname,true,favoname));
            }
            List<FavoDidChannel> listDataByFavo = getListDataByFavo(favoname);
            List<ChannelInfo> list = new ArrayList<>();
            for (int j = 0; j < listDataByFavo.size(); j++) {
                FavoDidChannel favoDidChannel = listDataByFavo.get(j);
                // The label uses the stored 1-based channel number; a non-numeric channel field
                // makes parseInt throw.
                String channelName = String.format("%s %d", getString(R.string.channel), Integer.parseInt(favoDidChannel.channel));
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(favoDidChannel.did);
                // Entries whose device is not found in FList are dropped, so a favorite group can
                // end up with no rows.
                if (deviceInfo != null) {
                    ChannelInfo infox;
                    if (curFavoName != null && curFavoName.equals(favoname)) {
                        // Subtracting 1 turns the stored channel number into a zero-based index: a
                        // stored "3" becomes index 2, while getChildView shows it as 3 again.
                        infox = new ChannelInfo(favoDidChannel.did, Integer.parseInt(favoDidChannel.channel) - 1, true, channelName
                                , deviceInfo.getNickName(), deviceInfo.getChannelSize(),true,favoname);
                    } else {
                        infox = new ChannelInfo(favoDidChannel.did, Integer.parseInt(favoDidChannel.channel) - 1, false, channelName
                                , deviceInfo.getNickName(), deviceInfo.getChannelSize(),true,favoname);
                    }
                    list.add(infox);
                }

            }
            childInfos.add(list);

        }

        // Second pass: device groups, built from the device list rather than the favorites file.
        List<DeviceInfo> deviceInfoList = FList.getInstance().list();
        String channel = getString(R.string.channel);
        for (DeviceInfo deviceinfo : deviceInfoList) {
            // These two ids are skipped and never get a group.
            if (deviceinfo.getDid().equals("cloudDevice") || deviceinfo.getDid().equals("localDevice")) {
                continue;
            }
            // Skips a device already present in groupInfos as judged by ChannelInfo's equality,
            // and any device with an empty id.
            boolean isdeviceExist = groupInfos.contains(new ChannelInfo(deviceinfo.getDid(), -1, false, deviceinfo.getDid()))||deviceinfo.getDid().equals("");
            if (isdeviceExist) {
                continue;
            }
            boolean isAllSel = false;
            boolean isOneSel = false;
            if (deviceinfo.bIsValid) {
                List<ChannelInfo> channelInfoList = new ArrayList<>();
                // Only devices with status 1 get channel rows; others get an empty list and appear
                // greyed.
                int count = deviceinfo.getStatus() == 1 ? deviceinfo.getChannelSize() : 0;
                for (int i = 0; i < count; i++) {
                    String channelName = String.format("%s %d", channel, i + 1);
                    ChannelInfo channelInfo = new ChannelInfo(deviceinfo.getDid(), i, false, channelName, deviceinfo.getNickName(), deviceinfo.getChannelSize());
                    // Used channels are pre-checked only when no favorite was requested.
                    if (deviceinfo.isChannelUsed(i) && curFavoName == null) {
                        channelInfo.setIsCheck(true);
                    }
                    channelInfoList.add(channelInfo);
                }
                childInfos.add(channelInfoList);
                // Group flags follow the same rule as a click: all checked gives isAllSel, some
                // checked gives isOneSel; an empty list leaves both false.
                if (channelInfoList.size() >= 1) {
                    isAllSel = true;
                    for (final ChannelInfo channelInfo : channelInfoList) {
                        if (!channelInfo.isCheck()) {
                            isAllSel = false;
                        } else {
                            isOneSel = true;
                        }
                    }
                }
            } else {
                // keep child lists aligned with group entries
                childInfos.add(new ArrayList<ChannelInfo>());
            }
            // Group entries use the device id as their name; the displayed nickname is looked up
            // again in getGroupView.
            groupInfos.add(new ChannelInfo(deviceinfo.getDid(), -1, isAllSel, deviceinfo.getDid(),isOneSel));

        }
    }

    /**
     * Walks every child list in group order, so selectedInfos lists checked rows grouped as
     * displayed, then posts the count to mHandler rather than setting the text here.
     */
    private void updateChannelNum() {
        selectedInfos.clear();
        for (List<ChannelInfo> channelInfoList : childInfos) {
            for (ChannelInfo channelInfo : channelInfoList) {
                if (channelInfo.isCheck()) {
                    selectedInfos.add(channelInfo);
                }
            }
        }
        int num = selectedInfos!=null && selectedInfos.size()>0 ? selectedInfos.size():0;
        Message msg = Message.obtain();
        msg.what = UPDATE_START_LIVEVIEW_TEXT;
        msg.arg1 = num;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {

        // Ignores a click that follows the previous one too quickly.
        if (DoubleClickAble.isFastDoubleClick()) return;

        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.bt_next_play:
                // Checks run in order: non-empty, at most 32 rows, then all rows from one
                // favorite; each failure shows a toast and keeps the screen open.
                if (selectedInfos!=null && selectedInfos.size()>0){
                        // For example, 33 checked rows are rejected while exactly 32 pass.
                        if(selectedInfos.size()>32){
                            ToastUtil.showToast(this,getString(R.string.channels_32));
                            return;
                        }

                        if(!checkValue(selectedInfos)){
                            ToastUtil.showToast(this,getString(R.string.favo_one_tip));
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("channelInfos", (Serializable) selectedInfos);
                        // Returns result code 200 with the checked rows under "channelInfos".
                        setResult(200, intent);
                        finish();
                }else
                    ToastUtil.showToast(this,getString(R.string.ple_add_channel_at_least));
                break;

            case R.id.iv_right_back:
            case R.id.ll_right_back:
                // With no devices at all there is nothing to refresh, so no dialog or broadcast is
                // sent.
                if (FList.getInstance().size() == 0) {
                    Toast.makeText(this,getString(R.string.channel_list_null),Toast.LENGTH_LONG).show();
                    return;
                }

                // The dialog is shown before the broadcast so a reply always finds it up.
                handler.sendEmptyMessage(SEARCH_PREPARE);
                refreshDeviceStatus(true);
                break;
        }
    }

    private void regFilter() {
        IntentFilter localIntentFilter = new IntentFilter();

        localIntentFilter.addAction(RET_UPDATE_ALLDEVICE_STATUS_SUCCESS);
        registerReceiver(receiver, localIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, drops pending timeout work, closes the dialog if open, then
        // broadcasts the status action with false.
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        // Removes the pending timeout runnable and any queued SEARCH messages so nothing runs
        // against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        refreshDeviceStatus(false);
    }

    private void refreshDeviceStatus(boolean isSendStatus) {
        // Sent through the application object, so the broadcast does not depend on this screen's
        // context.
        Intent it = new Intent();
        it.putExtra("isSendStatus", isSendStatus);
        it.setAction(UPDATE_ALLDEVICE_STATUS_SUCCESS);
        MyApplication.app.sendBroadcast(it);
    }


    /**
     * Cached views of a group row, stored as the row's tag so recycled rows skip findViewById.
     */
    private final class GroupViewHolder {
        TextView mGroupText;
        ImageView mGroupIv,mLeftIv,mGroupIvDev;
    }

    private final class ChildViewHolder {
        TextView mChildText;
        ImageView mChildIv;
    }

    /**
     * Reads groupInfos and childInfos directly by position and mutates their check flags from
     * checkbox clicks.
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
            // Relies on the parallel-list rule; a group without a paired child list would throw
            // here.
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
            // Ids are just positions and hasStableIds is false, since the lists are rebuilt
            // wholesale on refresh.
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

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Inflates only when no recycled row is given; otherwise reuses the holder from the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_group_channel, null);
                holder = new GroupViewHolder();
                holder.mGroupText = (TextView) convertView.findViewById(R.id.tv_group_title);
                holder.mGroupIv = (ImageView) convertView.findViewById(R.id.cb_group_check);
                holder.mLeftIv = (ImageView) convertView.findViewById(R.id.ib_left);
                holder.mGroupIvDev = (ImageView) convertView.findViewById(R.id.iv_equipment);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            final ChannelInfo groupInfo = groupInfos.get(groupPosition);
            // Favorite groups show their name, stored in the did field; device groups show the
            // nickname looked up in FList.
            if(groupInfo.isCollect){
                holder.mGroupText.setText(groupInfo.getDid());
                holder.mGroupIvDev.setBackgroundResource(R.drawable.favor);
            }else {
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(groupInfo.getDid());
                holder.mGroupText.setText(deviceInfo.getNickName());
                holder.mGroupIvDev.setBackgroundResource(R.drawable.list_equipment);
            }

            // Groups with no rows, such as offline devices, are shown in grey.
            if(childInfos.get(groupPosition)!=null&& childInfos.get(groupPosition).size()>0)
                holder.mGroupText.setTextColor(Color.parseColor("#000000"));
            else
                holder.mGroupText.setTextColor(Color.parseColor("#ff888888"));

            // Clears the previous image first because recycled rows keep the last background.
            holder.mGroupIv.setBackgroundResource(0);
            if (isExpanded) {
                holder.mLeftIv.setBackgroundResource(R.drawable.list_put_open);
            } else {
                holder.mLeftIv.setBackgroundResource(R.drawable.list_put_away);
            }
            // A fully checked group shows the checked box before the half state is considered.
            if (groupInfo.isCheck()) {
                holder.mGroupIv.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
            } else if(groupInfo.isHalf){
                holder.mGroupIv.setBackgroundResource(R.drawable.list_checkbox_btn_half_sel);
            } else {
                holder.mGroupIv.setBackgroundResource(R.drawable.list_checkbox_btn);
            }
            // A fresh listener is attached on each bind so it captures this row's groupInfo and
            // position.
            holder.mGroupIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = !groupInfo.isCheck();
                    // Unchecking clears the half state; checking leaves isHalf as is, but the
                    // checked icon takes precedence when drawn.
                    if(!selected)
                        groupInfo.isHalf = false;
                    groupInfo.setIsCheck(selected);
                    List<ChannelInfo> channelInfoList = childInfos.get(groupPosition);
                    // Sets every child to the group's new state, including favorite rows, which
                    // can be toggled only this way.
                    for (ChannelInfo channelInfo : channelInfoList) {
                        channelInfo.setIsCheck(selected);
                    }

                    updateChannelNum();
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_child_channel, null);
                holder = new ChildViewHolder();
                holder.mChildText = (TextView) convertView.findViewById(R.id.tv_child_title);
                holder.mChildIv = (ImageView) convertView.findViewById(R.id.cb_child_check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // Favorite rows display the device nickname and 1-based channel number; device rows
            // use the stored name.
            final ChannelInfo channelinfo = childInfos.get(groupPosition).get(childPosition);
            if (channelinfo.isCollect){
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(channelinfo.getDid());
                holder.mChildText.setText(deviceInfo.getNickName()+"  "+getString(R.string.channel) + (channelinfo.getChannel() + 1));
                holder.mChildIv.setVisibility(View.GONE);
                holder.mChildIv.setEnabled(false);
            }else{
                holder.mChildText.setText(channelinfo.getName());
                holder.mChildIv.setVisibility(View.VISIBLE);
                holder.mChildIv.setEnabled(true);
            }

            // Clears the recycled background before choosing the checked or unchecked image.
            holder.mChildIv.setBackgroundResource(0);
            if (channelinfo.isCheck()) {
                holder.mChildIv.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
                holder.mChildText.setTextColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
            } else {
                holder.mChildIv.setBackgroundResource(R.drawable.list_checkbox_btn);
                holder.mChildText.setTextColor(Color.BLACK);
            }
            holder.mChildIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same tri-state rule as the row click: toggling the last unchecked of 3 rows
                    // makes the group checked with isHalf false.
                    boolean selected = !channelinfo.isCheck();
                    channelinfo.setIsCheck(selected);

                    boolean isAllChildSelect = true;
                    int noSelCount = 0;
                    List<ChannelInfo> channelInfoList = childInfos.get(groupPosition);

                    for (final ChannelInfo childInfo : channelInfoList) {
                        if (!childInfo.isCheck()) {
                            isAllChildSelect = false;
                        }else{
                            noSelCount++;
                        }
                    }

                    // noSelCount ends as the number of checked rows, so the half state means some
                    // but not all are checked.
                    if (noSelCount>0 && noSelCount<channelInfoList.size()) {
                        groupInfos.get(groupPosition).isHalf = true;
                    }else{
                        groupInfos.get(groupPosition).isHalf = false;
                    }

                    if (isAllChildSelect) {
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
    }

    /**
     * Collects each favorite name for the current account once, in order of first appearance, from
     * lines shaped "user&favorite&did$channel".
     */
    private List<String> getListViewData() {
        ArrayList<String> arrayList = new ArrayList<>();

        String file = FileOperation.readFromFile(this, FileOperation.FavoriteFile);
        String[] split = file.split("\n");
        for (int j = 0; j < split.length; j++) {
            String info =split[j];
            // Lines with fewer than three "&" fields, blank ones included, are skipped.
            if(info.split("&").length <=2)continue;
            String user = info.split("&")[0];
            if (username.equals(user)){
                String favoName = info.split("&")[1];
                if (!arrayList.contains(favoName)){
                    arrayList.add(favoName);
                }
            }
        }
        return arrayList;
    }

    /**
     * 根据收藏夹获取具体信息
     */
    private List<FavoDidChannel> getListDataByFavo(String name) {
        // Keeps only lines for this account and favorite, splits the third field on "$" into
        // device id and channel, then sorts with FavoDidChannel's natural order.
        ArrayList<FavoDidChannel> arrayList = new ArrayList<>();

        String file = FileOperation.readFromFile(this, FileOperation.FavoriteFile);
        String[] split = file.split("\n");
        for (int j = 0; j < split.length; j++) {
            String info = split[j];
            // The prefix includes both separators, so a favorite named "A" does not match lines of
            // a favorite named "AB".
            if(!info.startsWith(username+"&"+name+"&")) continue;

            if (info.split("&").length <= 2) continue;
            String data = info.split("&")[2];
            // A third field without "$", or with nothing on one side of it, is skipped.
            if(data.contains("$")) {
                if(data.split("[$]").length > 1)
                    arrayList.add(new FavoDidChannel(data.split("[$]")[0], data.split("[$]")[1]));
            }
        }
        if(arrayList.size()>0) {
            Collections.sort(arrayList);
        }
        return arrayList;
    }

    /**
     * Returns true only if every row shares the first row's favoName: for favoNames "A", "A", "B"
     * it returns false at the third row; an empty list returns true.
     */
    private boolean checkValue(List<ChannelInfo> selectedInfos){
        String preStr="";
        for(int i=0;i<selectedInfos.size();i++){
            ChannelInfo channelInfo = selectedInfos.get(i);
            if(i == 0){//取一个初始值
                preStr = channelInfo.favoName;
            }
            if(!preStr.equals(channelInfo.favoName))return false;
        }
        return true;
    }
}
