package com.lanbetro.tv.Carcam.common.utils;

/** Small string helpers. */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Drops the double quotes Android puts around an SSID. */
    public static String formatSSID(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** "a.mp4" -> "a"; a name without that ending is returned as it is. */
    public static String getNameWithoutMP4(String name) {
        if (name != null && name.toLowerCase().endsWith(".mp4")) {
            return name.substring(0, name.length() - 4);
        }
        return name;
    }
}
