/*
 * Static helpers for the alert-related notifications and checks. One helper posts a dismissable
 * notification whose tap broadcasts a stop-alert action, and another builds an ongoing
 * notification that opens MainActivity. The others report whether a call or ringtone is active and
 * read the installed version name. On Android 8.0 and later both builders use channel "message",
 * which NotificationChannelHelper.createChannel must create first.
 */
package com.module.findphone.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.module.findphone.R;
import com.module.findphone.activity.MainActivity;

public class NotificationHelper {
    public static void showNotification(Context context, String title, String content,
                                        int smallIcon) {
        // Tapping the notification sends a broadcast with this action instead of opening a screen.
        // Request code 1400 with FLAG_UPDATE_CURRENT makes repeated calls update the same
        // PendingIntent rather than adding new ones.
        Intent stopIntent = new Intent("com.module.findphone.stopalert");
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context,
                1400, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The two builder chains differ only in the channel id, which Android 8.0 requires; older
        // versions use the constructor without a channel.
        Notification notification =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ? new NotificationCompat.Builder(context, "message")
                        .setOngoing(false)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(smallIcon)
                        .setTicker(content)
                        .setAutoCancel(true)
                        .setContentIntent(stopPendingIntent)
                        .build()
                        : new NotificationCompat.Builder(context)
                        .setOngoing(false)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(smallIcon)
                        .setTicker(content)
                        .setAutoCancel(true)
                        .setContentIntent(stopPendingIntent)
                        .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 3532 means each call replaces the previous notification from this method
        // instead of stacking another.
        notificationManager.notify(3532, notification);
    }

    /**
     * Builds the notification but does not post it; the caller decides how to show it.
     * setOngoing(true) keeps it from being swiped away. Tapping it opens MainActivity with
     * CLEAR_TOP, so an existing instance is brought forward and the activities above it are
     * finished.
     */
    public static Notification buildOngoingNotification(Context context) {
        String title = context.getString(R.string.app_name);
        String content = context.getString(R.string.notification_message);
        String ticker = context.getString(R.string.notification_ticker);
        Intent launcherIntent = new Intent(context, MainActivity.class);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent launcherPendingIntent = PendingIntent.getActivity(context,
                1410, launcherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new NotificationCompat.Builder(context, "message")
                .setOngoing(true)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_notify)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(launcherPendingIntent)
                .build()
                : new NotificationCompat.Builder(context)
                .setOngoing(true)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_notify)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(launcherPendingIntent)
                .build();
    }

    /**
     * A normal call, a ringing phone and VoIP-style communication all count as busy; any other
     * audio mode returns false.
     */
    public static boolean isInCall(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL
                || manager.getMode() == AudioManager.MODE_RINGTONE
                || manager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
    }

    public static void logEvent(String eventName) {
    }

    /**
     * Returns an empty string when context is null or the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        if (context != null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (Exception e) {
                // do nothing
            }
        }
        return versionName;
    }

    public static void log(String message) {
    }

}
