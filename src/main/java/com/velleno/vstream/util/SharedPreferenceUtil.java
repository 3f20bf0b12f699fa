/*
 * Persists two independent string lists in the app's default SharedPreferences, and converts a
 * list of ChannelInfo to a Base64 string and back through Java serialization. Each list is stored
 * as a size key plus one key per index, made by appending the index to a prefix. Each save method
 * writes the size and every element in one editor and commits synchronously. Its matching load
 * method reads the size first and then that many indexed keys.
 */
package com.velleno.vstream.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.velleno.vstream.model.ChannelInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceUtil {
    public static final String LOGIN_LIST = "loginLists_";
    public static final String LOGIN_LIST_SIZE = "loginListsSize";
    public static final String WIFI_SPLIT = "_apwifi";
    public static final String WIFILISTS = "wifiLists_";
    public static final String WIFILIST_SIZE = "wifiLists_size";

    /**
     * Returns the result of commit, so false means the write did not reach storage. For a list of
     * three, the size 3 and the keys wifiLists_0 to wifiLists_2 are written together. Keys at
     * higher indexes from a longer earlier list stay stored but are not read back, since loadArray
     * stops at the stored size.
     */
    public static boolean saveArray(Context context, List<String> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(WIFILIST_SIZE, list.size());
        for (int j = 0; j < list.size(); j++) {
            editor.remove(WIFILISTS + j);
            editor.putString(WIFILISTS + j, list.get(j));
        }
        return editor.commit();
    }

    public static List<String> loadArray(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int size = sp.getInt(WIFILIST_SIZE, 0);
        List<String> list = new ArrayList<>();
        // With no saved size, the default 0 gives an empty list. An indexed key that is missing
        // adds a null element rather than shortening the list.
        for (int j = 0; j < size; j++) {
            list.add(sp.getString(WIFILISTS + j, null));
        }
        return list;
    }

    /**
     * Uses the same scheme as saveArray under the loginLists_ prefix and the loginListsSize count,
     * so the two lists never share keys.
     */
    public static boolean saveLoginArray(Context context, List<String> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(LOGIN_LIST_SIZE, list.size());
        for (int j = 0; j < list.size(); j++) {
            editor.remove(LOGIN_LIST + j);
            editor.putString(LOGIN_LIST + j, list.get(j));
        }
        return editor.commit();
    }

    public static List<String> loadLoginArray(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int size = sp.getInt(LOGIN_LIST_SIZE, 0);
        List<String> list = new ArrayList<>();
        for (int j = 0; j < size; j++) {
            list.add(sp.getString(LOGIN_LIST + j, null));
        }
        return list;
    }

    /**
     * Both the list implementation and ChannelInfo must be Serializable. Otherwise writeObject
     * throws NotSerializableException, which is an IOException, and null is returned. Flag 0 is
     * Base64.DEFAULT.
     */
    public static String listToString(List<ChannelInfo> list) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(list);
            return new String(Base64.encode(baos.toByteArray(), 0));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reverses listToString: it Base64-decodes with the same default flags and reads one object
     * back. Stream or class errors are printed and yield null, so callers must handle a null list.
     * The cast is unchecked, so element types are not verified here.
     */
    public static List<ChannelInfo> StringToList(String str) {
        byte[] bytes = Base64.decode(str.getBytes(), 0);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = null;
        List<ChannelInfo> list = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            list = (List) objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
