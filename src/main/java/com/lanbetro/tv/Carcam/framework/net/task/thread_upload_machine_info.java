/*
 * Builds the machine/upload query from four values, each URL-encoded as UTF-8 with null sent as
 * empty. It runs thread_getHV.get on this thread, so the callback fires on this worker thread.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Sends the camera's details with the phone number to the server (machine/upload); answers with mode 1. */
public class thread_upload_machine_info extends Thread {

    private final String phone, mac, hv, md;
    private final INetCallBack callBack;

    public thread_upload_machine_info(String phone, String mac, String hv, String md, INetCallBack callBack) {
        this.phone = phone;
        this.mac = mac;
        this.hv = hv;
        this.md = md;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        try {
            thread_getHV.get(ApiUtils.serverUrl() + "machine/upload?phone=" + enc(phone) + "&mac=" + enc(mac)
                    + "&hv=" + enc(hv) + "&md=" + enc(md), 1, callBack);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, but this still reports a failure with no response, like
            // an unreachable server.
            callBack.onFail(null, 1);
        }
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        // For example, "+86 123" becomes "%2B86+123", with the space encoded as "+".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
