/*
 * Sleep timer built on CountdownService; its finish hook sends a command to RadioService.
 */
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

    public RadioServiceAtopStream() {
        // Id 1102 and its own channel keep this notification separate from the wake-up alarm's id
        // 1.
        super(STOP_AFTER, 1102, "radio_sleep_timer", R.string.radio_sleep_timer_title, R.string.radio_sleep_timer_text);
    }

    /** RadioService pauses the stream on a COMMAND of "PLAY" (reason STOP_SERVICE_BUTTON). */
    @Override
    protected void onCountdownFinished() {
        Intent intent = new Intent(this, RadioService.class);
        intent.putExtra("COMMAND", "PLAY");
        // A plain startService delivers the command through the radio service's onStartCommand.
        startService(intent);
    }
}
