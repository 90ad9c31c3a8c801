/*
 * Tests the finished-levels reminder: Util.userFinishedAllLevels schedules a repeating alarm at
 * Notifier.FINISHED_LEVELS_NOTIFICATION_INTERVAL, firing it posts a notification that opens
 * MessagesActvity, and opening the private tab there cancels the alarm for good.
 * Notifier.setNotifier re-arms the alarm only when the reminder is still owed and no alarm is
 * pending. Robolectric's ShadowAlarmManager records what the app schedules, so tests read and fire
 * alarms directly instead of waiting for real time.
 */
package com.dormerio.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dormerio.MessagesActvity;
import com.dormerio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Held as a field so both tests read the same alarm records the app writes through
     * AlarmManager.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void finishedLevelsReminderNotifiesUntilThePrivateTabIsOpened() {
        Util.userFinishedAllLevels(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(Notifier.FINISHED_LEVELS_NOTIFICATION_INTERVAL, alarm.getIntervalMs());
        // Firing sends the alarm's PendingIntent; idling the main looper lets the receiver run and
        // post the notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.user_finisehd_levels_private_message_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The intent wrapped by the notification's content PendingIntent must target
        // MessagesActvity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessagesActvity.class.getName(), open.getComponent().getClassName());

        Activity messages = Robolectric.buildActivity(MessagesActvity.class, open).setup().get();
        // Opening the activity alone keeps the alarm; only the privateTab click removes it, after
        // which setNotifier no longer re-arms it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        messages.findViewById(R.id.privateTab).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Notifier.setNotifier(messages);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void setNotifierArmsTheReminderAgainOnlyWhenDueAndGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Before userFinishedAllLevels nothing is owed, so setNotifier schedules nothing.
        Notifier.setNotifier(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        Util.userFinishedAllLevels(context);
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
        Notifier.setNotifier(activity);
        // With an alarm already pending, setNotifier keeps its trigger time instead of scheduling
        // another.
        assertEquals(armed.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // a restart of the device drops the alarm
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(armed.operation);
        // Both the alarm and its PendingIntent are cancelled, so setNotifier finds no pending
        // alarm.
        armed.operation.cancel();
        // Taken before the call, so the lower bound holds even if time passes while it runs.
        long now = System.currentTimeMillis();
        Notifier.setNotifier(activity);
        ShadowAlarmManager.ScheduledAlarm again = alarms.peekNextScheduledAlarm();
        // The re-armed alarm fires no earlier than a full interval from now and repeats at the
        // same interval.
        assertTrue(again.getTriggerAtMs() >= now + Notifier.FINISHED_LEVELS_NOTIFICATION_INTERVAL);
        assertEquals(Notifier.FINISHED_LEVELS_NOTIFICATION_INTERVAL, again.getIntervalMs());
    }
}
