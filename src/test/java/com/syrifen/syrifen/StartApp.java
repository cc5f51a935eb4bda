/*
 * Runs the app rather than testing it: starts the stub servers, opens the launcher screen that
 * matches the station toggle, waits for the screen to fill, then prints its texts and writes a PNG
 * of the window under target.
 */
package com.syrifen.syrifen;

import android.app.Activity;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.SingleMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): boots the app from its launcher with the stub servers running,
 * prints the texts on screen and saves a picture of it. Not a test: surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun servers = AppRun.startServers();
        try {
            // A single-station build opens SingleMainActivity and any other build opens
            // MainActivity, read from the same toggle the app uses.
            Class<? extends Activity> home = LibCore.getCore().getGlobalAppToggle().isSingleStation()
                    ? SingleMainActivity.class : MainActivity.class;
            Activity activity = AppRun.launch(home);
            // Waits until the text read from the window contains a line break.
            AppRun.waitFor(() -> AppRun.screenTexts(activity.getWindow().getDecorView()).contains("\n"));
            AppRun.idle();
            File png = new File("target/start.png");
            AppRun.savePng(activity, png);
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            System.out.println(AppRun.screenTexts(activity.getWindow().getDecorView()));
            System.out.println("Screen saved to " + png.getAbsolutePath());
        } finally {
            // Stopping in finally shuts the servers down even when launching, waiting or saving
            // throws.
            servers.stop();
        }
    }
}
