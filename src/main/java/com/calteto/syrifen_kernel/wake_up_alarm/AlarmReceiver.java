/*
 * Alarm broadcast handler: it copies the scheduled intent's station bundle into a foreground start
 * of the radio service.
 */
package com.calteto.syrifen_kernel.wake_up_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calteto.syrifen_kernel.radio_service.RadioService;

/**
 * The wake-up alarm: starts RadioService with the station in the bundle
 * RadioService.STATION_BUNDLE_ID, which plays it, and ends the countdown.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The countdown is stopped first, so its notification goes away even when the bundle is
        // missing.
        context.stopService(new Intent(context, RadioServiceAlarmManager.class));
        Bundle station = intent.getBundleExtra(RadioService.STATION_BUNDLE_ID);
        if (station == null || station.getString(RadioService.STATION_URL) == null) {
            Log.w("AlarmReceiver", "onReceive: no station to play");
            return;
        }
        Intent serviceIntent = new Intent(context, RadioService.class);
        serviceIntent.putExtras(station);
        // A foreground start is used because the receiver can run while the app is in the
        // background, where newer Android versions refuse a plain startService.
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
