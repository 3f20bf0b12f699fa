/*
 * Parses JSON bodies from a cloud service. A device array becomes DeviceInfo objects, and a
 * response object yields its exit_code string. Both methods print JSON errors rather than throw,
 * returning whatever was gathered or an empty string.
 */
package com.velleno.vstream.util;

import com.velleno.vstream.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrmetDataUtils {
    public static final String EXIT_CODE_0 = "0";
    public static final String EXIT_CODE_1 = "1";
    public static final String EXIT_CODE_FAIL = "-1";
    public static final int OKHTTP_RESULT_EXC_CONN = 11202;
    public static final int OKHTTP_RESULT_EXC_OTHER = 11203;
    public static final int OKHTTP_RESULT_EXC_TIMEOUT = 11201;
    public static final int OKHTTP_RESULT_OK_200 = 11207;
    public static final int OKHTTP_RESULT_OK_403 = 11208;
    public static final int OKHTTP_RESULT_OK_CODE0 = 11204;
    public static final int OKHTTP_RESULT_OK_CODE1 = 11205;
    public static final int OKHTTP_RESULT_OK_CODE_1 = 11206;
    public static final int OKHTTP_RESULT_OK_OTHER = 11209;

    /**
     * Each array element becomes a SmabitDevInfo converted by DeviceInfo.smabitChangeInfo. The id
     * is read with get, so an element without id throws JSONException and ends the loop, but
     * devices added before it are still returned. A numeric id such as 42 becomes "42", and other
     * fields default to empty strings. A null or unparsable body gives an empty list.
     */
    public static List<DeviceInfo> getDevListByBody(String strBody) {
        List<DeviceInfo> listDevs = new ArrayList<>();
        if (strBody != null) {
            try {
                JSONArray jsonArray = new JSONArray(strBody);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonDevPart = jsonArray.optJSONObject(i);
                        DeviceInfo.SmabitDevInfo smabitDevInfo = new DeviceInfo.SmabitDevInfo();
                        smabitDevInfo.cam_id = jsonDevPart.get("id").toString();
                        smabitDevInfo.cam_did = jsonDevPart.optString("did", "");
                        smabitDevInfo.cam_name = jsonDevPart.optString("name", "");
                        smabitDevInfo.cam_username = jsonDevPart.optString("username", "");
                        smabitDevInfo.cam_password = jsonDevPart.optString("password", "");
                        listDevs.add(DeviceInfo.smabitChangeInfo(smabitDevInfo));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listDevs;
    }

    /**
     * Returns "" when the response is not a JSON object or has no exit_code. A numeric exit_code
     * such as 1 comes back as "1", because optString converts it.
     */
    public static String getExitCode(String strResp) {
        String strCode = "";
        try {
            strCode = new JSONObject(strResp).optString("exit_code", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strCode;
    }
}
