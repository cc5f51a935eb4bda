package com.calteto.syrifen_kernel.wake_up_alarm;

import android.content.Intent;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.radio_service.RadioService;

/**
 * Sleep timer: started with STOP_AFTER (ms), it shows the countdown and then stops the radio
 * stream.
 */
public class RadioServiceAtopStream extends CountdownService {
    public static final String STOP_AFTER = "STOP_AFTER";
    private static final int NOTIFICATION_ID = 1102;
    private static final String CHANNEL_ID = "radio_sleep_timer";

    @Override
    protected String getDurationExtra() {
        return STOP_AFTER;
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
        return R.string.radio_sleep_timer_title;
    }

    @Override
    protected int getTextRes() {
        return R.string.radio_sleep_timer_text;
    }

    /** RadioService pauses the stream on a COMMAND of "PLAY" (reason STOP_SERVICE_BUTTON). */
    @Override
    protected void onCountdownFinished() {
        Intent intent = new Intent(this, RadioService.class);
        intent.putExtra("COMMAND", "PLAY");
        startService(intent);
    }
}
