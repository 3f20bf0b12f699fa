/*
 * Opens one device-settings page, picked by the "tag" string the caller puts in the launching
 * intent. setContentView inflates the layout and stores that tag. setUpView then maps the tag to
 * an index, builds the matching fragment, gives it the device "position" extra and commits it into
 * the frame layout. For some pages it also turns the top-right image into a save button that
 * forwards clicks to the fragment through the shared clickListener field. setUpView switches on
 * the stored tag, so setContentView must run before it.
 */
package com.velleno.vstream.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.fragment.DeviceAlarmMoveFragment;
import com.velleno.vstream.fragment.DeviceAudioFragment;
import com.velleno.vstream.fragment.DeviceCGIRecordFragment;
import com.velleno.vstream.fragment.DeviceCGISDCardFragment;
import com.velleno.vstream.fragment.DeviceDiskFragment;
import com.velleno.vstream.fragment.DeviceEmailFragment;
import com.velleno.vstream.fragment.DeviceExceptionFragment;
import com.velleno.vstream.fragment.DeviceFTPFragment;
import com.velleno.vstream.fragment.DeviceIRCut2Fragment;
import com.velleno.vstream.fragment.DeviceImageFragment;
import com.velleno.vstream.fragment.DeviceInfoFragment;
import com.velleno.vstream.fragment.DeviceMirrorFragment;
import com.velleno.vstream.fragment.DeviceMobileNetFragment;
import com.velleno.vstream.fragment.DeviceMosaicFragment;
import com.velleno.vstream.fragment.DeviceNetworkFragment;
import com.velleno.vstream.fragment.DeviceOSDFragment;
import com.velleno.vstream.fragment.DevicePTZSpeedFragment;
import com.velleno.vstream.fragment.DeviceSecurityFragment;
import com.velleno.vstream.fragment.DeviceSnapFragment;
import com.velleno.vstream.fragment.DeviceStreamFragment;
import com.velleno.vstream.fragment.DeviceSystemFragment;
import com.velleno.vstream.fragment.DeviceTimeCGIFragment;

/**
 * Fills in the three hooks BaseActivity declares: layout plus intent parsing, view setup, and
 * listeners. All real work happens in the view-setup hook.
 */
public class DeviceConfigActivity extends BaseActivity {

    /**
     * Wired in setUpView to close the activity, whichever page is shown.
     */
    private ImageView ivBack;
    /**
     * Receives the page title picked by the second switch in setUpView; it keeps its layout text
     * when the tag is unknown.
     */
    private TextView tvTitle;
    private FrameLayout fragmentContainer;
    /**
     * At most one of these fragment fields is assigned per activity instance, the one matching the
     * tag. The rest stay null for the life of the activity.
     */
    private DeviceTimeCGIFragment timeFrag;
    private DeviceStreamFragment streamFragment;
    private DeviceOSDFragment osdFragment;
    private DeviceSecurityFragment securityFragment;
    private DeviceMirrorFragment mirrorFragment;
    private DevicePTZSpeedFragment ptzFragment;
    private DeviceInfoFragment infoFragment;
    private DeviceCGIRecordFragment recordFragment;
    private DeviceCGISDCardFragment sdCardFragment;
    private DeviceSystemFragment systemFragment;
    private DeviceAlarmMoveFragment moveFragment;
    private DeviceIRCut2Fragment irCutFragment;
    private DeviceFTPFragment ftpFragment;
    private DeviceNetworkFragment netFragment;
    private DeviceAudioFragment audioFragment;
    private DeviceDiskFragment diskFragment;
    private DeviceExceptionFragment exceptionFragment;
    private DeviceImageFragment imageFragment;
    private DeviceEmailFragment emailFragment;
    private DeviceSnapFragment snapFragment;
    private DeviceMobileNetFragment mobileFragment;
    private DeviceMosaicFragment mosaicFragment;
    /**
     * The empty default matches no case, but setContentView replaces it with the intent extra. If
     * the extra is missing, that value is null, and the string switch in setUpView then throws a
     * NullPointerException.
     */
    String tag = "";

    /**
     * Valid values for the "tag" extra. Each of the 22 constants maps to exactly one index from 0
     * to 21 in setUpView, and each index builds one fragment type.
     */
    private static final String TAG_TIME = "tag_time";
    private static final String TAG_OSD = "tag_osd";
    private static final String TAG_STREAM = "tag_stream";
    private static final String TAG_SECURITY = "tag_security";
    private static final String TAG_MIRROR = "tag_mirror";
    private static final String TAG_PTZ = "tag_ptz";
    private static final String TAG_RECORD = "tag_record";
    private static final String TAG_INFO = "tag_info";
    private static final String TAG_SDCARD = "tag_sdcard";
    private static final String TAG_SYSTEM = "tag_system";
    private static final String TAG_MOVE = "tag_move";
    private static final String TAG_IRCUT = "tag_ircut";//红外切换
    private static final String TAG_FTP = "tag_ftp";//ftp设置
    private static final String TAG_NET = "tag_net";
    private static final String TAG_DISK = "tag_disk";//硬盘
    private static final String TAG_EXCEPTION = "tag_exception";//设备异常设置
    private static final String TAG_IMAGE = "tag_image";//设备图像设置
    private static final String TAG_EMAIL = "tag_email";//邮箱设置
    private static final String TAG_AUDIO = "tag_audio";//音频设置
    private static final String TAG_CAPTURE = "tag_capture";//抓拍
    private static final String TAG_MOBILE_NET = "tag_mobile_net";//4g
    private static final String TAG_MOSAIC = "tag_mosaic";//mosaic

