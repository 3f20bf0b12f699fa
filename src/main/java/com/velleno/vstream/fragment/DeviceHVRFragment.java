/*
 * Builds a two-level settings menu for one device, with six group titles, each holding a list of
 * child labels, shown in an ExpandableListView. Tapping a child turns its label into a tag string
 * through getCmd, and start2Activity then opens either the channel list screen or a general config
 * screen with that tag. initData, the adapter and the broadcast receiver all share the group
 * titles in mainList and the title-to-children map dataSet. A broadcast with action
 * INTENT_CHANNEL_MANAGER and result "ok" adds a channel-manager entry to the first group and
 * switches getCmd to its five-entry mapping. setPosition must be called before initData, because
 * position selects the device.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.ChannelsManager;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHVRFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index into FList used to load dev in initData and passed on as the "position" extra to the
     * config screen; it stays zero until setPosition is called.
     */
    private int position;
    public static final String INTENT_CHANNEL_MANAGER = "HVR_CHANNEL_MANAGER";
    private DeviceInfo dev;
    private String[] mainArray;
    /**
     * The receiver replaces this with a five-entry version, and getCmd chooses its mapping from
     * this array's length, so the two must stay in step.
     */
    private String[] channelArray;
    private String[] sysArray;
    private String[] netArray;
    private String[] alarmArray;
    private String[] commonArray;
    private String[] asistArray;
    /**
     * Group titles in display order; group i reads its children from dataSet under
     * mainList.get(i).
     */
    private List<String> mainList = new ArrayList<>();
    /**
     * Children are keyed by group title, not by index, so two equal titles would share one entry
     * and lower the group count.
     */
    private Map<String, List<String>> dataSet = new HashMap<String, List<String>>();
    private ExpandableListView exList;
    private Activity mAcitivity;
    private static final int TIME_OUT = 100;

    /**
     * Only the INTENT_CHANNEL_MANAGER action with result "ok" changes anything; any other result
     * leaves the four-entry channel group as it is.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(INTENT_CHANNEL_MANAGER)) {
                String result = intent.getStringExtra("result");
                if (result.equals("ok")) {
                    //显示通道管理
                    channelArray = new String[]{
                            getString(R.string.channelManager),
                            getString(R.string.dev_set_osd),
                            getString(R.string.dev_alarm_set),
                            getString(R.string.dev_stream),
                            getString(R.string.record_set)
                    };
                    List<String> listChild = new ArrayList<>();
                    for (String str : channelArray) {
                        listChild.add(str);
                    }
                    // Overwrites the first group's children; the adapter reads dataSet on every
                    // call, so notifyDataSetChanged is enough to show the fifth row.
                    dataSet.put(mainList.get(0), listChild);
                    ((BaseExpandableListAdapter) exList.getExpandableListAdapter()).notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Registers the receiver, loads the device and fills the menu data before attaching the
     * adapter; it reads exList, so initView must have run first.
     */
    @Override
    protected void initData() {
        mAcitivity = getActivity();
        regFilter();
        // dev is read later for its did and channel count when the channel screen is opened.
        dev = FList.getInstance().get(position);
        mainArray = new String[]{getString(R.string.channelManager), getString(R.string.system_setting), getString(R.string.dev_network_set),
                getString(R.string.dev_alarm_set), getString(R.string.dev_config_general), getString(R.string.dev_config_system_maintenance)};

        channelArray = new String[]{getString(R.string.dev_set_osd), getString(R.string.dev_alarm_set),
                getString(R.string.dev_stream), getString(R.string.record_set)};

        sysArray = new String[]{getString(R.string.dev_info), getString(R.string.dev_set_time)};

        netArray = new String[]{getString(R.string.dev_network_set), getString(R.string.dev_mail_set)};

        alarmArray = new String[]{getString(R.string.dev_config_exception)};

        commonArray = new String[]{getString(R.string.dev_config_disk)};

        asistArray = new String[]{getString(R.string.system_setting)};

        // Each group below gets its own new list so later edits to one group leave the others
        // alone; block i is stored under mainList.get(i), so these blocks must follow the order of
        // mainArray.
        List<String> listChild = null;
        for (String str : mainArray) {
            mainList.add(str);
        }
        listChild = new ArrayList<String>();
        for (String str : channelArray) {
            listChild.add(str);
        }
        dataSet.put(mainList.get(0), listChild);
        listChild = new ArrayList<String>();
        for (String str : sysArray) {
            listChild.add(str);
        }
        dataSet.put(mainList.get(1), listChild);

        listChild = new ArrayList<String>();
        for (String str : netArray) {
            listChild.add(str);
        }
        dataSet.put(mainList.get(2), listChild);

        listChild = new ArrayList<String>();
        for (String str : alarmArray) {
            listChild.add(str);
        }
        dataSet.put(mainList.get(3), listChild);

        listChild = new ArrayList<String>();
        for (String str : commonArray) {
            listChild.add(str);
        }
        dataSet.put(mainList.get(4), listChild);

        listChild = new ArrayList<String>();
        for (String str : asistArray) {
            listChild.add(str);
        }
        dataSet.put(mainList.get(5), listChild);

        // The adapter reads mainList and dataSet directly, so both are filled before it is
        // attached.
        MyExpandableListViewAdapter adapter = new MyExpandableListViewAdapter(mActivity);
        exList.setAdapter(adapter);
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Example: group 1, child 1 is the time-setting label, getCmd returns "tag_time",
                // and DeviceConfigActivity opens with that tag; returning false reports the click
                // as not consumed.
                String name = dataSet.get(mainList.get(groupPosition)).get(childPosition);
                start2Activity(getCmd(name));
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Both fields start as empty strings, and the only constructor overwrites them with its
     * arguments.
     */
    class ConfigInfo {
        public String confName = "";
        public String confTag = "";

        public ConfigInfo(String _confName, String _confTag) {
            confName = _confName;
            confTag = _confTag;
        }
    }

    /**
     * Inflates the layout and keeps the ExpandableListView that initData later fills.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hvr, container, false);
        exList = (ExpandableListView)view.findViewById(R.id.ex_hvr_config);
        return view;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Undoes the registration made in regFilter when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * 打开相关activity
     */
    private void start2Activity(String method) {
        // Only "tag_channel" goes to ChannelsManager, with the device id and its channel count as
        // a string (8 becomes "8"); every other tag, including "" from getCmd, goes to
        // DeviceConfigActivity along with the fragment's position.
        if ("tag_channel".equals(method)) {
            Intent intent = new Intent(mAcitivity, ChannelsManager.class);
            intent.putExtra("did", dev.getDid());
            intent.putExtra("channel_count", dev.getChannelSize() + "");
            startActivity(intent);
        } else {
            Intent cfg = new Intent(mAcitivity, DeviceConfigActivity.class);
            cfg.putExtra("tag", method);
            cfg.putExtra("position", position);
            startActivity(cfg);
        }
    }

    /**
     * 根据列表获取需要进入的配置Activity的标签
     */
    private String getCmd(String name) {
        // Labels are matched by text in a fixed order, channel labels first, so if two labels
        // shared the same text the earlier array would win; a label that matches nothing returns
        // an empty string.
        if (channelArray.length == 4) {
            if (channelArray[0].equals(name)) {
                return "tag_osd";
            }
            if (channelArray[1].equals(name)) {
                return "tag_move";
            }
            if (channelArray[2].equals(name)) {
                return "tag_stream";
            }
            if (channelArray[3].equals(name)) {
                return "tag_record";
            }
        } else if (channelArray.length == 5) {
            if (channelArray[0].equals(name)) {
                return "tag_channel";
            }
            if (channelArray[1].equals(name)) {
                return "tag_osd";
            }
            if (channelArray[2].equals(name)) {
                return "tag_move";
            }
            if (channelArray[3].equals(name)) {
                return "tag_stream";
            }
            if (channelArray[4].equals(name)) {
                return "tag_record";
            }
        }

        // These arrays keep the sizes set in initData, so the fixed indexes stay in range.
        if (sysArray[0].equals(name)) {
            return "tag_info";
        }
        if (sysArray[1].equals(name)) {
            return "tag_time";
        }
        if (netArray[0].equals(name)) {
            return "tag_net";
        }
        if (netArray[1].equals(name)) {
            return "tag_email";
        }
        if (alarmArray[0].equals(name)) {
            return "tag_exception";
        }
        if (commonArray[0].equals(name)) {
            return "tag_disk";
        }
        if (asistArray[0].equals(name)) {
            return "tag_system";
        }
        return "";
    }


    /**
     * Reads titles from mainList and children from dataSet on every call instead of copying them,
     * so changes appear after notifyDataSetChanged.
     */
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public MyExpandableListViewAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int arg0, int arg1) {
            return dataSet.get(mainList.get(arg0)).get(arg1);
        }

        @Override
        public long getChildId(int arg0, int arg1) {
            // Child and group ids are just positions, which fits hasStableIds returning false.
            return arg1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataSet.get(mainList.get(groupPosition)).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean arg2, View view, ViewGroup arg4) {
            ViewHolder holder = null;
            // A recycled row carries its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.item_hvr_sub, null);
                holder = new ViewHolder();

                holder.layoutMain = (LinearLayout) view.findViewById(R.id.hvr_layout_sub);
                holder.tvTitle = (TextView) view.findViewById(R.id.hvr_sub_tv);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvTitle.setText(dataSet.get(mainList.get(groupPosition)).get(childPosition));

            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dataSet.get(mainList.get(groupPosition));
        }

        @Override
        public int getGroupCount() {
            // Counts map entries, which equals the six titles in mainList only while those titles
            // are distinct.
            return dataSet.size();
        }

        @Override
        public long getGroupId(int arg0) {
            return arg0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean arg1, View view, ViewGroup arg3) {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_hvr_main, null);
                holder = new ViewHolder();

                holder.layoutMain = (LinearLayout) view.findViewById(R.id.hvr_layout_main);
                holder.tvTitle = (TextView) view.findViewById(R.id.hvr_main_tv);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Group rows show the title itself; their children come from dataSet under that same
            // title.
            holder.tvTitle.setText(mainList.get(groupPosition));

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        class ViewHolder {
            public LinearLayout layoutMain;
            public TextView tvTitle;
        }

    }

    /**
     * Registers on the hosting activity for the INTENT_CHANNEL_MANAGER action only; onDestroy
     * unregisters the same receiver.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_CHANNEL_MANAGER);
        mActivity.registerReceiver(receiver, filter);

    }

}
