package com.calteto.syrifen_kernel.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;

/**
 * Rings an event reminder set by AlarmHelper: a notification that the show starts soon, which
 * opens the app. A weekly reminder is set again for the next week.
 */
public class EventReminderReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "event_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AlarmHelper.ACTION_EVENT_REMINDER.equals(intent.getAction())) {
            return;
        }
        String eventId = intent.getStringExtra(AlarmHelper.EXTRA_EVENT_ID);
        if (eventId == null) {
            return;
        }
        if (intent.getBooleanExtra(AlarmHelper.EXTRA_REPEAT, false)) {
            AlarmHelper.scheduleNextWeek(context, intent);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (!notificationManager.areNotificationsEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.event_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, LoadingActivity.class).setAction(Intent.ACTION_MAIN);
        PendingIntent contentIntent = PendingIntent.getActivity(context, eventId.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(R.string.event_reminder_notification,
                intent.getStringExtra(AlarmHelper.EXTRA_EVENT_TITLE),
                intent.getStringExtra(AlarmHelper.EXTRA_STATION_NAME),
                intent.getIntExtra(AlarmHelper.EXTRA_MINUTES_IN_ADVANCE, 0));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_radio_vector_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        try {
            notificationManager.notify(eventId.hashCode(), builder.build());
        } catch (SecurityException e) {
            // The notification permission was withdrawn meanwhile.
        }
    }
}
