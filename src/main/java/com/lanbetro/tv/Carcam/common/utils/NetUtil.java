package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanbetro.tv.Carcam.common.constants.Constant;

/** Network state checks. */
public class NetUtil {

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The active network is a connected Wi-Fi. */
    public static boolean isWifi(Context context) {
        NetworkInfo ni = active(context);
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Some network is connected. */
    public static boolean hasNet(Context context) {
        NetworkInfo ni = active(context);
        return ni != null && ni.isConnected();
    }

    /** A network is connected and it is not just the Wi-Fi of the linked camera. */
    public static boolean hasNetEx(Context context) {
        return hasNet(context) && !(Constant.CarRecordContant.bConnected && isWifi(context));
    }

    /** Wi-Fi is connected (whether or not it is the active network). */
    public static boolean checkWifiIsConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isConnected();
    }

    /** The Wi-Fi connection info while Wi-Fi is connected with a known SSID, else null. */
    public static WifiInfo checkWifiSsd(Context context) {
        if (!checkWifiIsConnect(context)) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null || info.getSSID().isEmpty()
                || info.getSSID().contains("<unknown ssid>")) {
            return null;
        }
        return info;
    }
}
