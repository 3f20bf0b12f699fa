/*
 * Edits the motion-alarm settings of one channel of a camera device. initData registers a
 * broadcast receiver, then sends requests through DevicesManage.cmd902 for device capabilities,
 * the Motion config and P2P info. Each reply comes back as a broadcast, is matched to this device,
 * parsed with XmlUtils and shown in spinners, action icons, a weekly hour grid and a 12×16 region
 * grid. Saving copies the UI state into mMove and mRegions and sends a Motion PUT; only a status
 * "0" reply to it triggers the RegionsV2 PUT, and success of that second PUT finishes the
 * activity. A blocking dialog and a delayed runnable guard each round trip. setPosition or setDev
 * must run before initData, because dev is read there.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HVRChannelsActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.CAP_ALARM;
import com.velleno.vstream.model.xmlconfig.MOVE;
import com.velleno.vstream.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.vstream.model.xmlconfig.P2PV2;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.CustomDialog;
import com.velleno.vstream.view.CustomNewRectView;
import com.velleno.vstream.view.CustomRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts the whole edit flow; DeviceConfigActivity reaches it through callback(), and every
 * clickable row and the save button route to onClick.
 */
public class DeviceAlarmMoveFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener{

	/**
	 * The receiver uses these tags for substring matching. It tests them in a fixed order, and the
	 * order matters: "MotionRegionListV2" also contains "Motion", so the RegionsV2 check must come
	 * before the plain Motion check.
	 */
	private static final String GET_ALARM_XML = "Motion";// 移动报警
	/**
	 * Used only as the second argument of cmd902; the request line actually sent is built from
	 * curChannel.
	 */
	private static final String GET_ALARM = "GET /Pictures/1/Motion";// 移动报警
	private static final String PUT_ALARM = "PUT /Pictures/1/Motion";// 移动报警
	/**
	 * Matched against a ResponseStatus requestURL only after PUT_REGIONSV2_XML, since
	 * "/Motion/RegionsV2" also contains "/Motion".
	 */
	private static final String PUT_ALARM_XML = "/Motion";// 移动报警

	private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";// 移动报警
	private static final String GET_REGIONSV2_XML = "MotionRegionListV2";// 移动报警
	private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";// 移动报警
	private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";// 移动报警

	private static final String GET_DEVCAP_XML = "Device";
	private static final String GET_DEVCAP = "GET /System/DeviceCap";
	private static final String PUT_DEVCAP_XML = "/System/DeviceCap";


	private static final String GET_UUID = "GET /Network/P2PV2";
	private static final String GET_UUID_XML = "P2PList";

	private boolean firstLoadRegion = true;// 第一次下载Region

	private GridView gvWeek, gvRecord;
	private Spinner spMove, spSharp, spTime,spSharpNew;
	private LinearLayout layoutShow1,layoutShow2,layoutUrmet;
    private Button btnSave;
	/**
	 * Header labels of the 8-column schedule grid. Index 0 is "all" and 1..7 are Sun..Sat, so a
	 * header index equals the grid column it controls.
	 */
	private List<String> weekList = new ArrayList<String>();
	private WeekRecordAdapter adapter;
	private ArrayAdapter<String> textAdapter;

	private ImageView ivMail, ivSnap, ivFtp, ivRecord,ivPush;
	private RelativeLayout layoutEmail, layoutSnap, layoutFtp, layoutRecord,layoutPush,layoutArea;
	/**
	 * Day index 0..6 mapped to the 48-character time block strings from the Motion reply;
	 * getString2Map shifts each day to grid column 1..7.
	 */
	private Map<Integer, String> getMap = new HashMap<>();
	private MOVE mMove;
	private CAP_ALARM cap;
	private MOVE_REGIONSV2 mRegions;
	/**
	 * Flips on each tap of the "all" header: the first tap activates every day cell, the next one
	 * disables them all.
	 */
	private boolean all = false;// 是否全部选中
	private boolean isPush = false;// 是否推送

	private CustomNewRectView rectView;
	/**
	 * Rectangles in view pixels, converted to and from the MOVE_WIDTH × MOVE_HEIGHT coordinate
	 * space used by MOVE.Region.
	 */
	private List<CustomRectView.MyRect> listData = new ArrayList<CustomRectView.MyRect>();
	/**
	 * Device-side extent for region coordinates. For example, TopLeftX 351 on a view 1406 px wide
	 * maps to 351 / 703 × 1406 = 702 px.
	 */
	public static final float MOVE_WIDTH = 703;
	public static final float MOVE_HEIGHT = 575;
	/**
	 * Values stored in WeekRecordAdapter.recordmap. Only MOVE_ACTIVE counts as on; a cell with no
	 * entry is drawn white and encoded as "00".
	 */
	public final static String MOVE_ACTIVE = "move";
	public final static String MOVE_DISABLE = "disable";
	/**
	 * Index into FList; -1 means dev was supplied through setDev instead.
	 */
	private int position;
	private DeviceInfo dev;

	private static final int UPDATE_VIEW = 0x0001;
	/**
	 * Only TIME_OUT is handled by handler.
	 */
	private static final int TIME_OUT = 0x0000;

	private int channelSize = 0;
	/**
	 * One-based channel number as a string, put into every request path; onActivityResult changes
	 * it.
	 */
	private String curChannel = "1";

