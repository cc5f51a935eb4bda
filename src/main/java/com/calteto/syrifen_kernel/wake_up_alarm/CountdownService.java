/*
 * Base for the app's timers. Subclasses pass their extra key, notification id, channel and
 * strings, and may override onCountdownFinished. onStartCommand computes the end time, puts the
 * service in the foreground with a notification counting down to it, and schedules one finish
 * runnable on the main looper. Because the same runnable object is used each time, a restart or
 * onDestroy can cancel the pending finish.
 */
package com.calteto.syrifen_kernel.wake_up_alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.calteto.syrifen_kernel.R;

/**
 * A foreground service that shows a counting-down notification for the milliseconds given in
 * its start intent, then runs onCountdownFinished and stops. A new start restarts the count.
 */
abstract class CountdownService extends Service {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The subclass hook runs before the service leaves the foreground and stops, so the hook still
     * runs while the service is alive.
     */
    private final Runnable mFinish = () -> {
        onCountdownFinished();
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf();
    };

    private final String durationExtra;
    private final int notificationId;
    private final String channelId;
    private final int titleRes;
    private final int textRes;

    CountdownService(String durationExtra, int notificationId, String channelId, int titleRes, int textRes) {
        this.durationExtra = durationExtra;
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    protected void onCountdownFinished() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a missing extra or a negative extra gives 0, so the finish runs on the
        // next pass of the main loop.
        long duration = intent == null ? 0 : Math.max(0, intent.getLongExtra(durationExtra, 0));
        long endTime = System.currentTimeMillis() + duration;
        // startForeground has to follow a foreground start promptly. The media-playback type is
        // passed from Q on, where the type argument exists.
        ServiceCompat.startForeground(this, notificationId, buildNotification(endTime),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK : 0);
        // Dropping the old pending finish makes a second start restart the count instead of
        // finishing twice.
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, duration);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mFinish);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification(long endTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The channel is created only if it is missing, so a channel already made with the
            // same id keeps its settings.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, getString(titleRes), NotificationManager.IMPORTANCE_LOW));
            }
        }
        // The end time is formatted with the device's 12/24-hour setting, for example "7:30 AM",
        // and passed as the format argument of textRes.
        String time = DateFormat.getTimeFormat(this).format(endTime);
        // setWhen together with a count-down chronometer lets the system show the remaining time
        // live. setOnlyAlertOnce keeps restarts silent.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.radio_notification_icon)
                .setContentTitle(getString(titleRes))
                .setContentText(getString(textRes, time))
                .setWhen(endTime)
                .setShowWhen(true)
                .setUsesChronometer(true)
                .setChronometerCountDown(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }
}
