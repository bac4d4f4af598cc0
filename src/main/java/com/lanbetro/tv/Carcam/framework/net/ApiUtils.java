package com.lanbetro.tv.Carcam.framework.net;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.videolan.libvlc.VLCApplication;

import java.io.File;

/** Requests to the vendor server and the camera; answers come on the main thread. */
public class ApiUtils {

    /** The vendor server's base URL (ends in "/"): the setting "server_url", read at each call. */
    public static String serverUrl() {
        return new PreferencesUtil(VLCApplication.getAppContext()).getSetting("server_url", R.string.server_url);
    }

    /** The device list, {"results":[...]} (see JsonUtils.parseHwList). */
    public static void GetHwList(RequestCallBack<String> callBack) {
        new HttpUtils().get(serverUrl() + "hw/list", callBack);
    }

    /** The square's banners. */
    public static void getSquareTop(RequestCallBack<String> callBack) {
        new HttpUtils().get(serverUrl() + "square/top", callBack);
    }

    /** The square's types. */
    public static void GetShareType(RequestCallBack<String> callBack) {
        new HttpUtils().get(serverUrl() + "square/types", callBack);
    }

    /** One page of the square's entries of type cid. */
    public static void GetSquareListWithType(RequestCallBack<String> callBack, int page, int cid) {
        new HttpUtils().get(serverUrl() + "square/list?page=" + page + "&cid=" + cid, callBack);
    }

    /** Downloads the camera's config/system.ini to PATH_SYSTEM_INI, then tells listener how it went. */
    public static void GoDownloadSystemIni(final LoadSystemIniListener listener) {
        new HttpUtils().download("http://" + VLCApplication.getInstrance().ip + "/config/system.ini",
                Constant.SDPath.PATH_SYSTEM_INI, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        listener.downloadSuccess();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listener.downloadFail();
                    }
                });
    }
}
