package com.lanbetro.tv.Carcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Does for the start command and the tests what Android does and Robolectric does not: creates the
 * services that the app starts or binds, hands their binders to bindService, ends those that it stops,
 * and sets the phone's network (linked to the camera's Wi-Fi, or not).
 */
public final class AndroidHost {
    private final Application app;
    private final Map<String, Service> services = new HashMap<>();

    public AndroidHost(Application app) {
        this.app = app;
    }

    /** Creates a service now, so that a later bindService gets its binder. */
    public <T extends Service> T create(Class<T> cls) {
        return cls.cast(service(new Intent(app, cls)));
    }

    private Service service(Intent intent) {
        ComponentName cn = intent.getComponent();
        Service s = services.get(cn.getClassName());
        if (s == null) {
            try {
                s = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(cn.getClassName(), s);
            IBinder binder = s.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(cn, binder);
            }
        }
        return s;
    }

    /** Runs what the main thread has due, then starts and ends the services that the app asked to. */
    public void pump(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ShadowApplication sa = shadowOf(app);
        Intent intent;
        while ((intent = sa.getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                service(intent).onStartCommand(intent, 0, 1);
            }
        }
        while ((intent = sa.getNextStoppedService()) != null) {
            ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
            Service s = ri == null ? null : services.remove(ri.serviceInfo.name);
            if (s != null) {
                s.onDestroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for about the given time, background threads included. */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump(50);
            Thread.sleep(50);
        }
    }

    /** Pumps like run() until the condition holds; false if it still does not after the given time. */
    public boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(50);
            Thread.sleep(20);
        }
        return true;
    }

    /** Destroys the services it created, as Android does when the app ends. */
    public void stop() {
        for (Service s : services.values()) {
            s.onDestroy();
        }
        services.clear();
    }

    /** The phone's network: Wi-Fi with the given SSID (null: not on Wi-Fi), or none at all. */
    public void network(boolean connected, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ssid != null ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(wifi).setSSID(ssid);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }
}
