/*
 * Lets the user view and change the mirror mode of channel "0" on the device chosen by position in
 * the shared device list, using three switches kept mutually exclusive. initData wires the
 * switches, registers a broadcast receiver, requests the current mode and shows a non-cancelable
 * wait dialog with a 10-second timeout. The get reply checks the matching switch and then clears
 * isFirst. Until then, onCheckedChanged ignores switch changes, so loading the current state sends
 * no set request. After that, each toggle sends a set request and shows the dialog again. A failed
 * get or set reply, or the initial timeout, finishes the hosting activity.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.SwitchButton;

public class DeviceMirrorFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static final int TIME_OUT = 0;
    private static final int SET_MIRROR_PREPARE = 1;

    private SwitchButton sbUpDown, sbLeftRight, sbCenter;
    private Activity mAcitivity;
    private DeviceInfo dev;
    private Dialog exitDialog;
    /**
     * Index into the FList singleton; it stays 0 unless setPosition is called before initData.
     */
    private int position;
    /**
     * isFirst stays true until a successful get reply arrives; isSet becomes true on the first
     * user toggle and is not cleared afterwards.
     */
    private boolean isSet = false, isFirst = true;

    /**
     * Mode strings sent to and received from the device; "disable" means no switch is checked.
     */
    private static final String MODE_UP_DOWN = "up-down";
    private static final String MODE_LEFT_RIGHT = "left-right";
    private static final String MODE_DISABLE = "disable";
    private static final String MODE_CENTER = "center";
    /**
     * Values of the "result" extra; "unsupport" and any other non-ok result get different toasts,
     * but both finish the activity.
     */
    private static final String RESULT_OK = "ok";
    private static final String RESULT_UNSUPPORT = "unsupport";
    private static final String RESULT_OTHER_ERROR = "other error";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_mirror, container, false);
        sbUpDown = (SwitchButton) view.findViewById(R.id.frag_dev_mirror_up_down);
        sbLeftRight = (SwitchButton) view.findViewById(R.id.frag_dev_mirror_left_right);
        sbCenter = (SwitchButton) view.findViewById(R.id.frag_dev_mirror_center);
        return view;
    }

    @Override
    protected void initData() {
        // Must be set before regFilter, which registers the receiver through it.
        mAcitivity = getActivity();
        // Listeners are attached before the get reply checks a switch, so that check calls
        // onCheckedChanged, which returns early while isFirst is true.
        sbUpDown.setOnCheckedChangeListener(this);
        sbLeftRight.setOnCheckedChangeListener(this);
        sbCenter.setOnCheckedChangeListener(this);
        dev = FList.getInstance().get(position);
        regFilter();
        // Asks for the mirror mode of channel "0"; the answer comes back as the
        // RET_GET_MIRROR_MODE broadcast.
        DevicesManage.getInstance().getMirrorMode(dev.getDid(), "0");
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Times out only while no successful get reply has arrived; once isFirst is false,
                // a dialog shown later for a set request is not closed by this check.
                if (exitDialog.isShowing() && isFirst) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Ignores changes made while loading the initial state, so checking the switch for the
        // current mode sends nothing back to the device.
        if (isFirst) {
            return;
        }
        isSet = true;
        switch (button.getId()) {
            case R.id.frag_dev_mirror_center:
                // Unchecks the other two switches so at most one mode is active; for example,
                // turning on center after up-down unchecks up-down and sends center.
                sbUpDown.setChecked(false);
                sbLeftRight.setChecked(false);
                // Turning a switch off sends disable rather than falling back to another mode.
                if (isChecked) {
                    sbCenter.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_CENTER);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
            case R.id.frag_dev_mirror_left_right:
                sbUpDown.setChecked(false);
                sbCenter.setChecked(false);
                if (isChecked) {
                    sbLeftRight.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_LEFT_RIGHT);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
            case R.id.frag_dev_mirror_up_down:
                sbLeftRight.setChecked(false);
                sbCenter.setChecked(false);
                if (isChecked) {
                    sbUpDown.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_UP_DOWN);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
        }
        // Posted to run after this callback returns; the message then shows the dialog and arms
        // its timeout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_MIRROR_PREPARE);
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String mode = intent.getStringExtra("mode");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_MIRROR_MODE":
                    if (RESULT_OK.equals(result)) {
                        // Dismissed before the switch is checked; the resulting onCheckedChanged
                        // call still sees isFirst true.
                        exitDialog.dismiss();
                        if (MODE_DISABLE.equals(mode)) {
                            // mirroring off: all switches stay unchecked
                        } else if (MODE_UP_DOWN.equals(mode)) {
                            sbUpDown.setChecked(true);
                        } else if (MODE_LEFT_RIGHT.equals(mode)) {
                            sbLeftRight.setChecked(true);
                        } else if (MODE_CENTER.equals(mode)) {
                            sbCenter.setChecked(true);
                        }
                        // Cleared only after the switch update above, so that update is not sent
                        // back as a set request.
                        isFirst = false;
                    } else {
                        // Any failure to read the mode ends the screen after a toast.
                        if (RESULT_UNSUPPORT.equals(result)) {
                            ToastUtil.showToast(mAcitivity, getString(R.string.mirror_toast_unsupport));
                        } else {
                            ToastUtil.showToast(mAcitivity, getString(R.string.mirror_toast_error));
                        }
                        exitDialog.dismiss();
                        mAcitivity.finish();
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_MIRROR_MODE":
                    // On success only the dialog closes and the switches keep the user's choice;
                    // on failure the activity finishes.
                    if (RESULT_OK.equals(result)) {
                        ToastUtil.showToast(mAcitivity, getString(R.string.mirror_toast_success));
                        exitDialog.dismiss();
                    } else {
                        if (RESULT_UNSUPPORT.equals(result)) {
                            ToastUtil.showToast(mAcitivity, getString(R.string.mirror_toast_unsupport));
                        } else {
                            ToastUtil.showToast(mAcitivity, getString(R.string.mirror_toast_error));
                        }
                        exitDialog.dismiss();
                        mAcitivity.finish();
                    }
                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
                case SET_MIRROR_PREPARE:
                    exitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Fires the timeout only while isSet is false; onCheckedChanged sets
                            // isSet to true before this message is posted.
                            if (exitDialog.isShowing() && !isSet) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
            }
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
        filter.addAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
        mAcitivity.registerReceiver(receiver, filter);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending timeout runnables and messages, so none shows a toast or finishes the
        // activity after destruction.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            // Undoes the registration made in regFilter.
            getActivity().unregisterReceiver(receiver);
        }
    }
}
