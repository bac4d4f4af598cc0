package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preferences file, "Carcam". */
public class PreferencesUtil {
    private final Context context;
    private final SharedPreferences sp;

    public PreferencesUtil(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("Carcam", Context.MODE_PRIVATE);
    }

    /** A setting of res/values/settings.xml: the preference of that name when set, else the default there. */
    public String getSetting(String key, int defaultRes) {
        String value = sp.getString(key, null);
        return value == null || value.trim().isEmpty() ? context.getString(defaultRes) : value.trim();
    }

    public String getString(String key, String def) { return sp.getString(key, def); }

    public void setString(String key, String value) { sp.edit().putString(key, value).apply(); }

    public boolean getBoolean(String key, boolean def) { return sp.getBoolean(key, def); }

    public void setBoolean(String key, boolean value) { sp.edit().putBoolean(key, value).apply(); }

    public int getInt(String key, int def) { return sp.getInt(key, def); }

    public void setInt(String key, int value) { sp.edit().putInt(key, value).apply(); }

    public float getFloat(String key, float def) { return sp.getFloat(key, def); }

    public void setFloat(String key, float value) { sp.edit().putFloat(key, value).apply(); }

    /** The signed-in user's picture URL, null if none. */
    public String getImage_url() { return sp.getString("image_url", null); }

    /** The signed-in user's nickname, null if none. */
    public String getNickName() { return sp.getString("nick_name", null); }
}
