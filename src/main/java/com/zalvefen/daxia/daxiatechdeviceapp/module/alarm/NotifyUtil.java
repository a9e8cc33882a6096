/*
 * Posts and removes status-bar notifications through NotificationManager, keyed by an integer id.
 * Posting with an id that is already shown replaces that notification, and clearNotification with
 * the same id removes it.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

public class NotifyUtil {
    public static void createNotification(Context context, int id, String title, String msg, String soundUri) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        // The application's icon from its ApplicationInfo serves as the small icon.
        notification.setSmallIcon(context.getApplicationInfo().icon);
        notification.setContentTitle(title);
        notification.setContentText(msg);
        notification.setWhen(System.currentTimeMillis());
        // A non-empty soundUri plays that sound alone. Otherwise DEFAULT_ALL applies the default
        // sound, vibration and lights.
        if(soundUri != null && !soundUri.equals("")){
            notification.setSound(Uri.parse(soundUri));
        } else {
            notification.setDefaults(Notification.DEFAULT_ALL);
        }
        nm.notify(id, notification.build());
    }

    public static void clearNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    public static void clearAllNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
