/*
 * Edits one device channel's weekly recording schedule on a grid of 24 hours by 7 days and sends
 * it back to the device. initData requests the schedule for curChannel through
 * DevicesManage.cmd902. The receiver accepts the matching broadcast and parses the XML into
 * mRecord, and getString2Map spreads its seven time blocks into the adapter's recordmap. The user
 * paints cells with the mode held in curTag; Save runs map2Json to rebuild the blocks from
 * recordmap, and a PUT then carries mRecord back as XML. Every request shows exitDialog and posts
 * exitRuna, which reports a timeout if no reply has dismissed the dialog within ten seconds.
 */
package com.velleno.vstream.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HVRChannelsActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RECORD_SCHEDULE;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCGIRecordFragment extends BaseFragment
        implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * The what value of the Message that exitRuna sends and that handler checks for.
     */
    private static final int TIME_OUT = 0;
    /**
     * Passed as the tag argument of cmd902 for every schedule read, whatever channel the command
     * string itself names.
     */
    private static final String GET_RECORD = "GET /Record/1/RecordSchedule";
    private static final String PUT_RECORD = "PUT /Record/1/RecordSchedule";
    /**
     * Matched as a substring of the reply's XML root name to recognise a schedule response.
     */
    private static final String GET_RECORD_XML = "RecordSchedule";
    /**
     * Matched against the requestURL of a ResponseStatus reply, so only status replies to a
     * schedule PUT end the wait and show a result.
     */
    private static final String PUT_RECORD_XML = "/RecordSchedule";
    public static final String RESULT_OK = "ok";

    /**
     * Mode tags stored as recordmap values. getString2Map and list2String translate them to device
     * codes: disable 0, timer 1, active 2, alarm 3.
     */
    public static final String RECORD_ACTIVE = "active";
    public static final String RECORD_ALARM = "alarm";
    public static final String RECORD_DISABLE = "disable";
    public static final String RECORD_TIME = "timer";

    /**
     * Values written to mRecord.StreamType; resetIvQulity recognises only main and sub.
     */
    public static final String CGI_QUALITY_main = "main";
    public static final String CGI_QUALITY_sub = "sub";
    public static final String CGI_QUALITY_hdsub = "hdsub";

    public static final String QUALITY_HD = "mainstream";
    public static final String QUALITY_SD = "firstsubstream";

    /**
     * Schedule last parsed from the device. It is null until the first schedule reply arrives, yet
     * Save and the HD and SD icons dereference it.
     */
    private RECORD_SCHEDULE mRecord;
    private GridView gvRecord;
    private WeekRecordAdapter adapter;
    private List<String> weekList = new ArrayList<>();
    private GridView gvWeek;
    private ArrayAdapter<String> textAdapter;
    private List<RecordInfo> list;

    private RelativeLayout btnTime;
    private RelativeLayout btnAlarm;
    private RelativeLayout btnActive;
    private RelativeLayout btnDisable;
    private ImageView ivTime;
    private ImageView ivAlarm;
    private ImageView ivActive;
    private ImageView ivDisable;

    private ImageView ivHD;
    private ImageView ivSD;
    private LinearLayout layoutIpcSmooth;
    private Button btnSave;

    private DeviceInfo dev;
    private int channelSize;
    /**
     * Index into FList set through setPosition; initData reads it to look up dev.
     */
    private int position;
    private Dialog setDialog;

    /**
     * Day index 0 to 6 mapped to the matching TimeBlock string of the latest schedule reply.
     */
    private Map<Integer, String> getMap = new HashMap<>();
    /**
     * Mode painted by cell, column, row and fill-all clicks; it starts as disable to match the
     * check icon that initData shows.
     */
    private String curTag = RECORD_DISABLE;
    private String curQuality = "";
    private String channel = "";
    /**
     * One-based channel number as text, used inside the command paths.
     */
    private String curChannel = "1";
    /**
     * Non-cancelable wait dialog shown during each request; exitRuna uses its isShowing state to
     * tell whether a reply has arrived.
     */
    private Dialog exitDialog;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_record, container, false);
        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        layoutIpcSmooth = (LinearLayout) view.findViewById(R.id.dev_record_ipc_layout);
        btnTime = (RelativeLayout) view.findViewById(R.id.frag_record_timer);
        btnAlarm = (RelativeLayout) view.findViewById(R.id.frag_record_alarm);
        btnActive = (RelativeLayout) view.findViewById(R.id.frag_record_active);
        btnDisable = (RelativeLayout) view.findViewById(R.id.frag_record_disable);
        ivTime = (ImageView) view.findViewById(R.id.frag_record_timer_iv);
        ivAlarm = (ImageView) view.findViewById(R.id.frag_record_alarm_iv);
        ivActive = (ImageView) view.findViewById(R.id.frag_record_active_iv);
        ivDisable = (ImageView) view.findViewById(R.id.frag_record_disable_iv);

        ivHD = (ImageView) view.findViewById(R.id.frag_record_quality_HD_iv);
        ivSD = (ImageView) view.findViewById(R.id.frag_record_quality_SD_iv);
        btnSave = (Button) view.findViewById(R.id.dev_record_save);
        return view;
    }

    @Override
    protected void initData() {
        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week,
                R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);
        // Register before the GET below is sent so the reply broadcast has a listener.
        regFilter();
        btnTime.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        btnActive.setOnClickListener(this);
        btnDisable.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        ivHD.setOnClickListener(this);
        ivSD.setOnClickListener(this);
        ivDisable.setVisibility(View.VISIBLE);
        // 点第一列所有为同一种颜色
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header cell 0 fills every day cell of all 24 rows and skips column 0, which
                // holds the hour labels. A day header fills its column by stepping 8 cells per
                // hour; for example, Mon at header 2 fills keys 2, 10, up to 186.
                if (position == 0) {
                    for (int i = 0; i < 24 * 8; i++) {
                        if (i % 8 != 0) {
                            adapter.recordmap.put(i, curTag);
                        }
                    }
                } else {
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(position + i * 8, curTag);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Pick the device with position, which must already be set.
        dev = FList.getInstance().get(position);
        channelSize = dev.getChannelSize();
        // The stream quality choice is offered only for single-channel devices.
        if (channelSize == 1) {
            layoutIpcSmooth.setVisibility(View.VISIBLE);
        }
        String cmd = "GET /Record/" + curChannel + "/RecordSchedule";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_RECORD);

        // Create the wait dialog once; later requests reuse it.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Start the ten-second timeout; a reply that dismisses exitDialog in time leaves exitRuna
        // with nothing to do.
        handler.postDelayed(exitRuna, 10000);
    }

    @Override
    public void callback() {
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", channelSize + "");
        // The picker takes a zero-based index, so curChannel 1 is passed as 0.
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        // Request code 1 is the one onActivityResult reacts to.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each mode button sets the brush and moves the check icon to it.
            case R.id.frag_record_timer:
                curTag = RECORD_TIME;
                resetIvByClick();
                break;
            case R.id.frag_record_alarm:
                curTag = RECORD_ALARM;
                resetIvByClick();
                break;
            case R.id.frag_record_active:
                curTag = RECORD_ACTIVE;
                resetIvByClick();
                break;
            case R.id.frag_record_disable:
                curTag = RECORD_DISABLE;
                resetIvByClick();
                break;
            case R.id.dev_record_save:
                // map2Json rewrites mRecord's seven TimeBlock fields from recordmap, and its
                // returned JSON is not needed here. mRecord must already hold a parsed schedule.
                map2Json();
                if (curQuality.length() > 0) {
                    mRecord.StreamType = curQuality;
                }
                // A request line, then a blank line, then the XML body built from mRecord.
                String cmd = "PUT /Record/" + curChannel + "/RecordSchedule\r\n\r\n"
                        + PutXMLString.getRecordScheXml(mRecord);
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_RECORD);
                exitDialog.show();
                // Cancel any pending timeout before reposting, so an earlier request's timer
                // cannot fire against this one.
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            case R.id.frag_record_quality_HD_iv:
                // The quality icons change mRecord directly; the choice reaches the device only on
                // the next Save.
                mRecord.StreamType = CGI_QUALITY_main;
                resetIvQulity();
                break;
            case R.id.frag_record_quality_SD_iv:
                mRecord.StreamType = CGI_QUALITY_sub;
                resetIvQulity();
                break;
        }
    }

    /**
     * Listen for device replies on the activity; onDestroy unregisters the same receiver there.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        getActivity().registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String xml = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Broadcasts without a device id, or for another device, are ignored.
                    if (did == null)
                        return;
                    if (!did.equals(dev.getDid())) {
                        return;
                    }
                    // A reply that HttpUtils rejects ends the screen with an unsupported toast.
                    if(!HttpUtils.checkInvalid(xml)){
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    String rootName = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(xml));
                    // A root name that cannot be read leaves the dialog showing, so the timeout
                    // still ends the wait.
                    if(rootName == null)
                        break;
                    // Schedule reply: replace mRecord, refresh the quality icons, then decode the
                    // seven blocks into the grid.
                    if (rootName.contains(GET_RECORD_XML)) {
                        exitDialog.dismiss();
                        mRecord = XmlUtils.parseRecordSche(HttpUtils.getResponseXML(xml));
                        if (mRecord == null) {
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mActivity.finish();
                            return;
                        }
                        resetIvQulity();
                        // Key i holds TimeBlock_i, and getString2Map places day i in grid column i
                        // + 1.
                        getMap.put(0, mRecord.TimeBlock_0);
                        getMap.put(1, mRecord.TimeBlock_1);
                        getMap.put(2, mRecord.TimeBlock_2);
                        getMap.put(3, mRecord.TimeBlock_3);
                        getMap.put(4, mRecord.TimeBlock_4);
                        getMap.put(5, mRecord.TimeBlock_5);
                        getMap.put(6, mRecord.TimeBlock_6);
                        // recordmap is not cleared first, so only cells decoded from the new
                        // blocks are overwritten.
                        Iterator<Entry<Integer, String>> iterator = getMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<Integer, String> entry = iterator.next();
                            getString2Map(entry.getKey(), entry.getValue());
                        }
                        adapter.notifyDataSetChanged();
                    } else if (rootName.contains("ResponseStatus")) {
                        RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(xml));
                        if (response.requestURL.contains(PUT_RECORD_XML)) {
                            exitDialog.dismiss();
                            if ("0".equals(response.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns a one-based channel. A value of 0 or less, or the channel already
        // shown, sends no request.
        if (requestCode == 1 && data != null) {
            int index = (Integer) data.getExtras().get("channel");
            if (index <= 0)
                return;
            if (!curChannel.equals("" + index)) {
                curChannel = "" + index;
                String cmd = "GET /Record/" + curChannel + "/RecordSchedule";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_RECORD);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister from the activity the receiver was registered with in regFilter.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Handles TIME_OUT from exitRuna. When setDialog is null, it closes exitDialog and finishes
     * the activity, even when the stalled request was a Save.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                if (setDialog == null) {
                    exitDialog.dismiss();
                    mActivity.finish();
                } else {
                    setDialog.dismiss();
                }

            }
        }

    };

    /**
     * Header labels: index 0 is the fill-all cell, and indices 1 to 7 run Sunday to Saturday,
     * matching grid columns 1 to 7 and TimeBlock_0 to TimeBlock_6.
     */
    private void initWeekList() {
        weekList.add(getString(R.string.record_all));
        weekList.add(getString(R.string.Sun));
        weekList.add(getString(R.string.Mon));
        weekList.add(getString(R.string.Tue));
        weekList.add(getString(R.string.Wed));
        weekList.add(getString(R.string.Thu));
        weekList.add(getString(R.string.Fri));
        weekList.add(getString(R.string.Sat));
    }

    /**
     * Lays out 192 cells as 24 rows of 8. Column 0 is the hour label and columns 1 to 7 are days,
     * so cell position p is hour p / 8 in column p % 8.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Grid position mapped to a mode tag; a missing key is drawn white and saved as disabled.
         */
        public Map<Integer, String> recordmap = new HashMap<>();

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 24 * 8;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View dialogView;
            // Inflate views and cache their lookups only for new views; recycled views reuse their
            // holder.
            if (convertView == null) {
                holder = new ViewHolder();
                dialogView = mInflater.inflate(R.layout.item_grid_record, null);
                holder.tvTime = (TextView) dialogView.findViewById(R.id.item_gv_record_tv);
                holder.ivRecord = (ImageView) dialogView.findViewById(R.id.item_gv_record_iv);
                dialogView.setTag(holder);
            } else {
                dialogView = convertView;
                holder = (ViewHolder) dialogView.getTag();
            }
            // 每行第一格显示小时
            if (position % 8 == 0) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.ivRecord.setVisibility(View.GONE);
                // Row hour, with single digits padded: position 40 gives hour 5 and shows 05:00,
                // and position 80 shows 10:00.
                int hour = position / 8;
                if (hour > 9) {
                    String str = hour + ":00";
                    holder.tvTime.setText(str);
                } else {
                    String str = "0" + hour + ":00";
                    holder.tvTime.setText(str);
                }
                // Clicking the hour label paints keys position + 1 to position + 8. The last of
                // these is the next row's label index, which getView and map2Json both ignore.
                holder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, curTag);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.tvTime.setVisibility(View.GONE);
                holder.ivRecord.setVisibility(View.VISIBLE);
                // Reset to white first, because a recycled view may still show another cell's
                // colour and unmapped cells must appear white.
                holder.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    String tag = recordmap.get(position);
                    if (RECORD_TIME.equals(tag)) {
                        holder.ivRecord.setBackgroundResource(com.hh.timeselector.R.color.colorPrimary);
                    } else if (RECORD_ALARM.equals(tag)) {
                        holder.ivRecord.setBackgroundResource(com.hh.timeselector.R.color.colorAccent);
                    } else if (RECORD_ACTIVE.equals(tag)) {
                        holder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else if (RECORD_DISABLE.equals(tag)) {
                        holder.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                final ViewHolder viewHoler = holder;
                // The click paints this view directly and records the tag without
                // notifyDataSetChanged, so only this cell redraws.
                holder.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RECORD_TIME.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(com.hh.timeselector.R.color.colorPrimary);
                        } else if (RECORD_ALARM.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(com.hh.timeselector.R.color.colorAccent);
                        } else if (RECORD_ACTIVE.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                        } else if (RECORD_DISABLE.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.white);
                        }
                        recordmap.put(position, curTag);
                    }
                });
            }
            return dialogView;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    /**
     * Decodes one day's block into grid column index + 1 by reading the first character of each
     * two-character hour pair. For block 2 = "0011...", j = 0 reads '0' and stores disable at key
     * 3, and j = 1 reads '1' and stores timer at key 11. A null block is skipped, characters other
     * than 0 to 3 leave the cell as it was, and an odd trailing character is ignored because the
     * loop runs length / 2 times.
     */
    private void getString2Map(int index, String gridStr) {
        index++;
        if (gridStr != null) {
            int acc = 1;
            for (int j = 0; j < gridStr.length() / 2; j++) {
                // acc - 1 steps through 0, 2, 4 and so on, so the second character of each pair is
                // never read.
                String str = gridStr.substring(acc - 1, acc);
                acc += 2;
                if ('0' == str.charAt(0)) {
                    adapter.recordmap.put(index + j * 8, RECORD_DISABLE);
                } else if ('1' == str.charAt(0)) {
                    adapter.recordmap.put(index + j * 8, RECORD_TIME);
                } else if ('2' == str.charAt(0)) {
                    adapter.recordmap.put(index + j * 8, RECORD_ACTIVE);
                } else if ('3' == str.charAt(0)) {
                    adapter.recordmap.put(index + j * 8, RECORD_ALARM);
                }
            }
        }
    }

    /**
     * Shows the check icon of curTag's button and hides the other three.
     */
    private void resetIvByClick() {
        if (RECORD_TIME.equals(curTag)) {
            ivTime.setVisibility(View.VISIBLE);
            ivAlarm.setVisibility(View.GONE);
            ivActive.setVisibility(View.GONE);
            ivDisable.setVisibility(View.GONE);
        } else if (RECORD_ALARM.equals(curTag)) {
            ivTime.setVisibility(View.GONE);
            ivAlarm.setVisibility(View.VISIBLE);
            ivActive.setVisibility(View.GONE);
            ivDisable.setVisibility(View.GONE);
        } else if (RECORD_ACTIVE.equals(curTag)) {
            ivTime.setVisibility(View.GONE);
            ivAlarm.setVisibility(View.GONE);
            ivActive.setVisibility(View.VISIBLE);
            ivDisable.setVisibility(View.GONE);
        } else if (RECORD_DISABLE.equals(curTag)) {
            ivTime.setVisibility(View.GONE);
            ivAlarm.setVisibility(View.GONE);
            ivActive.setVisibility(View.GONE);
            ivDisable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the HD or SD icon for main or sub. Any other stream type, such as hdsub, leaves both
     * icons as they were.
     */
    private void resetIvQulity() {
        if(CGI_QUALITY_main.equals(mRecord.StreamType)) {
            ivHD.setBackgroundResource(R.drawable.image_choose);
            ivSD.setBackgroundResource(R.drawable.image_not_chose);
        } else if(CGI_QUALITY_sub.equals(mRecord.StreamType)){
            ivHD.setBackgroundResource(R.drawable.image_not_chose);
            ivSD.setBackgroundResource(R.drawable.image_choose);
        }
    }

    /**
     * Runs ten seconds after a request and reports a timeout only if no reply has dismissed
     * exitDialog.
     */
    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    /**
     * Rebuilds the seven schedule blocks from recordmap and stores them in mRecord, which is what
     * Save sends. Entries are split by column: key % 8 values of 1 to 7 go to days 0 to 6, and
     * label keys with key % 8 of 0 are dropped. Each list is sorted by position and turned into a
     * 48-character block by list2String, and the same blocks are also returned as a JSON array of
     * day and time objects.
     */
    private String map2Json() {
        List<RecordInfo> dayList1 = new ArrayList<>();
        List<RecordInfo> dayList2 = new ArrayList<>();
        List<RecordInfo> dayList3 = new ArrayList<>();
        List<RecordInfo> dayList4 = new ArrayList<>();
        List<RecordInfo> dayList5 = new ArrayList<>();
        List<RecordInfo> dayList6 = new ArrayList<>();
        List<RecordInfo> dayList7 = new ArrayList<>();
        Iterator<Entry<Integer, String>> iterator = adapter.recordmap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, String> info = iterator.next();
            // Column 1 is day 0; for example, key 19 is hour 2 of column 3, so it goes to
            // dayList3.
            if (info.getKey() % 8 == 1) {
                RecordInfo rInfo = new RecordInfo();
                rInfo.position = info.getKey();
                rInfo.type = info.getValue();
                dayList1.add(rInfo);
            } else if (info.getKey() % 8 == 2) {
                RecordInfo rInfo = new RecordInfo();
                rInfo.position = info.getKey();
                rInfo.type = info.getValue();
                dayList2.add(rInfo);
            } else if (info.getKey() % 8 == 3) {
                RecordInfo rInfo = new RecordInfo();
                rInfo.position = info.getKey();
                rInfo.type = info.getValue();
                dayList3.add(rInfo);
            } else if (info.getKey() % 8 == 4) {
                RecordInfo rInfo = new RecordInfo();
                rInfo.position = info.getKey();
                rInfo.type = info.getValue();
                dayList4.add(rInfo);
            } else if (info.getKey() % 8 == 5) {
                RecordInfo rInfo = new RecordInfo();
                rInfo.position = info.getKey();
                rInfo.type = info.getValue();
                dayList5.add(rInfo);
            } else if (info.getKey() % 8 == 6) {
                RecordInfo rInfo = new RecordInfo();
                rInfo.position = info.getKey();
                rInfo.type = info.getValue();
                dayList6.add(rInfo);
            } else if (info.getKey() % 8 == 7) {
                RecordInfo rInfo = new RecordInfo();
                rInfo.position = info.getKey();
                rInfo.type = info.getValue();
                dayList7.add(rInfo);
            }
        }
        // 排序
        Collections.sort(dayList1);
        Collections.sort(dayList2);
        Collections.sort(dayList3);
        Collections.sort(dayList4);
        Collections.sort(dayList5);
        Collections.sort(dayList6);
        Collections.sort(dayList7);
        StringBuffer week1Buff = new StringBuffer();
        for (int i = 0; i < dayList1.size(); i++) {
            Log.e("TAG,,", dayList1.get(i).toString());
            week1Buff.append(dayList1.get(i).type + dayList1.get(i).type);
        }
        // list2String places each cell by its grid position, whatever the list order.
        String timeBlock0 = list2String(dayList1);
        String timeBlock1 = list2String(dayList2);
        String timeBlock2 = list2String(dayList3);
        String timeBlock3 = list2String(dayList4);
        String timeBlock4 = list2String(dayList5);
        String timeBlock5 = list2String(dayList6);
        String timeBlock6 = list2String(dayList7);
        // Each block has 24 hour pairs; a cell missing from recordmap is encoded as disabled.
        mRecord.TimeBlock_0 = timeBlock0;
        mRecord.TimeBlock_1 = timeBlock1;
        mRecord.TimeBlock_2 = timeBlock2;
        mRecord.TimeBlock_3 = timeBlock3;
        mRecord.TimeBlock_4 = timeBlock4;
        mRecord.TimeBlock_5 = timeBlock5;
        mRecord.TimeBlock_6 = timeBlock6;
        JSONArray array = new JSONArray();
        JSONObject obj1 = new JSONObject();
        JSONObject obj2 = new JSONObject();
        JSONObject obj3 = new JSONObject();
        JSONObject obj4 = new JSONObject();
        JSONObject obj5 = new JSONObject();
        JSONObject obj6 = new JSONObject();
        JSONObject obj7 = new JSONObject();
        try {
            // Day numbers 0 to 6 follow the same column order as TimeBlock_0 to TimeBlock_6.
            obj1.put("day", "0");
            obj1.put("time", timeBlock0);
            obj2.put("day", "1");
            obj2.put("time", timeBlock1);
            obj3.put("day", "2");
            obj3.put("time", timeBlock2);
            obj4.put("day", "3");
            obj4.put("time", timeBlock3);
            obj5.put("day", "4");
            obj5.put("time", timeBlock4);
            obj6.put("day", "5");
            obj6.put("time", timeBlock5);
            obj7.put("day", "6");
            obj7.put("time", timeBlock6);
            array.put(obj1);
            array.put(obj2);
            array.put(obj3);
            array.put(obj4);
            array.put(obj5);
            array.put(obj6);
            array.put(obj7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * One recordmap entry, holding a grid position and a mode tag, ordered by ascending position
     * so that a day list runs from hour 0 to hour 23.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo info) {
            int otherPosition = info.position;
            if (this.position < otherPosition) {
                return -1;
            } else if (this.position > otherPosition) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData, which reads position to pick the device from FList.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Encodes one day list as 24 two-character hour codes, where hour i takes the entry with
     * position / 8 == i: timer 11, active 22, alarm 33, disable 00. Keys in one column are unique,
     * so each hour matches at most one entry. A Monday list holding only key 10 as timer gives 11
     * for hour 1 and 00 for the other 23 hours, 48 characters in all.
     */
    private String list2String(List<RecordInfo> listInfo) {
        StringBuffer sbuff = new StringBuffer();
        for (int i = 0; i < 24; i++) {
            // An hour with no recordmap entry is written as disabled, so every block has 24 pairs.
            String type = RECORD_DISABLE;
            for (RecordInfo info : listInfo) {
                if (info.position / 8 == i) {
                    type = info.type;
                }
            }
            if (RECORD_TIME.equals(type)) {
                sbuff.append("11");
            } else if (RECORD_ALARM.equals(type)) {
                sbuff.append("33");
            } else if (RECORD_ACTIVE.equals(type)) {
                sbuff.append("22");
            } else if (RECORD_DISABLE.equals(type)) {
                sbuff.append("00");
            }
        }
        return sbuff.toString();
    }
}
