/*
 * Starts MainActivity and checks the repeating alarm it schedules. The test then fires that
 * alarm's PendingIntent and checks the notification that TimeNotification posts in answer.
 * Robolectric's shadow AlarmManager and NotificationManager record what was scheduled and posted,
 * so the test reads them directly instead of waiting for real time.
 */
package com.developer.skyline.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;

/** The daily notification: MainActivity's alarm and the broadcast that TimeNotification answers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void dailyAlarmAtTenPmPostsCountdownNotification() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The start must schedule exactly one alarm.
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The interval is one day: 24 × 3600 × 1000 = 86400000 ms.
        assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        // The trigger is read in the default time zone, so the checks below expect 22:00:00 local
        // time.
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(22, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        assertEquals(0, trigger.get(Calendar.SECOND));

        // Sending the operation delivers the broadcast. Idling the main looper lets the receiver
        // run before the notification is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with no tag and id 666.
        Notification notification = shadowOf(notifications).getNotification(null, 666);
        assertEquals("Countdown", notification.getChannelId());
        assertEquals("Countdown", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(main.getString(R.string.notification), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // From Android 8 the channel holds the lights, and androidx moves them there.
        NotificationChannel channel = notifications.getNotificationChannel("Countdown");
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.RED, channel.getLightColor());
        // The notification's tap action must be an activity intent that opens MainActivity.
        ShadowPendingIntent content = shadowOf(notification.contentIntent);
        assertTrue(content.isActivityIntent());
        assertEquals(MainActivity.class.getName(), content.getSavedIntent().getComponent().getClassName());
    }
}
