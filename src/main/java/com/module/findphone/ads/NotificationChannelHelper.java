/*
 * Registers the low-importance notification channel with id "message", which NotificationHelper's
 * builders post to on Android 8.0 and later.
 */
package com.module.findphone.ads;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.module.findphone.R;

public class NotificationChannelHelper {
    /**
     * Call this only on API 26 or later, because NotificationChannel does not exist earlier. It
     * must also run before the first notification is posted to this channel, or on those versions
     * that notification is not shown.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        // messages channel name & description
        CharSequence name = context.getString(R.string.notification_channel_message_title);
        String description = context.getString(R.string.notification_channel_message_description);
        // Low importance means no sound. Lights are yellow where the device supports them, and a
        // secure lock screen shows only a redacted version.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(
                "message", name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.YELLOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager(context).createNotificationChannel(channel);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