    @Override
    public void setContentView(Bundle savedInstanceState) {
        // Calls the framework's int overload; this Bundle overload is BaseActivity's own hook.
        setContentView(R.layout.activity_dev_config);
        // Read here, before setUpView runs, because setUpView branches on it immediately.
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    public void setUpView() {
        Intent intent = getIntent();
        // Defaults to -1 when the caller omits it. The value is handed unchanged to each
        // fragment's setPosition and, for some pages, used as the index into FList to read the
        // channel count.
        int position = intent.getIntExtra("position", -1);
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        // Kept local because only the click handlers built below need it. Pages that get no save
        // handler leave this view as the layout defines it.
        ImageView ivSave = (ImageView) findViewById(R.id.iv_right_back);
        ivBack.setImageResource(R.drawable.top_back_left_selector);
        fragmentContainer = (FrameLayout) findViewById(R.id.acti_dev_config_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // -1 stays when the tag matches no constant. The second switch then has no matching case,
        // so no fragment is added and only the back button works.
        int i = -1;
        // The first of two steps: string tag to number. For example, "tag_ftp" becomes 12, and
        // case 12 below adds a DeviceFTPFragment with a save button.
        switch (tag) {
            case TAG_MOBILE_NET:
                i = 20;
                break;
            case TAG_MOSAIC:
                i = 21;
                break;
            case TAG_TIME:
                i = 0;
                break;
            case TAG_SECURITY:
                i = 1;
                break;
            case TAG_MIRROR:
                i = 2;
                break;
            case TAG_IRCUT:
                i = 3;
                break;
            case TAG_INFO:
                i = 4;
                break;
            case TAG_SYSTEM:
                i = 5;
                break;
            case TAG_PTZ:
                i = 6;
                break;
            case TAG_OSD:
                i = 7;
                break;
            case TAG_STREAM:
                i = 8;
                break;
            case TAG_SDCARD:
                i = 9;
                break;
            case TAG_RECORD:
                i = 10;
                break;
            case TAG_EMAIL:
                i = 11;
                break;
            case TAG_FTP:
                i = 12;
                break;
            case TAG_MOVE:
                i = 13;
                break;
            case TAG_NET:
                i = 14;
                break;
            case TAG_AUDIO:
                i = 15;
                break;
            case TAG_IMAGE:
                i = 16;
                break;
            case TAG_EXCEPTION:
                i = 17;
                break;
            case TAG_DISK:
                i = 18;
                break;
            case TAG_CAPTURE:
                i = 19;
                break;
        }
        // Each case sets the title, creates the fragment, passes position and commits an add into
        // the frame. The commit is scheduled by the FragmentManager rather than run at once, so
        // the fragment's views do not exist yet when the code after commit runs.
        switch (i) {
            case 20://4g
                tvTitle.setText(getString(R.string.mobile_net));
                mobileFragment = new DeviceMobileNetFragment();
                mobileFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, mobileFragment);
                transaction.commit();
                // This assignment compiles only because DeviceMobileNetFragment implements
                // OnSaveIVClickListener. The same holds for every fragment assigned to
                // clickListener below.
                clickListener = mobileFragment;
                // The storage drawable marks pages whose save button is always present: mobile
                // net, IR cut, email, FTP and network.
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the field when the click happens, not when the listener is
                        // created. Reassigning clickListener later therefore redirects the button.
                        clickListener.callback();
                    }
                });
                break;
            // Mosaic, like most pages, gets no save handler; any saving is left to the fragment
            // itself.
            case 21://mosaic
                tvTitle.setText(getString(R.string.dev_Mosaic));
                mosaicFragment = new DeviceMosaicFragment();
                mosaicFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, mosaicFragment);
                transaction.commit();
                break;
            case 0:
                tvTitle.setText(getString(R.string.dev_set_time));
                timeFrag = new DeviceTimeCGIFragment();
                timeFrag.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, timeFrag);
                transaction.commit();
                break;
            case 1:
                tvTitle.setText(getString(R.string.dev_set_security));
                securityFragment = new DeviceSecurityFragment();
                securityFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, securityFragment);
                transaction.commit();
                break;
            case 2:
                tvTitle.setText(getString(R.string.dev_set_mirror));
                mirrorFragment = new DeviceMirrorFragment();
                mirrorFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, mirrorFragment);
                transaction.commit();
                break;
            case 3:
                tvTitle.setText(getString(R.string.dev_set_ircut));
                irCutFragment = new DeviceIRCut2Fragment();
                irCutFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, irCutFragment);
                transaction.commit();
                clickListener = irCutFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case 4:
                tvTitle.setText(getString(R.string.dev_info));
                infoFragment = new DeviceInfoFragment();
                // setIpc(false) is called only when "ipc" is false or absent. When it is true,
                // setIpc is never called and the fragment keeps whatever default it has.
                if (!getIntent().getBooleanExtra("ipc", false)) {
                    infoFragment.setIpc(false);
                }
                infoFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, infoFragment);
                transaction.commit();
                break;
            case 5:
                tvTitle.setText(getString(R.string.dev_set_info));
                systemFragment = new DeviceSystemFragment();
                systemFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, systemFragment);
                transaction.commit();
                break;
            case 6:
                tvTitle.setText(getString(R.string.dev_ptz_speed));
                ptzFragment = new DevicePTZSpeedFragment();
                transaction.add(R.id.acti_dev_config_frame, ptzFragment);
                transaction.commit();
                break;
            case 7:
                tvTitle.setText(getString(R.string.dev_set_osd));
                osdFragment = new DeviceOSDFragment();
                osdFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, osdFragment);
                transaction.commit();
                // Looks up the device by position and wires the save button only when it has more
                // than one channel. With a channel size of 4, the tick drawable appears and clicks
                // reach osdFragment. With a size of 1, no handler is set.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = osdFragment;
                    // The tick drawable marks the channel-dependent save button shared by OSD,
                    // stream, record and motion-alarm pages.
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 8:
                tvTitle.setText(getString(R.string.dev_stream));
                streamFragment = new DeviceStreamFragment();
                streamFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, streamFragment);
                transaction.commit();
                // Same multi-channel rule as the OSD page: single-channel devices get no save
                // handler on the stream page.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = streamFragment;
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 9:
                tvTitle.setText(getString(R.string.sdcard_set));
                sdCardFragment = new DeviceCGISDCardFragment();
                sdCardFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, sdCardFragment);
                transaction.commit();
                break;
            case 10:
                tvTitle.setText(getString(R.string.record_set));
                recordFragment = new DeviceCGIRecordFragment();
                recordFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, recordFragment);
                transaction.commit();
                // Record settings follow the same rule; clickListener stays unset for
                // single-channel devices.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = recordFragment;
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 11:
                tvTitle.setText(getString(R.string.dev_mail_set));
                emailFragment = new DeviceEmailFragment();
                emailFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, emailFragment);
                transaction.commit();
                // Email, like FTP and network, always gets the save button regardless of channel
                // count.
                clickListener = emailFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case 12:
                tvTitle.setText(getString(R.string.dev_ftp_set));
                ftpFragment = new DeviceFTPFragment();
                ftpFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, ftpFragment);
                transaction.commit();
                clickListener = ftpFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case 13:
                tvTitle.setText(getString(R.string.dev_alarm_set));
                moveFragment = new DeviceAlarmMoveFragment();
                moveFragment.setPosition(position);
                // Unlike other pages, this fragment also receives a device object, looked up in
                // FList by the "did" extra instead of by position. Both extras should refer to the
                // same device.
                moveFragment.setDev(FList.getInstance().getDeviceInfoById(getIntent().getStringExtra("did")));
                transaction.add(R.id.acti_dev_config_frame, moveFragment);
                transaction.commit();
                // The channel check still uses position, not the device found by "did".
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = moveFragment;
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 14:
                tvTitle.setText(getString(R.string.dev_network_set));
                netFragment = new DeviceNetworkFragment();
                netFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, netFragment);
                transaction.commit();
                // The network page always gets a save button.
                clickListener = netFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            // Audio, image, exception, disk and capture pages below only set the title and add
            // their fragment, with no save wiring.
            case 15:
                tvTitle.setText(getString(R.string.dev_set_audio));
                audioFragment = new DeviceAudioFragment();
                audioFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, audioFragment);
                transaction.commit();
                break;
            case 16:
                tvTitle.setText(getString(R.string.dev_config_picture));
                imageFragment = new DeviceImageFragment();
                imageFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, imageFragment);
                transaction.commit();
                break;
            case 17:
                tvTitle.setText(getString(R.string.dev_config_exception));
                exceptionFragment = new DeviceExceptionFragment();
                exceptionFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, exceptionFragment);
                transaction.commit();
                break;
            case 18:
                tvTitle.setText(getString(R.string.dev_config_disk));
                diskFragment = new DeviceDiskFragment();
                diskFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, diskFragment);
                transaction.commit();
                break;
            case 19:
                tvTitle.setText(getString(R.string.dev_confg_capture));
                snapFragment = new DeviceSnapFragment();
                snapFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, snapFragment);
                transaction.commit();
                break;
        }
        // Wired after the switch so that every page, including an unknown tag, can be closed.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty because setUpView already attaches all click handlers.
     */
    @Override
    public void setUpListeners() {

    }

    /**
     * Shared link between the save button and the visible fragment. It is set only in the cases
     * that also install a click handler, so those handlers never run while it is null. It stays
     * null for pages without a save button.
     */
    public OnSaveIVClickListener clickListener;

    /**
     * Implemented by fragments that take the top-right save action; callback runs once per tap on
     * that button.
     */
    public interface OnSaveIVClickListener {
        void callback();
    }

}
