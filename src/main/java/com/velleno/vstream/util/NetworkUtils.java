package com.velleno.vstream.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The name of the Wi-Fi network the phone is on, without quotes; "" when there is none.
 * Callers look for a camera's own access point by its "URM_" prefix.
 */
public class NetworkUtils {

    public static String getWifiName(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? "" : trimSSID(info.getSSID());
    }

    /** The SSID of the configured network that the connection uses, else the connection's own SSID. */
    public static String getSSIDByNetWorkId(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null) {
            return "";
        }
        List<WifiConfiguration> configs = getWifiManager(context).getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == info.getNetworkId()) {
                    return trimSSID(config.SSID);
                }
            }
        }
        return trimSSID(info.getSSID());
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    private static String trimSSID(String ssid) {
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
