/*
 * Collects a phone number on a registration screen, checks its length, and starts a
 * GetPhoneCodeTask with the country code and number while a modal progress dialog is shown. The
 * task's onPostExecute closes that dialog once, guarded by the shared progressShow flag, then
 * branches on the value DataUtils.getData returns for the result string. Codes 2, 3 and 5 show
 * error toasts, while 1 and 4 open PhoneVerifyActivity with the number and country code. A null or
 * "-1" result shows a server data error instead.
 */
package com.velleno.vstream.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.PhoneVerifyActivity;
import com.velleno.vstream.util.DataUtils;
import com.velleno.vstream.util.DoubleClickAble;

public class PhoneFragment extends com.welteren.module.fragment.BaseFragment implements View.OnClickListener {
    private Button mNext;
    private EditText phoneNum;
    private ProgressDialog pd;
    /**
     * Set true before each dialog is shown and cleared when the task dismisses it, so pd.dismiss
     * runs at most once per shown dialog.
     */
    private boolean progressShow = true;
    /**
     * Country code label; getPhoneCode reads its text back and drops the first character.
     */
    private TextView dfault_count;
    private Context mContext;
    private static final String TAG = "PhoneFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register_phone, container, false);
        // Captured here and used for the toasts and the progress dialog; it stays null until
        // onCreateView runs.
        mContext=getActivity();
        initCompent(contentView);
        return contentView;
    }

    /**
     * Must run before any click, because getPhoneCode reads phoneNum and dfault_count, which are
     * found here.
     */
    public void initCompent(View contentView){
        mNext = (Button)contentView.findViewById(R.id.next);
        phoneNum = (EditText)contentView.findViewById(R.id.account_name);
        dfault_count = (TextView)contentView.findViewById(R.id.count);
        // Default country code; getPhoneCode turns "+86" into "86".
        dfault_count.setText("+86");
        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that DoubleClickAble reports as too fast, so one quick double tap starts at
        // most one task.
        if(DoubleClickAble.isFastDoubleClick())
            return;
        if(R.id.next==v.getId())
            getPhoneCode();
    }

    private void getPhoneCode(){
        String phone = phoneNum.getText().toString();
        // toString on the field text gives a String, so the empty check is what rejects a blank
        // field.
        if(phone==null || "".equals(phone)){
            Toast.makeShort(mContext, R.string.input_phone);
        }else{
            // Accepts 6 to 15 characters inclusive. A 5-digit or a 16-digit entry both get
            // phone_too_long, and spaces or a plus sign count toward the length.
            if(phone.length()<6||phone.length()>15)
                Toast.makeShort(mContext, R.string.phone_too_long);
            else{
                progressShow=true;
                // Indeterminate and not cancelable, so the user cannot close it; it stays until
                // onPostExecute dismisses it.
                pd = ProgressDialog.show(mContext, null, getString(R.string.loading), true,false);
                String countryCode = dfault_count.getText().toString();
                // substring(1, length) removes the leading "+", so "+86" reaches the task as "86".
                // An empty label would throw here.
                new GetPhoneCodeTask(countryCode.substring(1, countryCode.length()), phone).execute();
            }
        }
    }

    class GetPhoneCodeTask extends AsyncTask {
         String countryCode;
         String phoneNO;
        public GetPhoneCodeTask(String countryCode, String phoneNO){
            this.countryCode = countryCode;
            this.phoneNO = phoneNO;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressShow) {
                progressShow = false;
                pd.dismiss();
            }

            // A null result casts without error; a result that is not a String would throw
            // ClassCastException.
            String resultStr = (String) result;
            // Null and the literal "-1" are both treated as a server data error, and no code is
            // checked after that.
            if (result == null || "-1".equals(result)) {
                Toast.makeShort(getActivity(), getString(R.string.server_data_exception));
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;

                // Each handled code returns, so at most one branch runs. A value outside 1 to 5
                // shows nothing and starts nothing.
                String value = DataUtils.getData(resultStr);//从后台获取的信息
                if("2".equals(value)) {
                    Toast.makeShort(mContext, getString(R.string.phone_format_error));
                    return;
                }
                if("3".equals(value)) {
                    Toast.makeShort(mContext, getString(R.string.phone_number_used));
                    return;
                }
                // Code 4 opens verification with the phone and country code but leaves out the
                // isForgetPassword extra.
                if("4".equals(value)) {
                Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
                intent.putExtra("phone", phoneNO);
                intent.putExtra("countryCode", countryCode);
                startActivity(intent);
                return;
                }
                if("5".equals(value)) {
                    Toast.makeShort(mContext, getString(R.string.get_phone_code_too_times));
                    return;
                }
                // Code 1 opens the same screen and also passes isForgetPassword as false.
                if("1".equals(value)) {
                Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
                intent.putExtra("phone", phoneNO);
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("isForgetPassword", false);
                startActivity(intent);
                }
            }
        }
    }
}
