/*
 * Shows the same device-and-channel tree as the live-view channel picker, but a tapped channel
 * opens ChoosePlayBackActivity with that ChannelInfo as the "singleInfo" extra, and this screen
 * finishes. initDevData builds the paired lists groupInfos and childInfos from FList once, during
 * setUpListeners, and ChannelAdapter reads both by the same group index. This screen has no
 * refresh: the refresh button is hidden, and there is no receiver, dialog or timeout, so the list
 * shows the device states as they were when it opened.
 */
package com.velleno.vstream.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class AddSingleChannelByPlayBackActivity extends BaseActivity implements View.OnClickListener{

    private ExpandableListView expandableListView;
    /**
     * Group rows, one per device id, each stored as a ChannelInfo with channel -1.
     */
    private List<ChannelInfo> groupInfos = new ArrayList<ChannelInfo>();//设备集合
    /**
     * Channel rows, where entry i belongs to groupInfos entry i; the adapter depends on this
     * pairing.
     */
    private List<List<ChannelInfo>> childInfos = new ArrayList<List<ChannelInfo>>();//通道集合
    private ChannelAdapter channelAdapter;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_channel);
    }

    @Override
    public void setUpView() {
        mLeftBtn = findViewById(R.id.iv_left_back);
        mRightBtn = findViewById(R.id.iv_right_back);
        mTitle = findViewById(R.id.tv_top_title);
        expandableListView = findViewById(R.id.ex_listview_channels);
        // Clearing the built-in indicator leaves the arrow image in each row as the only sign of
        // whether a group is expanded.
        expandableListView.setGroupIndicator(null);
    }
    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);

        // With no refresh on this screen, the right button and the play button of the shared
        // layout are hidden.
        mRightBtn.setVisibility(View.GONE);
        findViewById(R.id.bt_next_play).setVisibility(View.GONE);

        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mTitle.setText(getString(R.string.ple_select_channel));

        // Filled before the adapter is attached, and never rebuilt afterwards.
        initDevData();
        channelAdapter = new ChannelAdapter(this);
        expandableListView.setAdapter(channelAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                ChannelInfo channel_Info = (ChannelInfo) channelAdapter.getChild(i, i1);
                // Unlike the live-view picker, this one starts the next screen itself instead of
                // returning a result, then finishes, so going back skips this list.
                Intent intent = new Intent(AddSingleChannelByPlayBackActivity.this,ChoosePlayBackActivity.class);
                intent.putExtra("singleInfo", channel_Info);
                startActivity(intent);
                finish();
                return false;
            }
        });
    }

    /**
     * Only appends; it runs once, so the lists start out empty. Cloud, local, empty and repeated
     * device ids are skipped. Each kept device adds one group and one child list, empty unless the
     * device is valid and has status 1. Example: a valid online device with channel size 2 gives
     * two rows, channels 0 and 1, labelled with the channel string and 1 and 2.
     */
    private void initDevData() {
        List<DeviceInfo> deviceInfos =  FList.getInstance().list();
        boolean istrue = false;
        String channel = getString(R.string.channel);
        for (DeviceInfo deviceInfo:deviceInfos) {
            if (deviceInfo.getDid().equals("cloudDevice")) {
                continue;
            }
            if (deviceInfo.getDid().equals("localDevice")) continue;
            // The probe matches the form of the group entry added on the next line, so a repeated
            // id produces no second group.
            istrue = groupInfos.contains(new ChannelInfo(deviceInfo.getDid(), -1, false ,deviceInfo.getDid())) ||  deviceInfo.getDid().equals("");
            if (istrue) continue;
            groupInfos.add(new ChannelInfo(deviceInfo.getDid(), -1, false ,deviceInfo.getDid()));
            if (deviceInfo.bIsValid)
            {
                List<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
                int channel_num = 0;
                if (deviceInfo.getStatus() == 1) {
                    channel_num = deviceInfo.getChannelSize();
                }
                for (int i = 0; i < channel_num; i++) {
                    String channelName = String.format("%s %d", channel, i + 1);
                    channelInfos.add(new ChannelInfo(deviceInfo.getDid(), i, false,
                            channelName, deviceInfo.getNickName(),deviceInfo.getChannelSize()));
                }
                childInfos.add(channelInfos);
            } else {
                // keep the channel list aligned with its device group
                childInfos.add(new ArrayList<ChannelInfo>());
            }
        }


    }
    @Override
    public void onClick(View view) {
        // A tap that comes too soon after the previous one is dropped before the switch.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
        }
    }

    /**
     * 对象适配器
     *
     */
    private class ChannelAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        public ChannelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return null == groupInfos ? 0 : groupInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Uses the group position as the index into childInfos.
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

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_single_ichannel, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView)convertView.findViewById(R.id.tv_title);
                holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.rl_layout_bg);
                holder.mImageView = convertView.findViewById(R.id.ib_left);
                holder.mEquip = convertView.findViewById(R.id.iv_equipment);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            ChannelInfo groupInfo = groupInfos.get(groupPosition);
            // The group title comes from the FList nickname of the device id stored in the group
            // entry.
            holder.mTitle.setText(FList.getInstance().getDeviceInfoById(groupInfo.getDid()).getNickName());
            // A grey title marks a device with no listed channels.
            if (childInfos.get(groupPosition) != null && childInfos.get(groupPosition).size() >0) {
                holder.mTitle.setTextColor(Color.parseColor("#000000"));
            }
            else {
                holder.mTitle.setTextColor(Color.parseColor("#ff888888"));
            }
            holder.mEquip.setBackgroundResource(R.drawable.list_equipment);
            if(isExpanded){
                holder.mImageView.setBackgroundResource(R.drawable.list_put_open);
            }else{
                holder.mImageView.setBackgroundResource(R.drawable.list_put_away);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_single_ichannel, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView)convertView.findViewById(R.id.tv_title);
                holder.mLayout=(RelativeLayout)convertView.findViewById(R.id.rl_layout_bg);
                holder.mEquip = convertView.findViewById(R.id.iv_equipment);
                holder.mImageView = convertView.findViewById(R.id.ib_left);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            ChannelInfo groupInfo = childInfos.get(groupPosition).get(childPosition);
            holder.mTitle.setText(groupInfo.getName());
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(groupInfo.getDid());
            if (deviceInfo != null){
                // Channels the device reports as in use are coloured with the primary colour; a
                // lookup that finds no device leaves the colour unchanged.
                if(deviceInfo.isChannelUsed(groupInfo.getChannel())) {
                    holder.mTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.mTitle.setTextColor(Color.BLACK);
                }
            }

            // The hidden arrow keeps its space, so channel titles line up under the group titles.
            holder.mImageView.setVisibility(View.INVISIBLE);
            holder.mEquip.setBackgroundResource(R.drawable.list_channel);
            holder.mLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private final class ViewHolder{
            ImageView  mImageView, mEquip;
            TextView  mTitle;
            RelativeLayout mLayout;
        }
    }
}
