/*
 * Holds static helpers that work without starting or binding the service. startDefault launches an
 * activity from any kind of context. setNotiType posts an ongoing notification under NOTI_ID, and
 * CancelNoti removes it by the same id. Because both use that one id, posting again replaces the
 * shown notification instead of adding a second one. onBind returns null, so the service offers no
 * binding.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.custom.tls.Carcam.R;

import org.videolan.libvlc.VLCApplication;

/** Opens the live player and shows or removes the "downloading" notification. */
public class MeHomeService extends Service {

    /**
     * Shared by setNotiType and CancelNoti; changing it in only one of them would leave the
     * notification impossible to cancel.
     */
    private static final int NOTI_ID = 1001;
    private static final String CHANNEL_ID = "download";

    /** Opens activityClass; adds FLAG_ACTIVITY_NEW_TASK when context is not an Activity. */
    public static void startDefault(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            // Android requires a new task when startActivity is called from a non-Activity
            // context, such as a service or the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows the ongoing "downloading" notification. */
    public static void setNotiType() {
        // The application context lets the notification be posted with no activity alive.
        Context context = VLCApplication.getAppContext();
        NotificationManager nm = manager(context);
        Notification.Builder builder;
        // Notification channels exist only from API 26. There a notification needs a channel, so
        // the channel is created first. Creating it again with the same id on later calls does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.noti_downloading), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.kb_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.noti_downloading))
                .setOngoing(true);
        nm.notify(NOTI_ID, builder.build());
    }

    /** Removes the "downloading" notification (context may be null once a fragment is detached). */
    public static void CancelNoti(Context context) {
        manager(context == null ? VLCApplication.getAppContext() : context).cancel(NOTI_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses any binding; every helper here is static and needs no instance.
        return null;
    }
}
