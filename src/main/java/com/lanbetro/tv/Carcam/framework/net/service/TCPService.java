/*
 * Holds the bound TCPCommService. The field is set when the binder is its LocalBinder and cleared
 * on disconnect, so callers must check for null each time they fetch it.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

/** The binding to TCPCommService: getmTCPCommService() is the bound service, null while unbound. */
public class TCPService implements ServiceConnection {

    /**
     * volatile, so a write from a binding callback is seen by readers on any thread.
     */
    private volatile TCPCommService mTCPCommService;

    public TCPCommService getmTCPCommService() {
        return mTCPCommService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of another type leaves the field null instead of failing the cast.
        mTCPCommService = service instanceof TCPCommService.LocalBinder
                ? ((TCPCommService.LocalBinder) service).getService() : null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mTCPCommService = null;
    }
}
