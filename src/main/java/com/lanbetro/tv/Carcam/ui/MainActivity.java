package com.lanbetro.tv.Carcam.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.HardVersion;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.share.activity_new_youji;
import com.lanbetro.tv.Carcam.ui.tab.TabRecordDevice;

import de.greenrobot.event.EventBus;

/**
 * The launcher: three tabs (device, square, travel notes) in one frame, switched with show/hide.
 * It starts the services, relinks the camera on each network change and, with a network, asks
 * for the firmware check and the upload of the camera's details.
 */
public class MainActivity extends Activity {
    private TabRecordDevice deviceTab;
    private activity_new_youji squareTab;
    private activity_new_youji notesTab;
    private Fragment[] tabs;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startService(new Intent(MainActivity.this, TCPCommService.class));
            EventBus.getDefault().post(new BusEvent("wifistatechange"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew each time (a restored activity_new_youji would lose its type).
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, zzService.class));
        startService(new Intent(this, TCPCommService.class));

        deviceTab = new TabRecordDevice();
        squareTab = new activity_new_youji();
        squareTab.type = 0;
        notesTab = new activity_new_youji();
        tabs = new Fragment[]{deviceTab, squareTab, notesTab};
        String[] tags = {"device", "square", "notes"};
        int[] buttons = {R.id.tab_device, R.id.tab_square, R.id.tab_notes};
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            ft.add(R.id.content, tabs[i], tags[i]);
            if (i > 0) {
                ft.hide(tabs[i]);
            }
            final int index = i;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        ft.commit();

        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // zzService, which handles these two, is created only after onCreate returns: post them later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.hasNet(MainActivity.this)) {
                    EventBus.getDefault().post(new HardVersion());
                    EventBus.getDefault().post(new ZServiceMessage());
                }
            }
        }, 1000);
    }

    /** Shows tab 0 (device), 1 (square) or 2 (travel notes) and hides the others. */
    public void showTab(int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                ft.show(tabs[i]);
            } else {
                ft.hide(tabs[i]);
            }
        }
        ft.commit();
    }

    public TabRecordDevice device() { return deviceTab; }

    public activity_new_youji square() { return squareTab; }

    public activity_new_youji notes() { return notesTab; }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }
}
