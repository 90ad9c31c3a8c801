/*
 * Arms and cancels a daily repeating broadcast to AlarmReceiver that carries the FINISHED_LEVELS
 * extra. setNotifier arms it only when all levels are finished, the seen flag in shared
 * preferences is unset and no matching PendingIntent exists, while finishedLevelsSeen sets that
 * flag and cancels both the alarm and its PendingIntent. Both go through getFinishedLevelsIntent,
 * so its request code and intent must stay the same for the existence check and the cancel to find
 * the armed alarm.
 */
package com.dormerio.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dormerio.AlarmReceiver;

/**
 * The finished-levels reminder that Util.userFinishedAllLevels arms: it repeats until the user
 * opens the private messages tab.
 */
public class Notifier {

    public static final String FINISHED_LEVELS = "finished_levels";
    public static final long FINISHED_LEVELS_NOTIFICATION_INTERVAL = AlarmManager.INTERVAL_DAY;

    // Util.userFinishedAllLevels arms the alarm with this request code.
    static final int FINISHED_LEVELS_REQUEST_CODE = 34546;
    /**
     * Preference key, and once it is true, setNotifier never arms the reminder again.
     */
    private static final String FINISHED_LEVELS_SEEN = "finished_levels_seen";

    /**
     * Alarms do not survive a restart of the device, so each start arms the reminder again while
     * it is due and not armed.
     */
    public static void setNotifier(Activity activity) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a start while the
        // reminder is armed leaves the running schedule and its next fire time alone.
        if (Util.isFinishedAllLevels(activity)
                && !DBManager.SharedPrefrenceHelper.getBooleanValue(activity, FINISHED_LEVELS_SEEN, false)
                && getFinishedLevelsIntent(activity, PendingIntent.FLAG_NO_CREATE) == null) {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // The first fire comes one interval (a day) after now and then repeats daily, with
            // RTC_WAKEUP waking the device for it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + FINISHED_LEVELS_NOTIFICATION_INTERVAL,
                    FINISHED_LEVELS_NOTIFICATION_INTERVAL, getFinishedLevelsIntent(activity, 0));
        }
    }

    /**
     * Stops the reminder once the user has seen the finished-levels message.
     */
    public static void finishedLevelsSeen(Context context) {
        // Before all levels are finished the seen flag is not saved, so opening the tab early does
        // not suppress the later reminder.
        if (!Util.isFinishedAllLevels(context))
            return;
        // Saved before the cancel, so setNotifier stays off from now on even if no alarm was
        // armed.
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, FINISHED_LEVELS_SEEN, true);
        PendingIntent pendingIntent = getFinishedLevelsIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes the next FLAG_NO_CREATE lookup return
            // null.
            pendingIntent.cancel();
        }
    }

    private static PendingIntent getFinishedLevelsIntent(Context context, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Extras do not count when PendingIntents are matched, so the request code and target
        // class identify this alarm, and the extra is there for the receiver to read.
        intent.putExtra(FINISHED_LEVELS, true);
        return PendingIntent.getBroadcast(context, FINISHED_LEVELS_REQUEST_CODE, intent, flags);
    }
}
