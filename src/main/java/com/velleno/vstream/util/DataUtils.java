/*
 * Reads the string field "data" or "code" from a JSON object text.
 */
package com.velleno.vstream.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

    public static String getData (String msg){
        // Stays "" when msg isn't a JSON object or lacks the field, since the JSONException is
        // only printed.
        String data="";
        try {
            data = new JSONObject(msg).getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getCode (String msg){
        String data="";
        try {
            data = new JSONObject(msg).getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
