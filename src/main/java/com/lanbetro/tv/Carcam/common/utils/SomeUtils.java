package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Assorted helpers: language, media scan, phone number check. */
public class SomeUtils {

    /** The context's language is Chinese. */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Asks the media scanner to add the file to the gallery. */
    public static void scanFileToGallery(String path, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** A plausible mobile number: an optional leading "+" and 7 to 15 digits. */
    public static boolean checkPhoneFormate(String phone) {
        return phone != null && phone.matches("\\+?\\d{7,15}");
    }
}
