/*
 * Shows the channels of one device and lets the user add, edit and delete them; the device id and
 * channel count arrive as intent extras. A disabled placeholder is built for each channel from the
 * count. Requests sent through DevicesManage come back as broadcasts, and the receiver merges them
 * into channalList by zero-based channel number before the adapter redraws. An edit mode lets the
 * user pick channels that are not disabled and send delete operations as a JSON array; an "ok"
 * reply turns those entries back into disabled placeholders. A repeating timer, pull-to-refresh
 * and a wait dialog with a five-second timeout keep the list current.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.welteren.gcd10000.core.entity.ChannelStatus;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own list, pull-refresh and click listener. The receiver is registered without a
 * Handler and the Handler field is built during construction, so all of their work runs on the
 * main thread; only StatusTimerTask runs on the Timer's thread.
 */
public class ChannelsManager extends AppCompatActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    private Activity mContext;
    /**
     * A channel's ch string is also its index here: replies, selections and deletes all turn ch
     * into a position. So entries are replaced with set and never inserted or reordered once the
     * placeholders exist.
     */
    public List<ChannalInfo> channalList = Collections.synchronizedList(new ArrayList<ChannalInfo>());
    private XListView mListView;
    private ChannalAdapter channalAdapter;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    /**
     * When null, getChannelsList only logs and sends nothing.
     */
    private String did;
    /**
     * Kept as a string: null, empty or "0" makes getChannelSum ask the device for info, and a
     * matching RET_DEVICEINFO reply overwrites it.
     */
    private String channel_count;
    /**
     * Delayed message that ends the pull-refresh animation.
     */
    private static final int UPDATE_PULL_DOWN = 10006;//下拉刷新事件订阅数据
    private static final int REQUEST_CODE_CAMERA_ADD = 10001;
    private static final int REQUEST_CODE_CHANNEL_EDIT = 1001;
    /**
     * SEARCH_PREPARE shows the wait dialog and SEARCH_FINISHED reports a timeout if the dialog is
     * still up.
     */
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;
    private Dialog exitDialog;
    /**
     * Set by regFilter so that onDestroy unregisters the receiver only after it was registered,
     * and only once.
     */
    private boolean isRegFilter = false;

    /**
     * Broadcast action that makes the receiver reload the list and status.
     */
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";
    /**
     * True from a single-channel delete request until its SET_FRONT_DEVICE_LIST reply; isDeleteAll
     * plays the same part for a batch delete.
     */
    private boolean isregisterDelete = false;
    private boolean isDeleteAll = false;
    /**
     * Index of the channel whose single delete is pending; -1 means none.
     */
    private int deleteCh = -1;
    /**
     * Each refresh stores the current time here, and StatusTimerTask skips a tick when under 15 s
     * have passed since.
     */
    private long startMills = 0;     // 开始刷新时的毫秒数
    private LinearLayout editToolBar;
    /**
     * Activity-side edit flag; setEditAble copies it into the adapter, which keeps its own isEdit.
     */
    private boolean isEditChannel = false;
    private ImageView btnDeleteAll;
    private Button mbtnSelectAll;
    private Button mbtnInverse;
    private Timer mTimer;
    /**
     * Raw status strings as they arrive in the status list; getView compares against them and
     * shows the localized m_ strings in their place.
     */
    private final String DISABLED = "disabled";
    private final String CONNECTING = "connecting";
    private final String CONNECTED = "connected";
    private String m_disabled;      //未开启
    private String m_connecting;    //连接中
    private String m_connected;     //已连接
    /**
     * Holds the ch strings named in the latest status reply, so channels missing from it can be
     * marked disabled.
     */
    private List<String> listStatus;
    /**
     * Filled from the RET_DEVICEINFO reply and passed on to AddChannalActivity; stays empty until
     * that reply arrives.
     */
    private String devType = "";    //设备类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_dao_manager);
        // initView creates channalAdapter and finds the views, and initDatas binds both, so
        // initView must run first.
        initView();
        initDatas();
        // Registering here, before any request is sent, lets the receiver catch the first replies.
        regFilter();
        // This message also creates exitDialog, which the list receiver and SEARCH_FINISHED both
        // call isShowing() on, so it is queued before the requests whose replies it must precede.
        handler.sendEmptyMessage(SEARCH_PREPARE);//显示等待对话框
        // Asked up front so that a RET_DEVICEINFO reply sets devType even when the count came with
        // the intent.
        DevicesManage.getInstance().getDeviceInfo(did);
        // Builds the placeholders at once when the count is known, or else asks the device for it.
        getChannelSum();
    }

    /**
     * Builds one placeholder per channel from the count string, then asks for the real list and
     * statuses to fill them in.
     */
    private void initList(String num) {
        int nChColCount = 0;
        if (num != null) {
            // Integer.parseInt throws on a non-numeric string. Callers pass only counts that are
            // not null, empty or "0".
            nChColCount = Integer.parseInt(num);
        } else {
            if (did != null) {
                // With no count, a device info request goes out and nChColCount stays 0, so
                // nothing is built now.
                DevicesManage.getInstance().getDeviceInfo(did);
            }
        }
        // Placeholders are appended only while the size differs from the count. For example, "4"
        // on an empty list adds four disabled entries with ch "0" to "3" and labels "1" to "4".
        if (channalList.size() != nChColCount) {
            for (int i = 0; i < nChColCount; i++) {
                ChannalInfo channalInfo = new ChannalInfo(String.valueOf(i + 1), "", "", String.valueOf(i), "", "", "", "", DISABLED);
                channalList.add(channalInfo);

            }
            channalAdapter.notifyDataSetChanged();

            // Sent only after the placeholders exist, because the receiver drops list and status
            // replies while channalList is empty.
            getChannelsList();//初始化完毕之后，手动获取一次
        }
    }

    //注册广播
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intent = new IntentFilter();
        //各种广播事件监听
        intent.addAction("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST");
        intent.addAction(RET_SET_CODEC_CFG_SUCCESS);
        intent.addAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
        intent.addAction("com.welteren.gcd10000.GET_FRONT_DEVICE_STATUS_LIST");
        intent.addAction("com.welteren.gcd10000.RET_DEVICEINFO");

        registerReceiver(receiver, intent);
    }

    //初始化界面控件
    private void initView() {
        mListView = (XListView) findViewById(R.id.lv_dev_manager);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        // mContext must be set before the adapter is built, since ChannalAdapter takes its
        // inflater from it.
        mContext = this;//初始化的时候取得上下文
        channalAdapter = new ChannalAdapter(mContext);
        btnDeleteAll = (ImageView) findViewById(R.id.btnDeleteAll);
        mbtnSelectAll = (Button) findViewById(R.id.btn_select_all);
        mbtnInverse = (Button) findViewById(R.id.btn_inverse_all);
        editToolBar = (LinearLayout) findViewById(R.id.ll_edit_tool_bar);
    }

    //初始化数据
    private void initDatas() {
        mTitle.setText(R.string.channelList);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);//上拉加载设置不可用
        mListView.setAutoLoadEnable(false);//设置自动加载不可用
        mListView.setXListViewListener(this);//设置监听事件
        // The refresh label starts with the time the screen opened.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        mListView.setAdapter(channalAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mRightBtn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        //获取设备 id 和通道数
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be missing; a null did stops all list requests, and a null
            // channel_count makes getChannelSum ask the device.
            did = intent.getStringExtra("did");
            channel_count = intent.getStringExtra("channel_count");
        }
        btnDeleteAll.setOnClickListener(this);
        mTimer = new Timer();
        mTimer.schedule(new StatusTimerTask(), 5000, 15000);//程序启动5s后，每15秒执行一次
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        mbtnSelectAll.setOnClickListener(this);
        mbtnInverse.setOnClickListener(this);
        // The localized status labels are read once here so getView does not look them up for
        // every row.
        m_disabled = getString(R.string.channel_status_disabled);
        m_connecting = getString(R.string.channel_status_connecting);
        m_connected = getString(R.string.channel_status_connected);
        listStatus = new ArrayList<>();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Resetting startMills makes the timer skip its next tick if that tick comes within 15 s.
        startMills = System.currentTimeMillis();
        getChannelsList();
        // The indicator stops after 1.2 s whether or not the replies have arrived.
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        //没有该功能
    }

    //Adapter的实现类
    private class ChannalAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ChannalAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // An empty list shows no rows, which is also the state before the placeholders are
            // built.
            return channalList == null ? 0 : channalList.size();
        }

        @Override
        public Object getItem(int position) {
            return channalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the ViewHolder stored as the view's tag, then sets name, status,
         * checkbox, UID and IP from the entry at this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ChannalInfo channalInfo = channalList.get(position);
            ViewHolder holder = null;

            if (view == null) {
                view = mInflater.inflate(R.layout.item_listview_chanel, null);
                holder = new ViewHolder();

                holder.status = (TextView) view.findViewById(R.id.tv_dev_status);
                holder.eventLayout = (FrameLayout) view.findViewById(R.id.eventLayout);
                holder.name = (TextView) view.findViewById(R.id.tv_dev_name);
                holder.mImageView = (ImageView) view.findViewById(R.id.id_item_select);
                holder.jump2edit = (ImageView) view.findViewById(R.id.jump2edit);
                holder.eventImage = (FrameLayout) view.findViewById(R.id.eventImage);
                holder.uid = (TextView) view.findViewById(R.id.tv_dev_uid);
                holder.ip = (TextView) view.findViewById(R.id.tv_dev_ip);

                holder.liner_dev_uid = (LinearLayout) view.findViewById(R.id.liner_dev_uid);
                holder.liner_dev_ip = (LinearLayout) view.findViewById(R.id.liner_dev_ip);
                holder.liner_dev_uid_right = (LinearLayout) view.findViewById(R.id.liner_dev_uid_right);
                holder.liner_dev_ip_right = (LinearLayout) view.findViewById(R.id.liner_dev_ip_right);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (holder != null) {
                holder.name.setText(channalInfo.getDeviceName());           //通道名
                String s = channalInfo.getStatus();                             //通道在线状态
                // Known device status strings map to localized labels; any other string falls
                // through to the generic error label.
                if (s.equals(DISABLED)) {
                    holder.status.setText(m_disabled);
                } else if (s.equals(CONNECTING)) {
                    holder.status.setText(m_connecting);
                } else if (s.equals(CONNECTED)) {
                    holder.status.setText(m_connected);
                } else if (s.equals("user name or password error")) {
                    holder.status.setText(getString(R.string.connstus_wrong_password));
                } else if (s.equals("network exception")) {
                    holder.status.setText(getString(R.string.channel_status_network_exception));
                } else if (s.equals("network disconnect")) {
                    holder.status.setText(getString(R.string.channel_status_disconnected));
                } else if (s.equals("get config failed")) {
                    holder.status.setText(getString(R.string.channel_status_get_config_failed));
                } else if (s.equals("ip confilict")) {
                    holder.status.setText(getString(R.string.channel_status_ip_confilict));
                } else if (s.equals("unsupport")) {
                    holder.status.setText(getString(R.string.channel_status_unsupport));
                } else {
                    holder.status.setText(getString(R.string.channel_status_other_error));
                }

                // Outside edit mode the row's eventLayout opens the add screen for a disabled
                // channel and shows a hint for any other.
                if (!isEdit) {
                    holder.eventLayout.setClickable(true);
                    holder.mImageView.setVisibility(View.GONE);
                    holder.eventImage.setVisibility(View.GONE);
                    holder.eventLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The list is read again at click time, so the result follows the
                            // entry as it is now, even if a reply replaced it after the row was
                            // bound.
                            if (channalList.get(position).getStatus().equals(DISABLED)) {
                                final Intent intent = new Intent(mContext, AddChannalActivity.class);
                                intent.putExtra("ch", channalList.get(position).getCh());
                                intent.putExtra("did", did);
                                intent.putExtra("list", (Serializable) channalList);
                                intent.putExtra("type", devType);
                                startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
                            } else {
                                Toast.makeText(mContext, R.string.jump2addChannelInformation, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    // Selection is keyed by the channel's ch string; a selected row gets
                    // img_checkbox and any other gets img_checkbox_press.
                    if (mSelectedImg.contains(channalInfo.getCh())) {
                        holder.mImageView.setBackgroundResource(R.drawable.img_checkbox);
                    } else {
                        holder.mImageView.setBackgroundResource(R.drawable.img_checkbox_press);
                    }
                    // Only channels that are not disabled show a checkbox, so disabled ones look
                    // unselectable in edit mode.
                    if (!channalList.get(position).getStatus().equals(DISABLED)) {
                        holder.mImageView.setVisibility(View.VISIBLE);
                        holder.eventImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.mImageView.setVisibility(View.GONE);
                        holder.eventImage.setVisibility(View.GONE);
                    }

                    holder.eventLayout.setClickable(false);
                }

                // eventLayout shows only when UID and IP are both empty; the check after this one
                // hides it in edit mode either way.
                if (channalList.get(position).getUID().equals("") && channalList.get(position).getIp().equals("")) {
                    holder.eventLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.eventLayout.setVisibility(View.GONE);
                }
                if (isEdit) {
                    holder.eventLayout.setVisibility(View.GONE);
                }
                holder.uid.setText(channalInfo.getUID());           //UID
                holder.ip.setText(channalInfo.getIp());             //IP

                // Each of the UID and IP rows, with its right-hand part, hides when its value is
                // empty.
                if (channalInfo.getUID().equals("")) {
                    holder.liner_dev_uid.setVisibility(View.GONE);
                    holder.liner_dev_uid_right.setVisibility(View.GONE);
                } else {
                    holder.liner_dev_uid.setVisibility(View.VISIBLE);
                    holder.liner_dev_uid_right.setVisibility(View.VISIBLE);
                }
                if (channalInfo.getIp().equals("")) {
                    holder.liner_dev_ip.setVisibility(View.GONE);
                    holder.liner_dev_ip_right.setVisibility(View.GONE);
                } else {
                    holder.liner_dev_ip.setVisibility(View.VISIBLE);
                    holder.liner_dev_ip_right.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        private class ViewHolder {
            TextView status, name, ip, uid;
            FrameLayout eventImage, eventLayout;
            LinearLayout liner_dev_uid, liner_dev_ip, liner_dev_uid_right, liner_dev_ip_right;
            ImageView mImageView, jump2edit;
        }

        private boolean isEdit = false;
        /**
         * ch strings of the selected channels; onItemClick and selectOrInverseAll change it, and
         * both delete paths read it.
         */
        private List<String> mSelectedImg = new ArrayList<String>();

        /**
         * Clears the selection both when entering and when leaving edit mode, so no selection
         * outlives a mode switch.
         */
        public void setEditAble(boolean isAble) {
            mSelectedImg.clear();
            this.isEdit = isAble;
            notifyDataSetChanged();//刷新适配器
        }

        public List<String> getmSelectedImg() {
            return mSelectedImg;
        }

        /**
         * Clears the selection and returns true when no channel is left in a state other than
         * disabled; an empty list also returns true. The batch-delete reply uses it to decide
         * whether to leave edit mode.
         */
        public boolean setChannelData() {
            mSelectedImg.clear();
            boolean sta = true;
            for (ChannalInfo channalInfo : channalList) {
                String s = channalInfo.getStatus();
                if (!s.equals(DISABLED)) {
                    sta = false;
                    break;
                }
            }
            notifyDataSetChanged();//刷新适配器
            return sta;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is not a channel row; the other positions are shifted down by one to match
        // channalList indexes.
        if (i == 0) {
            return;
        }
        i -= 1;
        if (isEditChannel) {
            // The index string is the selection key. It equals the entry's ch because placeholders
            // and replies keep ch equal to the index.
            String nId = String.valueOf(i);
            if (channalAdapter.mSelectedImg.contains(nId)) {
                channalAdapter.mSelectedImg.remove(nId);
            } else {
                channalAdapter.mSelectedImg.add(nId);
            }
            channalAdapter.notifyDataSetChanged();
            return;
        }

        ChannalInfo info = channalList.get(i);
        // A disabled channel opens the add screen with the whole list and devType; any other opens
        // the edit screen with its current entry.
        if (info.getStatus().equals(DISABLED)) {
            Intent intent = new Intent(mContext, AddChannalActivity.class);
            intent.putExtra("ch", info.getCh());
            intent.putExtra("did", did);
            intent.putExtra("list", (Serializable) channalList);
            intent.putExtra("type", devType);
            startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
        } else {   //跳转到修改通道界面
            Intent intent = new Intent(mContext, ChannelEditActivity.class);
            intent.putExtra("channelInfo", info);//传给修改界面一个老通道实例
            intent.putExtra("did", did);
            startActivityForResult(intent, REQUEST_CODE_CHANNEL_EDIT);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // Position 0 is not a channel, so the long press is not consumed.
        if (position == 0) {
            return false;
        }
        // In edit mode, and for disabled channels just below, the long press is consumed without
        // doing anything.
        if (isEditChannel) {
            return true;
        }
        /**
         * 增加对于通道在线状态后，根据状态处理
         */
        if (channalList.get(position - 1).getStatus().equals(DISABLED)) {
            return true;
        }
        /**
         * 增加位置大小比较确认，否则checkbox会导致listview查询中角标越界错误
         */
        if (position - 1 < channalList.size()) {
            new AlertDialog.Builder(this).setMessage(getText(R.string.tips_remove_camera_confirm)).setTitle(getText(R.string.tips_warning)).setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Converts the list position back to the zero-based channel number.
                    int nPos = position - 1;

                    // One delete operation: only ch and operate carry meaning, port is fixed at
                    // "6060" and every other field is empty.
                    JSONObject jobj1 = new JSONObject();
                    try {
                        jobj1.put("ch", String.valueOf(nPos + ""));
                        jobj1.put("mode", "");
                        jobj1.put("operate", "delete");
                        jobj1.put("uid", "");
                        jobj1.put("proto", "");
                        jobj1.put("username", "");
                        jobj1.put("password", "");
                        jobj1.put("ipc_address", "");
                        jobj1.put("port", "6060");
                        jobj1.put("devicename", "");
                        jobj1.put("mac", "");

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jobj1);

                        // The flag is set before sending so the SET_FRONT_DEVICE_LIST reply takes
                        // the single-delete branch. deleteCh can be set after the call because the
                        // reply is handled later on the same main thread.
                        isregisterDelete = true;
                        delChannel(jsonArray.toString());
                        deleteCh = nPos;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                }
            }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).create().show();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too quickly after the last one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:   //删除/编辑按钮
                boolean sta = false;
                // sta becomes true when at least one channel is not disabled; with none, edit mode
                // cannot be entered and a hint is shown.
                for (ChannalInfo channalInfo : channalList) {
                    String s = channalInfo.getStatus();
                    if (!s.equals(DISABLED)) {
                        sta = true;
                    }
                }
                if (!sta) {
                    Toast.makeText(mContext, R.string.no_channel_delete, Toast.LENGTH_LONG).show();
                } else {
                    // Switching modes swaps the right icon, hides or shows the back button, the
                    // delete button and the edit toolbar, and resets the selection through
                    // setEditAble.
                    if (isEditChannel) {
                        isEditChannel = false;
                        btnDeleteAll.setVisibility(View.GONE);
                        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                        mLeftBtn.setVisibility(View.VISIBLE);
                        editToolBar.setVisibility(View.GONE);
                    } else {
                        isEditChannel = true;
                        btnDeleteAll.setVisibility(View.VISIBLE);
                        mRightBtn.setBackgroundResource(R.drawable.image_cancel);
                        mLeftBtn.setVisibility(View.GONE);
                        editToolBar.setVisibility(View.VISIBLE);
                    }
                    if (channalAdapter != null) {
                        channalAdapter.setEditAble(isEditChannel);
                    }
                }
                break;
            case R.id.btnDeleteAll:
                // Nothing is sent while no channel is selected.
                final List<String> lstSelectedImg = channalAdapter.getmSelectedImg();
                if (lstSelectedImg == null || lstSelectedImg.size() <= 0) {
                    ToastUtil.showToast(mContext, getString(R.string.channel_no_selected));
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.sure_to_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds one delete operation per selected ch, with the same fields as a
                        // single delete, and sends them together in one array.
                        JSONArray jsonArray = new JSONArray();
                        for (String nPos : channalAdapter.getmSelectedImg()) {
                            JSONObject jobj1 = new JSONObject();
                            try {
                                jobj1.put("ch", String.valueOf(nPos + ""));
                                jobj1.put("mode", "");
                                jobj1.put("operate", "delete");
                                jobj1.put("uid", "");
                                jobj1.put("proto", "");
                                jobj1.put("username", "");
                                jobj1.put("password", "");
                                jobj1.put("ipc_address", "");
                                jobj1.put("port", "6060");
                                jobj1.put("devicename", "");
                                jobj1.put("mac", "");

                                jsonArray.put(jobj1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Routes the reply to the batch branch, which reads the selection again to
                        // know which entries to reset.
                        isDeleteAll = true;
                        delChannel(jsonArray.toString());
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.btn_select_all:
                selectOrInverseAll(true);
                break;
            case R.id.btn_inverse_all:
                selectOrInverseAll(false);
                break;
        }
    }

    private void getChannelsList() {
        if (did != null) {
            // Two separate requests; their replies come as GET_FRONT_DEVICE_LIST and
            // GET_FRONT_DEVICE_STATUS_LIST broadcasts and are merged independently, in whichever
            // order they arrive.
            DevicesManage.getInstance().getChanelList(did, "all");
            DevicesManage.getInstance().getChanelStatusList(did, "all");//获取uid，ip，并验证通道在线状态
        } else {
            Log.e("Test_getChannelList", "null");
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_PREPARE: {
                    // The dialog is built once and reused each time this message comes in.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // If no list reply has closed the dialog 5 s after it was shown,
                    // SEARCH_FINISHED reports a timeout.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(SEARCH_FINISHED);
                            }
                        }
                    }, 5000);
                    break;
                }
                case SEARCH_FINISHED: {
                    // The check repeats here because a reply may have closed the dialog between
                    // the post and this message.
                    if (exitDialog.isShowing()) {
                        Toast.makeText(mContext, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
                }

                // Ends the pull-refresh started in onRefresh and stamps the label with the current
                // time.
                case UPDATE_PULL_DOWN:      //停止本次刷新
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    //获取当前系统时间戳
                    mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                    break;
            }
        }
    };

    /**
     * 接收设备通道相关的广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST")) {   //获取到通道列表
                // Any list reply, even an empty one, closes the wait dialog and so cancels the
                // pending timeout toast.
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                // Replies that come before the placeholders exist are dropped; initList asks again
                // once the list is built.
                if (channalList.size() == 0) {
                    return;
                }
                List<ChannalInfo> outList = (List<ChannalInfo>) intent.getSerializableExtra("list");
                int count = channalList.size();
                for (ChannalInfo info : outList) {
                    // Each entry replaces the placeholder at its channel number. For example, with
                    // four channels, ch "2" replaces index 2 and ch "5" is only logged.
                    int nch = Integer.parseInt(info.getCh());
                    if (nch >= 0 && nch < count) {
                        channalList.set(nch, info);//按通道号替换列表中的对应项
                    } else {
                        Log.e("Test_errorch", nch + "");
                    }
                }

                channalAdapter.notifyDataSetChanged();
            } else if (action.equals(RET_SET_CODEC_CFG_SUCCESS)) {//获取到设置通道成功
                startMills = System.currentTimeMillis();
                getChannelsList();
            } else if (action.equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {    //修改通道列表的结果
                // The single-delete flag is checked first, then the batch flag; a reply with
                // neither set came from a change made elsewhere and triggers a reload.
                if (isregisterDelete) {
                    isregisterDelete = false;
                    String result = intent.getStringExtra("result");
                    if (result.equals("ok")) {
                        // Only an "ok" reply with a pending index resets that entry to a disabled
                        // placeholder with the same number and label.
                        if (deleteCh != -1) {
                            ChannalInfo newChInfo = new ChannalInfo(String.valueOf(deleteCh + 1), "", "", String.valueOf(deleteCh), "", "", "", "", DISABLED);
                            channalList.set(deleteCh, newChInfo);
                            deleteCh = -1;
                            channalAdapter.notifyDataSetChanged();
                        }
                    } else if (result.equals("auth failure")) {
                        Toast.makeText(mContext, R.string.channel_validation_errors, Toast.LENGTH_LONG).show();
                    } else if (result.equals("Invalid channel")) {
                        Toast.makeText(mContext, R.string.Wrong_channel_number, Toast.LENGTH_LONG).show();
                    } else if (result.equals("other error")) {
                        Toast.makeText(mContext, R.string.other_error, Toast.LENGTH_LONG).show();
                    }
                } else if (isDeleteAll) {
                    // The selection is read before setChannelData clears it.
                    List<String> list = channalAdapter.getmSelectedImg();
                    isDeleteAll = false;
                    // A result other than "ok" leaves every entry as it was, but the selection is
                    // still cleared below.
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        for (String nPos : list) {
                            int pos = Integer.parseInt(nPos);
                            // For example, a selected ch "1" becomes a disabled placeholder with
                            // label "2" at index 1.
                            ChannalInfo newChInfo = new ChannalInfo(String.valueOf(pos + 1), "", "", nPos, "", "", "", "", DISABLED);
                            channalList.set(pos, newChInfo);
                        }
                    }
                    // When no channel other than disabled ones is left, edit mode ends and the
                    // normal toolbar returns.
                    boolean sta = channalAdapter.setChannelData();
                    if (sta) {
                        isEditChannel = false;
                        btnDeleteAll.setVisibility(View.GONE);
                        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                        channalAdapter.setEditAble(isEditChannel);
                        editToolBar.setVisibility(View.GONE);
                        mLeftBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Also resets startMills, so the timer does not repeat this reload within 15
                    // s.
                    startMills = System.currentTimeMillis();
                    getChannelsList();
                }
            } else if (action.equals("com.welteren.gcd10000.GET_FRONT_DEVICE_STATUS_LIST")) {
                if (channalList.size() == 0) {
                    return;
                }
                List<ChannelStatus> outList = (List<ChannelStatus>) intent.getSerializableExtra("list");
                listStatus.clear();
                int statusCount = channalList.size();
                // Statuses and labels are set in place on the existing entries. For example, with
                // four channels and a reply naming ch "0" and "2", the loop below marks "1" and
                // "3" disabled.
                for (ChannelStatus info : outList) {
                    int nch = Integer.parseInt(info.getCh());
                    if (nch >= 0 && nch < statusCount) {
                        channalList.get(nch).setStatus(info.getStatus());
                        // The label is reset to the one-based number, replacing any name the list
                        // reply supplied.
                        channalList.get(nch).setDeviceName(String.valueOf(nch + 1));
                        listStatus.add(info.getCh());
                    } else {
                        Log.e("Test_errorch", nch + "");
                    }
                }
                // 未出现在状态列表中的通道视为未开启
                for (ChannalInfo info : channalList) {
                    if (!listStatus.contains(info.getCh())) {
                        info.setStatus(DISABLED);
                    }
                }
                channalAdapter.notifyDataSetChanged();
            } else if (action.equals("com.welteren.gcd10000.RET_DEVICEINFO")) {//发送它后，get一个监听消息
                String nid = intent.getStringExtra("DID");
                // Replies for other devices are ignored.
                if (nid != null && nid.equals(did)) {
                    String channel = intent.getStringExtra("channel");
                    devType = intent.getStringExtra("dev_type");    //设备类型
                    Log.e("dev__", "devType:" + devType);
                    // The count is applied only while the list is still empty and the reply gives
                    // a non-zero count, so a later device info reply does not rebuild the list.
                    if (channalList.size() == 0 && channel != null && !channel.equals("") && !channel.equals("0")) {
                        channel_count = channel;
                        getChannelSum();//获取通道总数
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the timer cancelled so neither works on this activity
        // after it is gone.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
            //取消注册
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void delChannel(String lstSelectedImg) {
        // The JSON array of operations goes to the device with "all"; the outcome comes back as a
        // SET_FRONT_DEVICE_LIST broadcast.
        DevicesManage.getInstance().setChanelList(did, "all", lstSelectedImg);//将通道的信息发送给设备，让设备配置指定通道
    }

    //获取通道总数
    private void getChannelSum() {
        if (channel_count != null) {
            // An empty or zero count asks the device again. The RET_DEVICEINFO reply calls back
            // into this method while the list is empty and it carries a non-zero count.
            if (channel_count.equals("") || channel_count.equals("0")) {
                DevicesManage.getInstance().getDeviceInfo(did);//重新请求设备信息，收到RET_DEVICEINFO后再次进入这里
            } else {
                initList(channel_count);
            }
        } else {
            // A null count also asks the device; the RET_DEVICEINFO reply sets channel_count and
            // calls back into this method.
            DevicesManage.getInstance().getDeviceInfo(did);
        }
    }

    //定时状态定时器
    class StatusTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread, first 5 s after start and then every 15 s. startMills begins
         * at 0, so the first tick always reloads. For example, after a pull-refresh at 12 s the
         * tick at 20 s sees 8 s and skips, and the tick at 35 s reloads.
         */
        public void run() {
            if ((System.currentTimeMillis() - startMills) >= 15000) {
                getChannelsList();
                startMills = System.currentTimeMillis();
            }
        }
    }

    /**
     * true adds every channel that is not disabled to the selection. false flips each such
     * channel, leaving disabled ones as they are; for example, with channels 0 to 2 enabled and 0
     * selected, false leaves 1 and 2 selected.
     */
    private void selectOrInverseAll(boolean select) {
        if (!select) {
            for (ChannalInfo channalInfo : channalList) {
                String s = channalInfo.getCh();
                if (channalAdapter.mSelectedImg.contains(s)) {
                    if (!channalInfo.getStatus().equals(DISABLED)) {
                        channalAdapter.mSelectedImg.remove(s);
                    }
                } else {
                    if (!channalInfo.getStatus().equals(DISABLED)) {
                        channalAdapter.mSelectedImg.add(s);
                    }
                }
            }
        } else {
            for (ChannalInfo channalInfo : channalList) {
                String s = channalInfo.getCh();
                if (!channalAdapter.mSelectedImg.contains(s) && !channalInfo.getStatus().equals(DISABLED)) {
                    channalAdapter.mSelectedImg.add(s);
                }
            }
        }
        channalAdapter.notifyDataSetChanged();
    }
}
