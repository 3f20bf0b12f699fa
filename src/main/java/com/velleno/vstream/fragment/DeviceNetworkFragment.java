/*
 * Loads the IP settings of one device's network interface, shows them in an editable form and
 * sends edits back to the device. initData registers the broadcast receiver, asks DevicesManage
 * for the device's network config, and shows a blocking dialog with a 10-second timeout. The
 * receiver answers the interface list by requesting the IPAddress resource of interface 1, then
 * parses that reply into mIp and fills the form. Saving copies the form into mIp, formats it as an
 * XML PUT command, and reuses the same dialog and timeout until a matching ResponseStatus reply
 * arrives.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.IPADDRESS;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

import java.util.List;

public class DeviceNetworkFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * Request lines sent through cmd902 are built from these pieces, e.g. GET_NETWORK_ID + "1" +
     * GET_NETWORK_ID_IP gives "GET /Network/Interfaces/1/IPAddress".
     */
    private static final String GET_NETWORK = "GET /Network/Interfaces";
    private static final String GET_NETWORK_ID = "GET /Network/Interfaces/";
    private static final String GET_NETWORK_ID_IP = "/IPAddress";
    /**
     * Searched for in the info string of an HTTP reply to recognise an IPAddress body, while
     * PUT_NETWORK_ID_IP_XML is searched for in a ResponseStatus requestURL.
     */
    private static final String GET_NETWORK_ID_IP_XML = "IPAddress";
    private static final String PUT_NETWORK_ID_IP_XML = "/IPAddress";
    private static final String PUT_NETWORK_ID = "PUT /Network/Interfaces/";
    private static final String TYPE_WIRE = "wire";
    private static final String TYPE_WIRELESS = "wireless";
    private static final String RESULT_OK = "ok";
    private static final String RESUME_OK = "ok";
    /**
     * The message code that dialogRun sends and the handler turns into a timeout toast.
     */
    private static final int TIME_OUT = 0;
    private Spinner spIpType;
    private EditText etIp, etMask, etGateway, etPriDNS, etSecDNS, etMac;
    private LinearLayout layoutManual;
    private Button btnSave;
    private String mode = "";
    /**
     * Interface id used in the PUT URL; it stays 0 until the interface list reports a wired entry,
     * which sets it to 1.
     */
    private int channel = 0;
    private Activity mAcitivity;
    private DeviceInfo dev;
    /**
     * Parsed IP settings of the device; null until an IPAddress reply parses, and callback does
     * nothing while it is null.
     */
    private IPADDRESS mIp;
    /**
     * Index into FList that picks the device; it must be set through setPosition before initData
     * reads it.
     */
    private int position;
    /**
     * Non-cancelable wait dialog shown while a request is pending; it is created in initData, and
     * the receiver and timeout code both call it.
     */
    private Dialog exitDialog;
    /**
     * Handles two broadcast actions: the network interface list reply, and HTTP config replies
     * shared by get and set requests.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result;
            String name;
            String xml;
            String result2 = intent.getStringExtra("result");
            switch (intent.getAction()){
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if (RESULT_OK.equals(result2)) {
                        // A missing list or a result other than "ok" dismisses the dialog, shows
                        // an error and closes the activity.
                        List<NetworkVO> list = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if (list == null) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mAcitivity.finish();
                            return;
                        } else {
                            // Each wire-typed entry sends the same request for interface 1 and
                            // sets channel to 1, so a later PUT targets that interface; with no
                            // wired entry nothing is sent and only the timeout clears the dialog.
                            for (NetworkVO mNet : list) {
                                if (TYPE_WIRE.equals(mNet.getType())) {
                                    DevicesManage.getInstance().cmd902(dev.getDid(), GET_NETWORK_ID + "1" + GET_NETWORK_ID_IP, GET_NETWORK_ID_IP);
                                    channel = 1;
                                }
                            }
                        }
                    } else {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.param_error));
                        mAcitivity.finish();
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    xml = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    name = intent.getStringExtra("deviceId");
                    // Replies whose deviceId is null or belongs to another device are ignored.
                    if(name==null || !name.equals(dev.getDid())){
                        return;
                    }
                    // A reply that fails checkInvalid is treated as unsupported and closes the
                    // activity.
                    if(!HttpUtils.checkInvalid(xml)){
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity,getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    // The XML body is extracted first, then its info string; a null info string is
                    // ignored, leaving the dialog to the timeout.
                    String myXml = HttpUtils.getResponseXML(xml);
                    result = HttpUtils.getHttpXmlInfo(myXml);
                    if(result==null){
                        return;
                    }
                    // An IPAddress body dismisses the dialog and fills the form, or closes the
                    // activity when parsing yields null.
                    if (result.contains(GET_NETWORK_ID_IP_XML)) {
                        exitDialog.dismiss();
                        mIp = XmlUtils.parseIPAddress(myXml);
                        if (mIp!=null){
                            initViews();
                        }else{
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mAcitivity.finish();
                        }
                    }else if (result.contains("ResponseStatus")) {
                        RESPONSESTATUS resStatus = XmlUtils.parseResponse(myXml);
                        // Only a ResponseStatus whose requestURL contains "/IPAddress" is taken as
                        // the save result, and status code "0" counts as success.
                        if(!resStatus.requestURL.contains(PUT_NETWORK_ID_IP_XML))return;
                        exitDialog.dismiss();
                        if ("0".equals(resStatus.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posted 10 seconds after each request; if the dialog is still showing, it sends TIME_OUT to
     * the handler, which toasts and dismisses it without closing the activity.
     */
    private Runnable dialogRun = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity,
                            getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    break;

            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_network, container, false);
        etIp = (EditText) v.findViewById(R.id.frag_dev_net_ip_et);
        etMask = (EditText) v.findViewById(R.id.frag_dev_net_mask_et);
        etGateway = (EditText) v.findViewById(R.id.frag_dev_net_gateway_et);
        etPriDNS = (EditText) v.findViewById(R.id.frag_dev_net_pridns_et);
        etSecDNS = (EditText) v.findViewById(R.id.frag_dev_net_secdns_et);
        etMac = (EditText) v.findViewById(R.id.frag_dev_net_mac_et);
        spIpType = (Spinner) v.findViewById(R.id.frag_dev_net_type_sp);
        layoutManual = (LinearLayout) v.findViewById(R.id.dev_manual_layout);
        btnSave = (Button) v.findViewById(R.id.frag_net_save);
        btnSave.setOnClickListener(this);
        // Spinner index 0 locks the address, mask and gateway fields and index 1 unlocks them; the
        // DNS fields stay editable in both cases.
        spIpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position 0 is DHCP: address fields are not editable
                if (position == 0) {
                    etIp.setEnabled(false);
                    etMask.setEnabled(false);
                    etGateway.setEnabled(false);

                } else {
                    etIp.setEnabled(true);
                    etMask.setEnabled(true);
                    etGateway.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        dev = FList.getInstance().get(position);
        // The receiver is registered before the request is sent so the reply cannot arrive
        // unheard; regFilter needs mAcitivity, which the line above sets.
        regFilter();
        DevicesManage.getInstance().getNetcfg(dev.getDid());

        // The dialog is built once and then reused by callback for save requests.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(),
                    R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(
                    R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // 10 * 1000 ms is the 10-second wait before dialogRun checks the dialog.
        handler.postDelayed(dialogRun, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_net_save:
                callback();
                break;

        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        mAcitivity.registerReceiver(receiver, filter);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Removing all pending callbacks keeps dialogRun from touching the dialog after the fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);

        }
    }


    private void initViews() {
        // Only the exact string "false" selects static mode (index 1); any other value leaves the
        // spinner where it is.
        if ("false".equals(mIp.DHCP_Enable)) {
            spIpType.setSelection(1);
        }
        etIp.setText(mIp.ipAddress);
        etMask.setText(mIp.SubnetMask);
        etGateway.setText(mIp.Gateway);
        etPriDNS.setText(mIp.DNS_PrimaryDNS);
        etSecDNS.setText(mIp.DNS_SecondaryDNS);
        etMac.setText(mIp.MacAddress);
        // The MAC address is shown read-only but is still read back by getDatas.
        etMac.setEnabled(false);
    }

    //从界面读取数据到mIp
    private void getDatas() {
        // Index 1 maps to DHCP "false" and any other index to "true"; the address fields are
        // copied even when disabled, so DHCP mode sends the values shown.
        int index = spIpType.getSelectedItemPosition();
        if (index == 1) {
            mIp.DHCP_Enable = "false";
        } else {
            mIp.DHCP_Enable = "true";
        }
        mIp.ipAddress = etIp.getText().toString().trim();
        mIp.SubnetMask = etMask.getText().toString().trim();
        mIp.Gateway = etGateway.getText().toString().trim();
        mIp.DNS_PrimaryDNS = etPriDNS.getText().toString().trim();
        mIp.DNS_SecondaryDNS = etSecDNS.getText().toString().trim();
        mIp.MacAddress = etMac.getText().toString().trim();

    }

    //提交设置IP地址信息到设备
    @Override
    public void callback() {
        // Saving is a no-op until the IP settings have loaded.
        if (mIp == null) return;
        getDatas();
        // A request line, a blank line, then the XML body, e.g. with channel 1: "PUT
        // /Network/Interfaces/1/IPAddress\r\n\r\n<IPAddress Version=...".
        String put = PUT_NETWORK_ID + channel + PUT_NETWORK_ID_IP_XML + "\r\n" + "\r\n"
                + responseXmlString();

        Log.e("put", put);
        DevicesManage.getInstance().cmd902(dev.getDid(), put,
                PUT_NETWORK_ID);
        // The old timeout is removed before a new one is posted, so at most one is pending from
        // these two calls.
        handler.removeCallbacks(dialogRun);
        exitDialog.show();
        handler.postDelayed(dialogRun, 10 * 1000);

    }

    //获取xml提交
    private String responseXmlString() {
        // Positional specifiers %1$s to %11$s match the eleven arguments in order; ipVersion,
        // IPAdaptive, DHCP_Status and DNS_Enable are not in the form, so they go back as parsed,
        // and a null field is written as the text "null".
        return String.format(
                "<IPAddress Version=\"1.0\">\n"
                        + "<ipVersion>%1$s</ipVersion>\n"
                        + "<ipAddress>%2$s</ipAddress>\n"
                        + "<SubnetMask>%3$s</SubnetMask>\n"
                        + "<Gateway>%4$s</Gateway>\n"
                        + "<MacAddress>%5$s</MacAddress>\n"
                        + "<IPAdaptive>%6$s</IPAdaptive>\n"
                        + "<DHCP Version=\"1.0\">\n"
                        + "<Enable>%7$s</Enable>\n"
                        + "<Status>%8$s</Status>\n"
                        + "</DHCP>\n"
                        + "<DNS Version=\"1.0\">\n"
                        + "<Enable>%9$s</Enable>\n"
                        + "<PrimaryDNS>%10$s</PrimaryDNS>\n"
                        + "<SecondaryDNS>%11$s</SecondaryDNS>\n"
                        + "</DNS>\n"
                        + "</IPAddress>",

                mIp.ipVersion,//入参%1$s
                mIp.ipAddress,//入参%2$s
                mIp.SubnetMask,
                mIp.Gateway,
                mIp.MacAddress,
                mIp.IPAdaptive,
                mIp.DHCP_Enable,
                mIp.DHCP_Status,
                mIp.DNS_Enable,
                mIp.DNS_PrimaryDNS,
                mIp.DNS_SecondaryDNS);//入参%11$s
	}

}
