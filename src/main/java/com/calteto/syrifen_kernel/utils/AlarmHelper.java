package com.calteto.syrifen_kernel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;

/**
 * Exact alarms for event reminders, one per event id: the alarm reaches EventReminderReceiver the
 * chosen minutes before the event starts.
 */
public class AlarmHelper {
    static final String ACTION_EVENT_REMINDER = "com.calteto.syrifen_kernel.ACTION_EVENT_REMINDER";
    static final String EXTRA_EVENT_ID = "event_id";
    static final String EXTRA_EVENT_TITLE = "event_title";
    static final String EXTRA_STATION_NAME = "station_name";
    static final String EXTRA_MINUTES_IN_ADVANCE = "minutes_in_advance";
    static final String EXTRA_REPEAT = "repeat";
    static final String EXTRA_ALARM_TIME = "alarm_time";
    static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private AlarmHelper() {
    }

    /**
     * Sets (or replaces) the reminder's alarm. A weekly reminder whose time has passed rings on the
     * same weekday and time of a coming week; a one-off one in the past sets nothing.
     */
    public static void setAlarm(Context context, EventReminder reminder) {
        long alarmTime = reminder.getAlarmTime();
        long now = System.currentTimeMillis();
        if (alarmTime <= now) {
            if (!reminder.isRepeat()) {
                deleteAlarm(context, reminder.getEventId());
                return;
            }
            alarmTime += ((now - alarmTime) / WEEK_MILLIS + 1) * WEEK_MILLIS;
        }
        Intent intent = reminderIntent(context, reminder.getEventId())
                .putExtra(EXTRA_EVENT_TITLE, reminder.getEventTitle())
                .putExtra(EXTRA_STATION_NAME, reminder.getStationName())
                .putExtra(EXTRA_MINUTES_IN_ADVANCE, reminder.getMinutesInAdvance())
                .putExtra(EXTRA_REPEAT, reminder.isRepeat())
                .putExtra(EXTRA_ALARM_TIME, alarmTime);
        schedule(context, intent, alarmTime);
    }

    public static void deleteAlarm(Context context, String eventId) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventId.hashCode(),
                reminderIntent(context, eventId), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /** A weekly reminder that has rung is set again for the next week. */
    static void scheduleNextWeek(Context context, Intent firedIntent) {
        long alarmTime = firedIntent.getLongExtra(EXTRA_ALARM_TIME, System.currentTimeMillis()) + WEEK_MILLIS;
        Intent intent = new Intent(firedIntent).putExtra(EXTRA_ALARM_TIME, alarmTime);
        schedule(context, intent, alarmTime);
    }

    private static void schedule(Context context, Intent intent, long alarmTime) {
        String eventId = intent.getStringExtra(EXTRA_EVENT_ID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the exact-alarm grant (API 31+) the alarm rings close to its time instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    /** The event's alarm intent; its data names the event, so each event has its own alarm. */
    private static Intent reminderIntent(Context context, String eventId) {
        return new Intent(context, EventReminderReceiver.class)
                .setAction(ACTION_EVENT_REMINDER)
                .setData(Uri.fromParts("event-reminder", eventId, null))
                .putExtra(EXTRA_EVENT_ID, eventId);
    }
}