	/**
	 * Selected cells of the region grid, with indexX as column 0..15 and indexY as row 0..11.
	 * string2Set fills it from the RegionsV2 reply, the area dialog edits it, and set2String
	 * encodes it back.
	 */
	private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();

	/**
	 * Non-cancelable wait dialog. exitRunable checks whether it is still showing to decide that a
	 * request timed out, so every reply path that ends a round trip dismisses it.
	 */
	private Dialog exitDialog ;

    /**
     * Inflates the layout, binds the views and makes this fragment the click listener for the six
     * option rows and the save button.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fragment_alarm_move,container,false);

		gvRecord = (GridView)view.findViewById(R.id.frag_record_gv);
		gvWeek = (GridView)view.findViewById(R.id.frag_record_gv_week);
		spMove = (Spinner)view.findViewById(R.id.alarm_move_sp);
		spSharp = (Spinner)view.findViewById(R.id.alarm_move_sharp_sp);
		spTime = (Spinner)view.findViewById(R.id.alarm_move_time_sp);
		spSharpNew = (Spinner)view.findViewById(R.id.alarm_move_sharp_sp_cap);
		layoutShow1 = (LinearLayout)view.findViewById(R.id.frag_move_show1_layout);
		layoutShow2 = (LinearLayout)view.findViewById(R.id.frag_move_show2_layout);
		ivMail = (ImageView)view.findViewById(R.id.dev_alarm_move_email_iv);
		ivSnap = (ImageView)view.findViewById(R.id.dev_alarm_move_snap_iv);
		ivFtp = (ImageView)view.findViewById(R.id.dev_alarm_move_ftp_iv);
		ivPush = (ImageView)view.findViewById(R.id.dev_alarm_move_push_iv);
		ivRecord = (ImageView)view.findViewById(R.id.dev_alarm_move_record_iv);
		layoutEmail = (RelativeLayout)view.findViewById(R.id.dev_alarm_move_email);
		layoutSnap = (RelativeLayout)view.findViewById(R.id.dev_alarm_move_snap);
		layoutFtp = (RelativeLayout)view.findViewById(R.id.dev_alarm_move_ftp);
		layoutRecord = (RelativeLayout)view.findViewById(R.id.dev_alarm_move_record);
		layoutPush = (RelativeLayout)view.findViewById(R.id.dev_alarm_move_push);
		layoutArea = (RelativeLayout)view.findViewById(R.id.dev_alarm_move_area);
		layoutUrmet = (LinearLayout)view.findViewById(R.id.dev_alarm_urmet);
		btnSave = (Button)view.findViewById(R.id.dev_alarm_save);

		layoutEmail.setOnClickListener(this);
		layoutSnap.setOnClickListener(this);
		layoutFtp.setOnClickListener(this);
		layoutRecord.setOnClickListener(this);
		layoutPush.setOnClickListener(this);
		layoutArea.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		return view;
    }

    /**
     * Sets up the schedule grid, then registers the receiver before any cmd902 call so no reply
     * broadcast arrives unheard. It resolves dev, sends the three requests and starts the 12 s
     * timeout.
     */
    @Override
    protected void initData() {
		initWeekList();
		adapter = new WeekRecordAdapter(getActivity());
		gvRecord.setAdapter(adapter);

		textAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_grid_record_week, R.id.item_gv_record_week_tv,
				weekList);
		gvWeek.setAdapter(textAdapter);
		regFilter();

		gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Header 0 is "all". Cells with i % 8 == 0 are hour labels and are skipped, so 24
				// × 7 = 168 day cells are set to one value.
				if (position == 0) {// 全部
					for (int i = 0; i < 24 * 8; i++) {
						if (i % 8 != 0) {
							if (all) {
								adapter.recordmap.put(i, MOVE_DISABLE);
							} else {
								adapter.recordmap.put(i, MOVE_ACTIVE);
							}
						}
					}
					all = !all;
				} else {
					// For day header p (1 = Sun … 7 = Sat) this marks cells p, p+8, …, p+184
					// active. For example, Tue (3) gives 3, 11, …, 187. It only activates and
					// never clears.
					for (int i = 0; i < 24; i++) {
						adapter.recordmap.put(i * 8 + position, MOVE_ACTIVE);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// With position -1, dev must already have been set through setDev, because the lines below
		// dereference it.
		if (position != -1) {
			dev = FList.getInstance().get(position);
			channelSize = dev.getChannelSize();
		}

		// Devices with more than one channel never show the FTP action row.
		if (dev.getChannelSize() > 1) {
			layoutFtp.setVisibility(View.GONE);
		}

		if(dev.isUrmet){
			layoutUrmet.setVisibility(View.GONE);
		}

		// DeviceCap is requested first so setData can choose the sensitivity spinner. If the
		// Motion reply comes first, the three-level spinner shows until the DeviceCap reply
		// runs setData again.
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP,GET_DEVCAP);
		// curChannel starts as "1"; onActivityResult rebuilds the same path for another channel.
		String str = "GET /Pictures/" + curChannel
				+ "/Motion";
		DevicesManage.getInstance().cmd902(dev.getDid(), str,GET_ALARM);
		// The P2P reply decides whether the push row becomes visible.
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");
		if (exitDialog == null) {
			exitDialog = new Dialog(getContext(),
					R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(
					R.color.cache);
			exitDialog.setCancelable(false);
		}

		exitDialog.show();
		// If the Motion reply has not dismissed exitDialog within 12 s, exitRunable posts TIME_OUT
		// and the activity finishes.
		handler.postDelayed(exitRunable, 12 * 1000);

		spMove.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Index 1 is the disabled state (setData selects it for enable == false), so the
				// schedule and action sections are hidden.
				if (position == 1) {
					layoutShow1.setVisibility(View.GONE);
					layoutShow2.setVisibility(View.GONE);
				} else {
					layoutShow1.setVisibility(View.VISIBLE);
					layoutShow2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Index 1 means scheduled rather than all day (allday == false), so only then are
				// the week header and hour grid shown.
				if (position == 1) {
					gvWeek.setVisibility(View.VISIBLE);
					gvRecord.setVisibility(View.VISIBLE);
				} else {
					gvWeek.setVisibility(View.GONE);
					gvRecord.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Opens the channel picker with a zero-based index; for example, curChannel "3" is sent as 2.
	 * The result comes back through onActivityResult with request code 1.
	 */
	@Override
	public void callback() {
		Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
		intent.putExtra("channelSize", "" + channelSize);
		intent.putExtra("index", Integer.parseInt(curChannel) - 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Registers on mActivity; onDestroy unregisters the same receiver through getActivity().
	 */
	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		mActivity.registerReceiver(receiver, filter);
	}

    /**
     * Single entry point for every reply. It routes on which tag the reply's xml info contains and
     * also drives the two-step save through ResponseStatus replies.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String devId = intent.getStringExtra("deviceId");
                    // The broadcast is shared by every device, so replies for another device id
                    // are dropped here.
                    if (devId == null || !devId.equals(dev.getDid())) {
                        return;
                    }
                    // A reply that fails the check ends the screen with an "unsupported" toast.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
						mActivity.finish();
                        return;
                    }
                    LogManager.e("dev_", http);
                    String xml = HttpUtils.getResponseXML(http);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(xml);
                    if (xmlInfo == null) {
                        return;
                    }
                    // Capabilities can arrive after the Motion reply. setData is rerun then so the
                    // sensitivity spinner matches them; if Motion is not parsed yet, its own
                    // setData call will see cap.
                    if (xmlInfo.contains(GET_DEVCAP_XML)) {
                        cap = XmlUtils.parseCAP(xml);
                        if (mMove != null) {
                            setData(mMove);
                        }
                    } else if (xmlInfo.contains(GET_REGIONSV2_XML)) {
                        // string2Set only adds cells, so dateSet is cleared whenever the channel
                        // changes.
                        mRegions = XmlUtils.parseMoveRegionsV2(xml);
                        if (mRegions == null) {
                            return;
                        }
                        string2Set();
                    } else if (xmlInfo.contains(GET_ALARM_XML)) {
                        // The Motion reply ends the loading wait. The regions request is chained
                        // here so it uses the same curChannel, and mRegions stays null until its
                        // reply arrives.
                        exitDialog.dismiss();
                        mMove = XmlUtils.parseMove(xml);
                        if (mMove != null) {
                            String str = "GET /Pictures/" + curChannel
                                    + "/Motion/RegionsV2";
                            DevicesManage.getInstance().cmd902(dev.getDid(), str,GET_REGIONSV2);
                            setData(mMove);
                            // timeBlock_0..6 map to keys 0..6; getString2Map turns key k into grid
                            // column k+1.
                            getMap.put(0, mMove.timeBlock_0);
                            getMap.put(1, mMove.timeBlock_1);
                            getMap.put(2, mMove.timeBlock_2);
                            getMap.put(3, mMove.timeBlock_3);
                            getMap.put(4, mMove.timeBlock_4);
                            getMap.put(5, mMove.timeBlock_5);
                            getMap.put(6, mMove.timeBlock_6);

                            for (Map.Entry<Integer, String> entry : getMap
                                    .entrySet()) {
                                getString2Map(entry.getKey(), entry.getValue());
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            ToastUtil.showToast(mActivity,getString(R.string.param_error));
							mActivity.finish();
                        }

                    }else if(xmlInfo.contains(GET_UUID_XML)){
                        // Takes the entry whose id is "1"; if several match, the last one wins.
                        // The push row is shown only when that entry's uuid contains '#'.
                        List<P2PV2>list = XmlUtils.parseP2p(xml);
                        P2PV2 p2p = null;
                        for(int i = 0;i<list.size();i++){
                            if("1".equals(list.get(i).id)){
                                p2p = list.get(i);
                            }
                        }
                        if(p2p !=null){
                            if(p2p.uuid!=null){
                                if(p2p.uuid.contains("#")){
                                    layoutPush.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }else if(xmlInfo.contains("ResponseStatus")){
                        // Status replies order the save: the Motion PUT is confirmed first and
                        // then the RegionsV2 PUT is sent.
                        RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                        if(response.requestURL.contains(PUT_DEVCAP_XML)) {

                        }else if(response.requestURL.contains(PUT_REGIONSV2_XML)) {
                            exitDialog.dismiss();
                            if ("0".equals(response.statusCode)) {
                                ToastUtil.showToast(mActivity,getString(R.string.modify_success));
                                Intent returnIntent=new Intent();
                                returnIntent.putExtra("move_enable",mMove.enable);
                                mActivity.setResult(Activity.RESULT_OK,returnIntent);
								mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity,getString(R.string.modify_error));
                            }
                        }else if(response.requestURL.contains(PUT_ALARM_XML)) {
                            if ("0".equals(response.statusCode)) {
                                String str = "PUT /Pictures/" + curChannel
                                        + PUT_REGIONSV2_XML + "\r\n\r\n"
                                        + PutXMLString.getMove_RegionsXml(mRegions);
                                DevicesManage.getInstance().cmd902(dev.getDid(), str,PUT_REGIONSV2);
                            } else {
                                exitDialog.dismiss();
                                ToastUtil.showToast(mActivity,getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }
        }
    };

	/**
	 * Pushes a parsed MOVE into the widgets. If both ColorNight and IntelligentNight are true, the
	 * five-entry spinner maps low/middle/high/highest to 1..4. Otherwise the three-entry spinner
	 * maps middle to 1 and low to 2, and any other value keeps the current selection, which
	 * getDate reads back at index 0 as "high". Push is compared as the string "true".
	 */
	public void setData(MOVE data) {
		if (data.enable == false) {
			spMove.setSelection(1);
		} else {
			spMove.setSelection(0);
		}
		if(cap!=null){
            if(cap.ColorNight&&cap.IntelligentNight){
                spSharp.setVisibility(View.GONE);
                spSharpNew.setVisibility(View.VISIBLE);
                if ("low".equals(data.senstive)) {
                    spSharpNew.setSelection(1);
                } else if ("middle".equals(data.senstive)) {
                    spSharpNew.setSelection(2);
                } else if("high".equals(data.senstive)) {
                    spSharpNew.setSelection(3);
                }else if("highest".equals(data.senstive)){
                    spSharpNew.setSelection(4);
                }
            }else{
                spSharp.setVisibility(View.VISIBLE);
                spSharpNew.setVisibility(View.GONE);
                if ("middle".equals(data.senstive)) {
                    spSharp.setSelection(1);
                } else if ("low".equals(data.senstive)) {
                    spSharp.setSelection(2);
                }
            }
        }else{
            spSharp.setVisibility(View.VISIBLE);
            spSharpNew.setVisibility(View.GONE);
            if ("middle".equals(data.senstive)) {
                spSharp.setSelection(1);
            } else if ("low".equals(data.senstive)) {
                spSharp.setSelection(2);
            }
        }

		if (data.allday == false) {
			spTime.setSelection(1);
		} else {
			spTime.setSelection(0);
		}
		if(data.mail){
			ivMail.setVisibility(View.VISIBLE);
		}else{
			ivMail.setVisibility(View.GONE);
		}
		if(data.snapshot){
			ivSnap.setVisibility(View.VISIBLE);
		}else{
			ivSnap.setVisibility(View.GONE);
		}
		if(data.ftp){
			ivFtp.setVisibility(View.VISIBLE);
		}else{
			ivFtp.setVisibility(View.GONE);
		}
		if(data.record){
			ivRecord.setVisibility(View.VISIBLE);
		}else{
			ivRecord.setVisibility(View.GONE);
		}
		if("true".equals(data.push)){
			ivPush.setVisibility(View.VISIBLE);
		}else{
			ivPush.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles only TIME_OUT: a toast, then the dialog is dismissed and the activity finished, both
	 * only when exitDialog exists.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TIME_OUT:
					ToastUtil.showToast(mActivity,getString(R.string.channel_request_timeout));
					if (exitDialog != null) {
						exitDialog.dismiss();
						mActivity.finish();
					}
					break;
			}
		}
	};
	/**
	 * Dismisses the wait dialog when the fragment pauses; a pending exitRunable then finds it
	 * hidden and does nothing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (exitDialog != null) {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Grid of 24 rows × 8 columns = 192 cells. Column 0 holds the hour label and columns 1..7 hold
	 * Sun..Sat, so a cell index is hour × 8 + column. For example, Tue 14:00 is 14 × 8 + 3 = 115.
	 */
	private class WeekRecordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Cell index mapped to MOVE_ACTIVE or MOVE_DISABLE. The header listener, the cell clicks,
		 * getString2Map and map2String all share this map.
		 */
		public Map<Integer, String> recordmap = new HashMap<Integer, String>();

		public WeekRecordAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return 24 * 8;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder viewHoler;// 声明viewHolder
			if (convertView == null) {// view为空
				viewHoler = new ViewHolder();// 实例化viewHolder
				convertView = mInflater.inflate(R.layout.item_grid_record,
						null);// 设置布局文件
				viewHoler.tvTime = (TextView) convertView
						.findViewById(R.id.item_gv_record_tv);// 找TextView
				viewHoler.ivRecord = (ImageView) convertView
						.findViewById(R.id.item_gv_record_iv);// 找ImageView
				convertView.setTag(viewHoler);// 给布局设置标签
			} else {
				viewHoler = (ViewHolder) convertView.getTag();

			}

			// Label cell: n is the hour, padded to two digits, so 9 shows "09:00" and 10 shows
			// "10:00".
			if (0 == position % 8) {// 位置能被8整出
				viewHoler.tvTime.setVisibility(View.VISIBLE);
				viewHoler.ivRecord.setVisibility(View.GONE);// ImageView不可视
				int n = position / 8;
				if (n > 9) {
					viewHoler.tvTime.setText(n + ":00");// 设置时间
				} else {
					viewHoler.tvTime.setText("0" + n + ":00");
				}
				// Writes MOVE_ACTIVE for the eight keys after the label. The last key is the next
				// row's label column, which map2String ignores, so only this hour's seven day
				// cells take effect.
				viewHoler.tvTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = position + 1; i < position + 9; i++) {
							recordmap.put(i, MOVE_ACTIVE);
						}
						notifyDataSetChanged();
					}
				});

			} else {
				viewHoler.tvTime.setVisibility(View.GONE);// TextView不可视
				viewHoler.ivRecord.setVisibility(View.VISIBLE);// ImageView可视
				// Resets the background first, because a recycled convertView may still carry
				// another cell's colour.
				viewHoler.ivRecord.setBackgroundResource(R.color.white);
				if (recordmap.get(position) != null) {
					if (MOVE_ACTIVE.equals(recordmap.get(position))) {
						viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
					} else {
						viewHoler.ivRecord.setBackgroundResource(R.color.white);
					}
				}

				// Toggles the map and the colour in place, without notifyDataSetChanged.
				viewHoler.ivRecord.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MOVE_ACTIVE.equals(recordmap.get(position))) {
							viewHoler.ivRecord.setBackgroundResource(R.color.white);
							recordmap.put(position, MOVE_DISABLE);
						} else {
							viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
							recordmap.put(position, MOVE_ACTIVE);
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvTime;
			public ImageView ivRecord;
		}
	}

	/**
	 * The order must match the grid columns: Sun = 1 through Sat = 7, the same as timeBlock_0..6
	 * shifted by one.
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
	 * Decodes one day's string into the grid. The day key becomes column position+1, and character
	 * 2i decides hour i, so a 48-character string covers 24 hours. For example, "1100…" sets hour
	 * 0 active and hour 1 disabled. Any character other than '0' or '1' leaves the cell untouched.
	 */
	private void getString2Map(int position, String str) {
		position++;
		if(str==null){
			return;
		}
		for (int i = 0; i < str.length() / 2; i++) {
			String tmpStr = str.substring(2 * i, 2 * i + 1);
			char c = tmpStr.charAt(0);
			if ('0' == c) {
				adapter.recordmap.put(i * 8 + position, MOVE_DISABLE);
			} else if ('1' == c) {
				adapter.recordmap.put(i * 8 + position, MOVE_ACTIVE);
			}
		}

	}

	/**
	 * Index into FList read by initData.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Reverse of setData. With the five-entry spinner, index 0 becomes "lowest"; with the
	 * three-entry spinner, index 0 becomes "high". It writes into mMove, so the Motion reply must
	 * have been parsed first.
	 */
	public void getDate() {

		if (spMove.getSelectedItemPosition() == 0) {
			mMove.enable = true;
		} else {
			mMove.enable = false;
		}

		if(cap!=null){
			if(cap.ColorNight&&cap.IntelligentNight){

				if (spSharpNew.getSelectedItemPosition() == 1) {
					mMove.senstive = "low";
				} else if(spSharpNew.getSelectedItemPosition() == 2){
					mMove.senstive = "middle";
				}else if(spSharpNew.getSelectedItemPosition() == 3){
					mMove.senstive = "high";
				}else if(spSharpNew.getSelectedItemPosition() == 4){
					mMove.senstive = "highest";
				} else {
					mMove.senstive = "lowest";
				}
			}else{
				if (spSharp.getSelectedItemPosition() == 1) {
					mMove.senstive = "middle";
				} else if(spSharp.getSelectedItemPosition() == 2){
					mMove.senstive = "low";
				} else {
					mMove.senstive = "high";
				}
			}
		}else{
			if (spSharp.getSelectedItemPosition() == 1) {
				mMove.senstive = "middle";
			} else if(spSharp.getSelectedItemPosition() == 2){
				mMove.senstive = "low";
			} else {
				mMove.senstive = "high";
			}
		}

		if (spTime.getSelectedItemPosition() == 1) {
			mMove.allday = false;
		} else {
			mMove.allday = true;
		}
	}

	/**
	 * Splits recordmap entries by column (1..7 → day 0..6), ignoring column 0, and writes one
	 * 48-character string per day into mMove.timeBlock_0..6. The return value is null; callers use
	 * only the fields it sets.
	 */
	public String map2String() {
		List<RecordInfo> list0 = new ArrayList<RecordInfo>();
		List<RecordInfo> list1 = new ArrayList<RecordInfo>();
		List<RecordInfo> list2 = new ArrayList<RecordInfo>();
		List<RecordInfo> list3 = new ArrayList<RecordInfo>();
		List<RecordInfo> list4 = new ArrayList<RecordInfo>();
		List<RecordInfo> list5 = new ArrayList<RecordInfo>();
		List<RecordInfo> list6 = new ArrayList<RecordInfo>();

		for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
			int position = entry.getKey();
			int tmp = position % 8;
			if (tmp == 1) {
				RecordInfo info0 = new RecordInfo();
				info0.position = position;
				info0.type = entry.getValue();
				list0.add(info0);
			} else if (tmp == 2) {
				RecordInfo info1 = new RecordInfo();
				info1.position = position;
				info1.type = entry.getValue();
				list1.add(info1);
			} else if (tmp == 3) {
				RecordInfo info2 = new RecordInfo();
				info2.position = position;
				info2.type = entry.getValue();
				list2.add(info2);
			} else if (tmp == 4) {
				RecordInfo info3 = new RecordInfo();
				info3.position = position;
				info3.type = entry.getValue();
				list3.add(info3);
			} else if (tmp == 5) {
				RecordInfo info4 = new RecordInfo();
				info4.position = position;
				info4.type = entry.getValue();
				list4.add(info4);
			} else if (tmp == 6) {
				RecordInfo info5 = new RecordInfo();
				info5.position = position;
				info5.type = entry.getValue();
				list5.add(info5);
			} else if (tmp == 7) {
				RecordInfo info6 = new RecordInfo();
				info6.position = position;
				info6.type = entry.getValue();
				list6.add(info6);
			}

		}

		Collections.sort(list0);
		Collections.sort(list1);
		Collections.sort(list2);
		Collections.sort(list3);
		Collections.sort(list4);
		Collections.sort(list5);
		Collections.sort(list6);

		mMove.timeBlock_0 = list2String(list0);
		mMove.timeBlock_1 = list2String(list1);
		mMove.timeBlock_2 = list2String(list2);
		mMove.timeBlock_3 = list2String(list3);
		mMove.timeBlock_4 = list2String(list4);
		mMove.timeBlock_5 = list2String(list5);
		mMove.timeBlock_6 = list2String(list6);

		return null;
	}

	/**
	 * Writes "11" for an active hour and "00" otherwise, one pair per hour. Hours with no
	 * recordmap entry count as inactive, so the length is always 48.
	 */
	private String list2String(List<RecordInfo> list) {
		// Checks every entry against each hour: position / 8 is the row. For example, entry 115
		// marks hour 14.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 24; i++) {
			boolean active = false;
			for (RecordInfo info : list) {
				if (info.position / 8 == i && MOVE_ACTIVE.equals(info.type)) {
					active = true;
				}
			}
			if (active) {
				buffer.append("11");
			} else {
				buffer.append("00");
			}
		}
		return buffer.toString();
	}

	/**
	 * Orders entries by grid position, ascending.
	 */
	class RecordInfo implements Comparable<RecordInfo> {
		public int position;// 位置
		public String type;// 类型

		@Override
		public int compareTo(RecordInfo another) {
			return this.position < another.position ? -1
					: (this.position > another.position ? 1 : 0);
		}

		@Override
		public String toString() {
			return "position:" + position + "/type:" + type;
		}

	}

	/**
	 * Escalates to TIME_OUT only if exitDialog is still showing, that is, if no reply has
	 * dismissed it in the meantime.
	 */
	private Runnable exitRunable = new Runnable() {

		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

	/**
	 * The action toggles change mMove and the icon together, so the state survives until save
	 * without rereading the icons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dev_alarm_move_area:
				// The area editor needs the RegionsV2 reply; until it arrives, a loading toast is
				// shown instead.
				if(mRegions==null){
					ToastUtil.showToast(mActivity,getString(R.string.loading));
					return;
				}
				showAreaDialog();
				break;
			case R.id.dev_alarm_move_email:
				// Each toggle reads mMove, so it relies on the Motion reply having been parsed.
				mMove.mail = !mMove.mail;
				if(mMove.mail){
					ivMail.setVisibility(View.VISIBLE);
				}else{
					ivMail.setVisibility(View.GONE);
				}
				break;
			case R.id.dev_alarm_move_snap:
				mMove.snapshot = !mMove.snapshot;
				if(mMove.snapshot){
					ivSnap.setVisibility(View.VISIBLE);
				}else{
					ivSnap.setVisibility(View.GONE);
				}
				break;
			case R.id.dev_alarm_move_ftp:
				mMove.ftp = !mMove.ftp;
				if(mMove.ftp){
					ivFtp.setVisibility(View.VISIBLE);
				}else{
					ivFtp.setVisibility(View.GONE);
				}
				break;
			case R.id.dev_alarm_move_record:
				mMove.record = !mMove.record;
				if(mMove.record){
					ivRecord.setVisibility(View.VISIBLE);
				}else{
					ivRecord.setVisibility(View.GONE);
				}
				break;
			case R.id.dev_alarm_move_push:
				// isPush follows the current push value held in mMove.
				isPush = !"true".equals(mMove.push);
				if(isPush){
					ivPush.setVisibility(View.VISIBLE);
					mMove.push = "true";
				}else{
					ivPush.setVisibility(View.GONE);
					mMove.push = "false";
				}
				break;
			// Order matters: getDate, map2String and set2String fill mMove and mRegions before the
			// Motion XML is built, and the later RegionsV2 PUT reads mRegions. removeCallbacks
			// drops any older timeout before the new 15 s one starts.
			case R.id.dev_alarm_save:
			    if(mMove==null){
			        return;
                }
				getDate();
				map2String();
				set2String();
				String strA = "PUT /Pictures/" + curChannel
						+ "/Motion" + "\r\n\r\n"
						+ PutXMLString.getAlarmMoveXml(mMove);
				DevicesManage.getInstance().cmd902(dev.getDid(), strA,PUT_ALARM);
				exitDialog.show();
				handler.removeCallbacks(exitRunable);
				handler.postDelayed(exitRunable, 15 * 1000);
				break;
		}
	}

	/**
	 * Supplies the device directly; used when position is -1.
	 */
	public void setDev(DeviceInfo dev) {
		this.dev = dev;
	}

	/**
	 * Shows the region editor over live video from stream "0". "Sure" replaces dateSet with the
	 * view's selection and then cancels the dialog. Any cancel, whether from "sure", back or an
	 * outside touch, closes the video stream through the cancel listener.
	 */
	private void showAreaDialog() {
		final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		rectView = (CustomNewRectView) dialog.findViewById(R.id.dialog_move_view);

		getDateSet();

		final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
		monitor.setDID(dev.getDid());
		startPlay(monitor);
		TextView clear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
		TextView all = (TextView) dialog.findViewById(R.id.dialog_move_all);
		TextView sure = (TextView) dialog.findViewById(R.id.dialog_move_sure);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rectView.clearSet();
			}
		});

		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rectView.putAllSet();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateSet.clear();
				dateSet.addAll(rectView.getDateSet());
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
			}
		});
	}

	/**
	 * Scales device coordinates to view pixels. For example, TopLeftY 287 on a view 1150 px high
	 * gives 287 / 575 × 1150 = 574. It returns without change when the region list is null or
	 * empty.
	 */
	private void getListByData(MOVE move, CustomRectView rectView) {
		if(move.regionList == null||move.regionList.size() <=0){
			return;
		}
		listData.clear();
		for(int i = 0;i < move.regionList.size();i++){
			MOVE.Region region = move.regionList.get(i);
			CustomRectView.MyRect rect = new CustomRectView.MyRect();
			Log.e("dev_", rectView.getWidth() + ":" + rectView.getHeight());
			rect.x0 = (int) ((Integer.parseInt(region.TopLeftX) / MOVE_WIDTH) * rectView.getWidth());
			rect.y0 = (int) ((Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT) * rectView.getHeight());
			rect.x1 = (int) ((Integer.parseInt(region.BottomRightX)  / MOVE_WIDTH) * rectView.getWidth());
			rect.y1 = (int) ((Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT) * rectView.getHeight());
			listData.add(rect);
		}
		rectView.setList(listData);
	}

	/**
	 * Reverse scaling into mMove.regionList, with 1-based IDs. For example, x0 = 702 on a 1406 px
	 * view gives 702 / 1406 × 703 = 351. The existing list is cleared first, so an empty listData
	 * leaves no regions.
	 */
	private void getdataByList(){
		if(mMove !=null && mMove.regionList !=null){
			mMove.regionList.clear();
		}
		if(listData==null||listData.size()<=0){
			return;
		}
		for(int i = 0;i < listData.size();i++){
			CustomRectView.MyRect rect = listData.get(i);
			MOVE.Region region = new MOVE.Region();
			region.ID = (i + 1) + "";
			region.TopLeftX = (int)(((float)rect.x0 / rectView.getWidth()) * MOVE_WIDTH) + "";
			region.TopLeftY = (int)(((float)rect.y0 / rectView.getHeight()) * MOVE_HEIGHT) + "";
			region.BottomRightX = (int)(((float)rect.x1 / rectView.getWidth()) * MOVE_WIDTH) + "";
			region.BottomRightY = (int)(((float)rect.y1 / rectView.getHeight()) * MOVE_HEIGHT) + "";
			mMove.regionList.add(region);
		}
	}


	/**
	 * Row i comes from RegionX_i, and each '1' at character j adds cell (j, i). For example,
	 * RegionX_2 = "0010…" adds (2, 2). It only adds, never removes.
	 */
	private void string2Set(){
		for(int i = 0;i < 12;i++){
			String index = "";
			if(i == 0){
				index = mRegions.RegionX_0;
			}else if(i==1){
				index = mRegions.RegionX_1;
			}else if(i==2){
				index = mRegions.RegionX_2;
			}else if(i==3){
				index = mRegions.RegionX_3;
			}else if(i==4){
				index = mRegions.RegionX_4;
			}else if(i==5){
				index = mRegions.RegionX_5;
			}else if(i==6){
				index = mRegions.RegionX_6;
			}else if(i==7){
				index = mRegions.RegionX_7;
			}else if(i==8){
				index = mRegions.RegionX_8;
			}else if(i==9){
				index = mRegions.RegionX_9;
			}else if(i==10){
				index = mRegions.RegionX_10;
			}else if(i==11){
				index = mRegions.RegionX_11;
			}
			for(int j = 0;j < index.length();j++){
				if(1 == Integer.parseInt(index.charAt(j)+"")){
					dateSet.add(new CustomNewRectView.XYLocation(j,i));
				}
			}
		}
	}

	/**
	 * Rebuilds all 12 rows as 16 zeros, then sets a '1' for each selected cell. For example, cell
	 * (3, 0) makes RegionX_0 "0001000000000000". An empty set leaves every row cleared.
	 */
	private void set2String(){
		mRegions.RegionX_0 = "0000000000000000";
		mRegions.RegionX_1 = "0000000000000000";
		mRegions.RegionX_2 = "0000000000000000";
		mRegions.RegionX_3 = "0000000000000000";
		mRegions.RegionX_4 = "0000000000000000";
		mRegions.RegionX_5 = "0000000000000000";
		mRegions.RegionX_6 = "0000000000000000";
		mRegions.RegionX_7 = "0000000000000000";
		mRegions.RegionX_8 = "0000000000000000";
		mRegions.RegionX_9 = "0000000000000000";
		mRegions.RegionX_10 = "0000000000000000";
		mRegions.RegionX_11 = "0000000000000000";
		if(dateSet.size()==0){
			return;
		}
		for(CustomNewRectView.XYLocation xyLocation : dateSet){
			if(xyLocation.indexY == 0){
				mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0,xyLocation.indexX);
			}else if(xyLocation.indexY == 1){
				mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1,xyLocation.indexX);
			}else if(xyLocation.indexY == 2){
				mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2,xyLocation.indexX);
			}else if(xyLocation.indexY == 3){
				mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3,xyLocation.indexX);
			}else if(xyLocation.indexY == 4){
				mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4,xyLocation.indexX);
			}else if(xyLocation.indexY == 5){
				mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5,xyLocation.indexX);
			}else if(xyLocation.indexY == 6){
				mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6,xyLocation.indexX);
			}else if(xyLocation.indexY == 7){
				mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7,xyLocation.indexX);
			}else if(xyLocation.indexY == 8){
				mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8,xyLocation.indexX);
			}else if(xyLocation.indexY == 9){
				mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9,xyLocation.indexX);
			}else if(xyLocation.indexY == 10){
				mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10,xyLocation.indexX);
			}else if(xyLocation.indexY == 11){
				mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11,xyLocation.indexX);
			}
		}
	}

	/**
	 * Returns str with the character at index replaced by '1'. It expects a 16-character string
	 * and an index from 0 to 15. For example, index 3 on sixteen zeros gives "0001000000000000".
	 */
	private String handleStringByIndex(String str,int index){
	    String str_bf = "";
		if(index==0){
			str_bf = "1" + str.substring(1,16);
		}else if(index == 15) {
			str_bf = str.substring(0, 15)+"1";
		}else{
			str_bf = str.substring(0,index) + "1" + str.substring(index+1,16);
		}
		return  str_bf;
	}

	/**
	 * Hands the fragment's current selection to the region view before the user edits it.
	 */
	private void getDateSet(){
		rectView.setDateSet(dateSet);
	}


	/**
	 * Refetches only when the picker returns a positive channel that differs from curChannel.
	 * mRegions is nulled so the area row shows "loading" until the new RegionsV2 reply, and
	 * dateSet is cleared because string2Set only adds cells.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {// 通道切换返回
			if (data != null) {
				int channel = (Integer) data.getExtras().get("channel");
				if (channel > 0 && !curChannel.equals(channel + "")) {
					curChannel = channel + "";
					String str = "GET /Pictures/" + curChannel
							+ "/Motion";
					mRegions = null;
					DevicesManage.getInstance().cmd902(dev.getDid(), str,GET_ALARM);
					exitDialog.show();
					handler.removeCallbacks(exitRunable);
					handler.postDelayed(exitRunable, 10 * 1000);
					dateSet.clear();
				}
			}
		}
	}

	/**
	 * Wraps openVideoStream so that it runs on a worker thread; openVideoStream starts a new
	 * thread for each call.
	 */
	public final class StartVideo implements Runnable {
		private String did;
		private String sunid;
		private String quality;

		public StartVideo(String did, String sunid, String quality) {
			this.did = did;
			this.sunid = sunid;
			this.quality = quality;
		}

		@Override
		public void run() {
			DevicesManage.getInstance().openVideoStream(did, sunid, quality, null);
		}
	}

	//重新播放
	private void startPlay(Monitor monitor) {
		// Registers the monitor for channel 0 before opening the stream, so it is listening when
		// frames start arriving. Sub id "0" and quality 5 are passed as strings.
		if(TextUtils.isEmpty(monitor.getDID())) {
			return;
		}
		String did = monitor.getDID();
		if (monitor != null) {
			DevicesManage.getInstance().regAVListener(did, 0, monitor);
			int quality = 5;
			openVideoStream(did, String.valueOf(0), quality);
		}
	}
	/**
	 * Starts a new thread for each call.
	 */
	private void openVideoStream(String did, String sunid, int quality) {
		new Thread(new StartVideo(did, sunid, String.valueOf(quality))).start();
	}


	/**
	 * Unregisters the monitor and closes its stream. For a multi-channel device with a mask, the
	 * channel argument becomes a mask string instead of the plain index. The monitor's frame size
	 * and buffer are then cleared.
	 */
	private void closeSingleVideo(Monitor monitor,int channelSize,boolean isOpenMask) {
		if (monitor==null || TextUtils.isEmpty(monitor.getDID())){
			return;
		}
		String did = monitor.getDID();
		int realIndex = monitor.getMchannel();
		String channelStr = String.valueOf(realIndex);
		DevicesManage.getInstance().unregAVListener(did, realIndex, monitor);
		if(channelSize>1&&isOpenMask){
			List<Integer> channelStrs = new ArrayList<Integer>();
			channelStrs.add(realIndex);
			channelStr = getChannel(channelStrs,channelSize);
		}
		DevicesManage.getInstance().closeVideoStream(did, channelStr);
		monitor.m_height = 0;
		monitor.m_width = 0;
		monitor.m_yuvDatas = null;
	}

	/**
	 * Builds "mask" followed by one digit per channel, '1' for the channels in the list. For
	 * example, size 4 with [2] gives "mask0010".
	 */
	private String getChannel(List<Integer> list,int size){
		StringBuffer sb = new StringBuffer();
		sb.append("mask");
		for(int i = 0; i< size;i++){
			if(list.contains(i)){
				sb.append("1");
			}else{
				sb.append("0");
			}
		}
		return sb.toString();
	}
}
