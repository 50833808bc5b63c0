/*
 * Posts a notification each time a broadcast is received. On Oreo and later it first registers the
 * channel named by channelId. It then builds a notification whose tap opens MainActivity. The
 * launcher icon is used as the large icon, shrunk on older systems to fit the notification size
 * limits.
 */
package com.developer.skyline.countdown;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class TimeNotification extends BroadcastReceiver {

    public String channelId = "Countdown";
    public int notificationId = 666;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Oreo and later need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager systemManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id doubles as its visible name; creating it again on every broadcast is
            // allowed, and for an existing id the system keeps the user's channel settings.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            systemManager.createNotificationChannel(channel);
        }
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this intent
        // and makes a fresh one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // create notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // before API 27 the large icon is scaled down to the maximum notification icon size
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources resources = context.getResources();
            int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                // The smaller ratio makes both sides fit while keeping the aspect ratio, e.g. a
                // 128x96 icon with 64x64 limits gives ratios 0.5 and 0.667, so scale 0.5 and a
                // 64x48 result; Math.max(1, ...) avoids dividing by zero.
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon,
                        (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), true);
            }
        }
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(R.drawable.ic_notification);

        builder.setContentTitle(channelId);
        builder.setContentText(context.getString(R.string.notification));
        // Red light on for 500 ms and off for 2000 ms; from Oreo on, the channel's light and
        // vibration settings apply instead.
        builder.setLights(Color.RED, 500, 2000);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A null tag with a fixed id means each new post replaces the notification already shown
        // rather than adding another.
        notificationManager.notify(null, notificationId, builder.build());
    }
}
