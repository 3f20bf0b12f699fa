/*
 * Shows each stored device as a group in an expandable list, with one child row per channel, and
 * hands the tapped channel back to the calling activity as the "singleInfo" extra with RESULT_OK.
 * initDevData fills two parallel lists, groupInfos and childInfos, from FList, and ChannelAdapter
 * reads both by the same group index, so they must stay the same length. The refresh button shows
 * a wait dialog that cannot be cancelled, broadcasts a status request, and arms a 5000 ms timeout.
 * The receiver rebuilds both lists when the reply broadcast arrives, while the handler and
 * runnable turn a missing reply into a timeout toast. onDestroy sends the request once more, with
 * the flag false.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class AddSingleChannelActivity extends BaseActivity implements View.OnClickListener{

    private ExpandableListView expandableListView;
    /**
     * Entry i here is the group row for one device id, stored as a ChannelInfo with channel -1.
     */
    private List<ChannelInfo> groupInfos = new ArrayList<ChannelInfo>();//设备集合
    /**
     * Entry i holds the channel rows of the device at entry i of groupInfos; the adapter relies on
     * this pairing for every lookup.
     */
    private List<List<ChannelInfo>> childInfos = new ArrayList<List<ChannelInfo>>();//通道集合
    private ChannelAdapter channelAdapter;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private Dialog exitDialog;
    /**
     * SEARCH_PREPARE shows the wait dialog and starts the timeout; SEARCH_FINISHED handles the
     * timeout once it has expired.
     */
    private static final int SEARCH_PREPARE = 0x64;
    private static final int SEARCH_FINISHED = 0x78;

    private LinearLayout mRightBtn_ll;
    /**
     * Action this screen broadcasts to ask for a refresh of every device's status.
     */
    private String UPDATE_ALLDEVICE_STATUS_SUCCESS = "AddSingleChannelActivity_UPDATE_ALLDEVICE_STATUS_SUCCESS";
    /**
     * Action of the reply broadcast; receiving it triggers a rebuild of the list.
     */
    private String RET_UPDATE_ALLDEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_ALLDEVICE_STATUS_SUCCESS";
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
        // A null indicator hides the built-in arrow, so only the arrow image in the item layout
        // shows whether a group is open.
        expandableListView.setGroupIndicator(null);
        mRightBtn_ll = findViewById(R.id.ll_right_back);
    }
    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mRightBtn_ll.setOnClickListener(this);

        // The layout also has a play button, which this picker does not use.
        findViewById(R.id.bt_next_play).setVisibility(View.GONE);

        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mTitle.setText(getString(R.string.ple_select_channel));
        mRightBtn.setBackgroundResource(R.drawable.title_refresh_selector);

        // The lists are filled before the adapter is attached, so the first layout pass already
        // sees every device.
        initDevData();
        channelAdapter = new ChannelAdapter(this);
        expandableListView.setAdapter(channelAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // i is the group index and i1 the child index, resolved through childInfos; the
                // caller receives this ChannelInfo from setResult once finish has run.
                ChannelInfo channel_Info = (ChannelInfo) channelAdapter.getChild(i, i1);
                Intent intent = new Intent();
                intent.putExtra("singleInfo", channel_Info);
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        });
        // Registered only after channelAdapter exists, because the receiver calls
        // notifyDataSetChanged on it.
        regFilter();
    }

    /**
     * Appends and never clears, so a rebuild must clear both lists first, as the receiver does.
     * Each device that passes the filters adds exactly one group and one child list, which keeps
     * the indexes paired. Example: a valid device with status 1 and channel size 4 gets four
     * children, shown with the channel string and 1 to 4 but storing channels 0 to 3.
     */
    private void initDevData() {
        List<DeviceInfo> deviceInfos =  FList.getInstance().list();
        boolean istrue = false;
        String channel = getString(R.string.channel);
        for (DeviceInfo deviceInfo:deviceInfos) {
            if (deviceInfo.getDid().equals("cloudDevice")) {//云接入过滤
                continue;
            }
            if (deviceInfo.getDid().equals("localDevice")) continue;//过滤掉本地设备
            // The probe has the same shape as the group entry added below, so a repeated device id
            // is skipped, as is an empty id.
            istrue = groupInfos.contains(new ChannelInfo(deviceInfo.getDid(), -1, false ,deviceInfo.getDid())) ||  deviceInfo.getDid().equals("");
            if (istrue) continue;
            groupInfos.add(new ChannelInfo(deviceInfo.getDid(), -1, false ,deviceInfo.getDid()));
            // A device that is not valid still keeps its group, paired with an empty channel list.
            if (deviceInfo.bIsValid)
            {
                List<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
                int channel_num = 0;
                // The channel count is used only when the status is 1; any other status leaves the
                // device with no channels, and its title is drawn grey.
                if (deviceInfo.getStatus() == 1) {
                    channel_num = deviceInfo.getChannelSize();
                }
                for (int i = 0; i < channel_num; i++) {
                    // Display numbers start at 1, while the stored channel index i starts at 0.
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
        // Taps that follow too soon after the previous one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_right_back:
            case R.id.ll_right_back:
                // With no devices at all there is nothing to refresh, so only a toast is shown.
                if (FList.getInstance().size() == 0) {//没有设备不需要刷新
                    Toast.makeText(this, R.string.channel_list_null, Toast.LENGTH_LONG).show();
                } else {
                    //发送刷新在线状态命令
                    handler.sendEmptyMessage(SEARCH_PREPARE);
                    // The dialog message is queued before the request goes out, so the wait dialog
                    // and its timeout are in place for the reply.
                    refreshDeviceStatus(true);
                }
                break;
            case R.id.iv_left_back:
                finish();
                break;
        }
    }

    private void regFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(RET_UPDATE_ALLDEVICE_STATUS_SUCCESS);
        registerReceiver(receiver, filter);

    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the reply action is handled.
            if(intent.getAction().equals(RET_UPDATE_ALLDEVICE_STATUS_SUCCESS)){
                //在线状态更新完成,刷新UI数据
                if (exitDialog != null && exitDialog.isShowing()) {
                    // The pending timeout is removed here, but only while the dialog is still
                    // showing.
                    exitDialog.dismiss();//关闭对话框
                    handler.removeCallbacks(runnable);//移除等待超时回调
                }
                //刷新UI数据
                groupInfos.clear();//更新设备时需要清空设备数据
                childInfos.clear();//更新设备时需要清空设备数据
                // Both lists were cleared just above because initDevData only appends; rebuilding
                // from FList picks up the new statuses and channel counts.
                initDevData();
                // 在主线程中更新UI
                channelAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        // Clears the pending timeout runnable and any queued messages, so none of them reaches the
        // dialog after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // Sends the status request with isSendStatus false as the screen closes.
        refreshDeviceStatus(false);
    }
    //发送刷新在线状态命令
    private void refreshDeviceStatus(boolean respones){
        // Sent app-wide through MyApplication.app; the flag is true for a refresh the user asks
        // for and false from onDestroy.
        Intent devIntent = new Intent();
        devIntent.putExtra("isSendStatus", respones);
        devIntent.setAction(UPDATE_ALLDEVICE_STATUS_SUCCESS);
        MyApplication.app.sendBroadcast(devIntent);
    }
    /**
     * Built with no looper argument while the activity is being created, so it runs on the main
     * thread and may touch the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_PREPARE://显示对话框
                    // The dialog is created once and reused for every refresh; it cannot be
                    // cancelled, so it closes only on a reply or on timeout.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(AddSingleChannelActivity.this, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // The runnable checks after 5000 ms whether the reply has dismissed the dialog
                    // yet.
                    handler.postDelayed(runnable, 5000);
                    break;
                case SEARCH_FINISHED://超时的情况
                    // The dialog still showing means no reply came in time, so the user gets a
                    // timeout toast.
                    if (exitDialog.isShowing()) {
                        Toast.makeText(AddSingleChannelActivity.this,R.string.channel_request_timeout,Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };
    Runnable runnable=new Runnable(){
        @Override
        public void run() {
            // If the dialog is still showing, the timeout is turned into a SEARCH_FINISHED message
            // instead of the dialog being handled here directly.
            if (exitDialog.isShowing())//当前界面显示用户交互信息
                handler.sendEmptyMessage(SEARCH_FINISHED);//等待超时
        }
    };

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

            // The group position indexes childInfos directly, relying on the pairing kept by
            // initDevData.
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
            // Ids are plain positions and hasStableIds is false, so rows are matched by position
            // after a rebuild.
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
                // Groups and channels share one item layout; the holder keeps all four views, so a
                // recycled view is rebound without further lookups.
                convertView = inflater.inflate(R.layout.item_single_ichannel, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView)convertView.findViewById(R.id.tv_title);
                holder.mLayout = convertView.findViewById(R.id.rl_layout_bg);
                holder.mImageView = convertView.findViewById(R.id.ib_left);
                holder.mEquip = convertView.findViewById(R.id.iv_equipment);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            ChannelInfo groupInfo = groupInfos.get(groupPosition);
            // The title is the device's nickname, looked up in FList by the id stored in the group
            // entry.
            holder.mTitle.setText(FList.getInstance().getDeviceInfoById(groupInfo.getDid()).getNickName());
            // Black when the device has channels, grey when its list is empty, that is, not valid
            // or status other than 1.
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
                // A channel the device reports as in use is drawn in the primary colour.
                if(deviceInfo.isChannelUsed(groupInfo.getChannel())) {
                    holder.mTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.mTitle.setTextColor(Color.BLACK);
                }
            }

            // INVISIBLE rather than GONE hides the arrow but keeps its space, so channel titles
            // keep the same position.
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
