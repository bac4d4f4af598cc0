package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Parsers for the JSON that the camera and the vendor server send. */
public class JsonUtils {

    /** The jsonUpdate of alarm_jpg_update: map with "jpgfolder" and "filename"; null when it does not parse. */
    public static Map<String, String> parseAlermJsonUpdate(String json) {
        JSONObject o = object(json);
        if (o == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("jpgfolder", o.getString("jpgfolder"));
        map.put("filename", o.getString("filename"));
        return map;
    }

    /** The jsonUpdate of alarm_video_update (an array); null when it does not parse or is empty. */
    public static List<NewFirmwareMp4json> parseNewFirmwareVideoJson(String json) {
        List<NewFirmwareMp4json> list;
        try {
            list = JSON.parseArray(json, NewFirmwareMp4json.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (list != null) {
            list.removeAll(Collections.singleton(null));
        }
        return list == null || list.isEmpty() ? null : list;
    }

    /**
     * The server's hw/list: puts its devices in CarRecordContant.mDeviceData (local paths under
     * CONFIG_ICONPATH named after the URLs' files; entries without objectName, name or icon are
     * left out) and returns true; false, leaving the data as it was, when it does not parse or
     * lists no device.
     */
    public static boolean parseHwList(String json) {
        List<DeviceInfo> devices = new ArrayList<>();
        try {
            JSONObject o = object(json);
            JSONArray results = o == null ? null : o.getJSONArray("results");
            if (results == null) {
                return false;
            }
            for (int i = 0; i < results.size(); i++) {
                JSONObject d = results.getJSONObject(i);
                if (d == null || d.getString("objectName") == null || d.getString("name") == null
                        || d.getString("icon") == null) {
                    continue; // the device tab needs these three
                }
                DeviceInfo di = new DeviceInfo();
                di.setObjectName(d.getString("objectName"));
                di.set_name(d.getString("name"));
                di.set_icon(d.getString("icon"));
                di.set_icon_local(localPath(di.get_icon()));
                di.set_cnhelp(d.getString("cnhelp"));
                di.set_cnhelp_local(localPath(di.get_cnhelp()));
                di.set_enhelp(d.getString("enhelp"));
                di.set_enhelp_local(localPath(di.get_enhelp()));
                devices.add(di);
            }
        } catch (RuntimeException e) {
            return false;
        }
        if (devices.isEmpty()) {
            return false;
        }
        Constant.CarRecordContant.mDeviceData = devices;
        return true;
    }

    /**
     * The server's firmware/latest: stores "version" and "download_url" in the preferences
     * "ServiceHardVersionSP" and returns the version; null (nothing stored) when it does not parse
     * or names no version.
     */
    public static String jsonProcessHardVersion(Context context, String json) {
        JSONObject o = object(json);
        String version = o == null ? null : o.getString("version");
        if (version == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("ServiceHardVersionSP", Context.MODE_PRIVATE);
        sp.edit().putString("version", version).putString("download_url", o.getString("download_url")).commit();
        return version;
    }

    private static JSONObject object(String json) {
        try {
            return JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** CONFIG_ICONPATH + the last path segment of url; null for a null url. */
    private static String localPath(String url) {
        if (url == null) {
            return null;
        }
        String path = url.replaceAll("[?#].*$", "");
        return Constant.CarRecordContant.CONFIG_ICONPATH + path.substring(path.lastIndexOf('/') + 1);
    }
}
