package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The phone's own number, as far as the SIM tells it. */
public class PhoneInfo {
    private final Context context;

    public PhoneInfo(Context context) {
        this.context = context;
    }

    /** The line-1 number, or null when unknown or not permitted. */
    public String getNativePhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null || number.trim().isEmpty() ? null : number.trim();
        } catch (SecurityException e) {
            return null;
        }
    }
}
