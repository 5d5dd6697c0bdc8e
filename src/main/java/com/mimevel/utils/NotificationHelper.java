/*
 * Builds and posts one system notification per sendNotification call, using the application
 * context kept by the constructor. Each call registers the channel on API 26+, builds an explicit
 * intent for the message activity and wraps it in a PendingIntent, then posts the notification.
 * One time-derived number serves as both the notification id and the PendingIntent request code.
 */
package com.mimevel.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mimevel.R;

/**
 * Posts a push message as a system notification. On API 26+ it goes to the channel
 * "channel_1"; tapping it opens the message screen (MessageActivity), like
 * MyMessageReceiver.onNotificationOpened.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "channel_1";

    private static final String MESSAGE_ACTIVITY = "com.mimevel.frame.MessageActivity";

    private final Context context;

    public NotificationHelper(Context context) {
        // Keeping the application context rather than the passed one avoids holding an Activity. A
        // null context stays null, which turns every later sendNotification call into a no-op.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Shows a notification with title and content; each call posts a new one.
     */
    public void sendNotification(String title, String content) {
        if (context == null) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Registering a channel id that already exists does not create a second channel, so
        // repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.message), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent();
        intent.setClassName(context, MESSAGE_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is only defined from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Masking clears the sign bit so the id is never negative; e.g. a time of 0x180000005
        // gives 0x00000005. Because each id also serves as the request code, FLAG_UPDATE_CURRENT
        // does not overwrite the PendingIntent of an earlier notification unless two calls land on
        // the same masked value.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        manager.notify(id, builder.build());
    }
}
