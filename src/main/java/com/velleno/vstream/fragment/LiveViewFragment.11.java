package com.velleno.vstream.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class LiveViewFragment extends BaseFragment
        implements
        OnClickListener,
        IAVListener {
    /**
     * This flag is static, so it is shared by every instance and outlives the fragment.
     */
    public static boolean goPlayback = false;

    private MonitorView monitorView;

    private LinearLayout monitorContent;
    private RelativeLayout showPtz;
    private RelativeLayout land_showPtz;


    private LinearLayout id_land_layout_ptz_operate;
    private LinearLayout id_land_layout_ptz_operate_focus;

    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;

    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    private LinearLayout id_layout_ptz_operate;
    private LinearLayout id_layout_ptz_operate_focus;
    private CheckBox ptz_auto, ptz_zoom, ptz_focus;
    private CheckBox land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
    private PopupWindow ptzPop;
    private SharedPreferences session;

    private boolean fullScreen = false;

    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
    private MonitorInfo curSelectedMonitor;
    /**
     * This is an index into devices, used by setIrcut and the PTZ pointer.
     */
    private int channelCurSelected = 0;

    private IRCUT ircut;
    private RelativeLayout ptzPointerLayout1;
    PTZListener ptzListener;

    /**
     * Position 0, 1 or 2 highlights one IR-cut option in the primary color in both orientations.
     * The rest are black in portrait and white in landscape. Any other position leaves all colors
     * unchanged.
     */
    private void resetIrcutTv(int position) {
        int colorPrimary = ContextCompat.getColor(getActivity(), com.hh.timeselector.R.color.colorPrimary);
        switch (position) {
            case 0:
                ircutNormal.setTextColor(colorPrimary);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(colorPrimary);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 1:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(colorPrimary);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(colorPrimary);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 2:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(colorPrimary);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(colorPrimary);
                break;
        }
    }

    private void setIrcut(){
        // With no IRCUT config loaded, nothing is sent and the handler messages are left
        // untouched.
        if(ircut == null)
            return;
        // Any pending 140 message is dropped before 130 is posted, so a queued 140 cannot run
        // after this request.
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);
        // A single-channel device is always addressed as image 1. Otherwise the one-based channel
        // of the selected list entry is used. The header and XML body are separated by the blank
        // line "\r\n\r\n".
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String cmd = "PUT /Images/"
                    + "1" + "/IrCutFilter\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/IrCutFilter");
        } else {
            String cmd = "PUT /Images/"
                    + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/IrCutFilter");
        }
    }

    private void switchBackView() {
        // The static flag and the stored did and channel must be set before the jump, so the
        // playback screen can read them. commit() writes synchronously for that reason.
        goPlayback = true;
        SharedPreferences.Editor editor = session.edit();
        editor.putString("live2backDid", curSelectedMonitor.getDid());
        editor.putInt("live2backChannel", curSelectedMonitor.getChannel());
        editor.commit();
        MenuFragment menuFrg = (MenuFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "MENU");
        // If the MENU fragment is not found, the flag and preferences are still written, but no
        // navigation happens.
        if (menuFrg != null) {
            menuFrg.jump2PlayBackItem();
        }
    }


    /**
     * 展示PTZ指引
     */
    private void showPtzPointer(boolean isShow) {
        // The arrow layout is inflated once and then reused. Its touch listeners are attached only
        // at that first inflation, so ptzListener must already be set by then.
        if (ptzPointerLayout1 == null) {
            ptzPointerLayout1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_ptz_posi_layout, null);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_up).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_left).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_right).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_down).setOnTouchListener(ptzListener);
        }
        // The same cached layout goes to monitorView for the current channel index, with isShow
        // choosing whether the arrows appear.
        monitorView.ptzPointer(channelCurSelected, ptzPointerLayout1, isShow);
    }

    /**
     * 展示PTZ预置点弹窗
     */
    private void showPopPtzPointer() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(
                R.layout.dialog_live_ptz_position, null);
        TextView setBtn = (TextView) convertView
                .findViewById(R.id.ptz_pointer_set);
        TextView gotoBtn = (TextView) convertView
                .findViewById(R.id.ptz_pointer_goto);
        TextView deleteBtn = (TextView) convertView
                .findViewById(R.id.live_ptz_dialog_delete);
        LinearLayout ptz_pointer_layout = (LinearLayout) convertView
                .findViewById(R.id.ptz_pointer_layout);
        TextView digitBtn0=(TextView)convertView.findViewById(R.id.live_ptz_dialog_0);
        TextView digitBtn1=(TextView)convertView.findViewById(R.id.live_ptz_dialog_1);
        TextView digitBtn2=(TextView)convertView.findViewById(R.id.live_ptz_dialog_2);
        TextView digitBtn3=(TextView)convertView.findViewById(R.id.live_ptz_dialog_3);
        TextView digitBtn4=(TextView)convertView.findViewById(R.id.live_ptz_dialog_4);
        TextView digitBtn5=(TextView)convertView.findViewById(R.id.live_ptz_dialog_5);
        TextView digitBtn6=(TextView)convertView.findViewById(R.id.live_ptz_dialog_6);
        TextView digitBtn7=(TextView)convertView.findViewById(R.id.live_ptz_dialog_7);
        TextView digitBtn8=(TextView)convertView.findViewById(R.id.live_ptz_dialog_8);
        TextView digitBtn9=(TextView)convertView.findViewById(R.id.live_ptz_dialog_9);
        if (fullScreen) {
            ptz_pointer_layout.setBackgroundResource(R.drawable.ptz_position_shape_trans);
        } else {
            ptz_pointer_layout.setBackgroundResource(R.drawable.ptz_position_shape);
        }
        final EditText etPointer = (EditText)convertView.findViewById(R.id.ptz_pointer_et);
        // One buffer is shared by the digit, delete, set and goto buttons. It is created on each
        // call, so a reopened popup always starts empty.
        final StringBuffer ptzStr=new StringBuffer();
        setBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(ptzStr.toString().length()==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                // An entry of "0" or only zeros is refused like an empty one, because it would
                // send Param1=-1. Leading zeros before another digit pass, so "05" is treated as
                // preset 5.
                if (Integer.parseInt(ptzStr.toString())==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                // The number typed is one-based (1 to 256) but Param1 is sent zero-based, so
                // typing 5 sends Param1=4. The device path uses getChannel() + 1, so channel 0
                // goes to /PTZ/1/.
                String cmd = "PUT /PTZ"
                        + "/"
                        + (curSelectedMonitor.getChannel() + 1)
                        + "/Presets/Set\r\n\r\nParam1="
                        + (Integer.parseInt(ptzStr.toString())-1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /PTZ/1/Presets/Set");
                handler.sendEmptyMessage(130);
            }
        });

        gotoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(ptzStr.toString().length()==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                if (Integer.parseInt(ptzStr.toString())==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                String cmd = "PUT /PTZ"
                        + "/"
                        + (curSelectedMonitor.getChannel() + 1)
                        + "/Presets/Goto\r\n\r\nParam1="
                        + (Integer.parseInt(ptzStr.toString())-1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /PTZ/1/Presets/Goto");
                handler.sendEmptyMessage(130);
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ptzStr.toString().length()>0){
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                    etPointer.setText(ptzStr.toString());
                }
            }
        });

        digitBtn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                // The digit is added first and then taken back if the value goes above 256. For
                // example, "25" plus "7" would be 257, so it shows the toast and stays "25". The
                // value never exceeds 256, so parseInt cannot overflow here; the other nine digit
                // handlers follow the same rule.
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        ptzPop = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ptzPop.setFocusable(true);
        // A fully transparent background is set together with setFocusable(true), so a touch
        // outside the popup dismisses it and the back key closes it.
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        ptzPop.setBackgroundDrawable(dw);
        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Both here and on dismiss, alpha is set to 1.0, so the window behind is never dimmed.
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
        // On dismiss, ptzPop is cleared and the auto buttons in both orientations are unselected.
        // The panel for the current orientation then returns to mode 4, the direction arrows.
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                ptzPop = null;
                ptz_auto.setSelected(false);
                land_ptz_auto.setSelected(false);
                if (isScreenLandscape()) {
                    ptzControlLand(4);
                } else {
                    ptzControl(4);
                }
            }
        });
    }

    /**
     * 展示PTZ指引布局
     */
    private void ptzControl(int type) {
        // Modes: 1 opens the preset popup, 2 shows the zoom controls, 3 shows the focus controls,
        // and 4 shows the direction arrows. Any other value only makes the panel visible and
        // changes nothing else.
        if (showPtz.getVisibility() != View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            ptz_auto.setSelected(true);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (type == 2) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(true);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (type == 3) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(true);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (type == 4) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * 展示PTZ指引布局 横屏
     */
    private void ptzControlLand(int type) {
        // This mirrors ptzControl for the landscape views and uses the same mode numbers 1 to 4.
        // Both switch the single shared arrow layout through showPtzPointer.
        if (land_showPtz.getVisibility() != View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }
        if (1 == type) {
            land_ptz_auto.setSelected(true);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (2 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(true);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (3 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(true);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (4 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * 根据设备保存截图
     */
    public static final void screenShotsByDevice(final Context context,
                                                 final String did,
                                                 int chanelIndex,
                                                 Bitmap bitmap, String devicename) {
        // With external storage not mounted, the user gets a toast and nothing is deleted or
        // saved.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard)
                    .toString());
            return;
        }
        // 删除该设备已有的截图
        String[] filesStr = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH)
                .list();
        // list() returns null when the directory is missing or unreadable. In that case no old
        // file is removed and the save is still attempted.
        if (filesStr != null) {
            for (String fs : filesStr) {
                // Only the first file whose name starts with the did is deleted, so at most one
                // old shot per device is removed before the new one is saved.
                if (fs.startsWith(did)) {
                    // The name is appended with no separator, so the path constant must end with
                    // one.
                    deleteImageByPath(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH
                            + fs);
                    break;
                }
            }
        }
        // The broadcast is sent only when the save reports success.
        if (MediaManager.saveScreenShotByDevice(context, did, chanelIndex,
                bitmap, devicename)) {
            Intent intent = new Intent();
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);// 截图成功 发送广播
        }
    }

    /**
     * 根据路径删除
     *
     * @param path
     */
    public static final void deleteImageByPath(String path) {
        File file = new File(path);
        // The boolean result is ignored, so a missing or undeletable file fails silently.
        file.delete();
    }
}
