/*
 * Wake-up alarm countdown: it only hands CountdownService its extra key, notification id, channel
 * and strings, and keeps the empty finish hook.
 */
package com.calteto.syrifen_kernel.wake_up_alarm;

import com.calteto.syrifen_kernel.R;

/**
 * Shows the wake-up alarm's countdown (notification id 1, which the screens cancel with the
 * alarm) for "duration" ms, then stops; AlarmReceiver starts the station.
 */
public class RadioServiceAlarmManager extends CountdownService {
    public static final String DURATION = "duration";

    public RadioServiceAlarmManager() {
        // "radio_fx_12" is the channel the screens create when they set the alarm.
        super(DURATION, 1, "radio_fx_12", R.string.radio_alarm_title, R.string.radio_alarm_text);
    }
}
