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
import android.os.Bundle;

import b.b.k.v;
import b.e.b_2;
import b.e.e.e;
import b.e.e.h;

public class TimeNotification extends BroadcastReceiver {

    public String channelId = "Countdown";
    public int notificationId = 666;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Oreo and later need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager systemManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Running this on every broadcast is harmless: once a channel with this id exists, its
            // settings stay as first created.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            systemManager.createNotificationChannel(channel);
        }
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 before making
        // this one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // create notification
        e builder = new e(context, channelId);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // before API 27 the large icon is scaled down to the maximum notification icon size
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources resources = builder.a.getResources();
            int maxWidth = resources.getDimensionPixelSize(b_2.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(b_2.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                // Aspect ratio is kept and Math.max guards zero sizes; a 256x128 icon with a
                // 128x128 limit gets scale 0.5 and becomes 128x64.
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon,
                        (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), true);
            }
        }
        builder.i = largeIcon;
        builder.N.icon = R.drawable.ic_notification;

        builder.d = e.a(channelId);
        builder.e = e.a(context.getString(R.string.notification));
        builder.N.ledARGB = Color.RED;
        builder.N.ledOnMS = 500;
        builder.N.ledOffMS = 2000;
        // FLAG_SHOW_LIGHTS is set only when both LED times are nonzero, so 500 on and 2000 off
        // enable it.
        boolean lightsEnabled = builder.N.ledOnMS != 0 && builder.N.ledOffMS != 0;
        builder.N.flags = (builder.N.flags & ~Notification.FLAG_SHOW_LIGHTS) | (lightsEnabled ? Notification.FLAG_SHOW_LIGHTS : 0);
        builder.l = 0;
        builder.f = contentIntent;
        builder.a().defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        h notificationManager = new h(context);
        // A fixed id makes each broadcast replace the previous notification instead of adding
        // another.
        int id = notificationId;
        Notification notification = builder.a();
        Bundle extras = v.a(notification);
        // With the side-channel extra the notification goes through that path and any copy posted
        // under this id is cancelled on b_4.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            notificationManager.a(new h.a_2(notificationManager.a_5.getPackageName(), id, null, notification));
            notificationManager.b_4.cancel(null, id);
        } else {
            notificationManager.b_4.notify(null, id, notification);
        }
    }
}
