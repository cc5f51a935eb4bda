package com.calteto.syrifen_kernel.wake_up_alarm;

import com.calteto.syrifen_kernel.R;

/**
 * Shows the wake-up alarm's countdown (notification id 1, which the screens cancel with the
 * alarm) for "duration" ms, then stops; AlarmReceiver starts the station.
 */
public class RadioServiceAlarmManager extends CountdownService {
    public static final String DURATION = "duration";
    private static final int NOTIFICATION_ID = 1;
    /** The channel the screens create when they set the alarm. */
    private static final String CHANNEL_ID = "radio_fx_12";

    @Override
    protected String getDurationExtra() {
        return DURATION;
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    protected int getTitleRes() {
        return R.string.radio_alarm_title;
    }

    @Override
    protected int getTextRes() {
        return R.string.radio_alarm_text;
    }

    @Override
    protected void onCountdownFinished() {
    }
}
