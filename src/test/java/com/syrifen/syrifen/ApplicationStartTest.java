/*
 * Robolectric tests of the application's start-up and its memory-trim handling. The first test
 * checks three things after start: the kernel's LibCore carries this build's id, station group and
 * strings; the Dagger component exists and is the one the app hands out; and the radio
 * notification channel is registered. It then waits for the background ad set-up and expects both
 * ad SDK stubs to stay uninitialised. The second test sets the static chat fields and calls
 * onTrimMemory at two levels, expecting the chat state to be dropped only at the UI-hidden one.
 */
package com.syrifen.syrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.adsbynimbus.Nimbus;
import com.adswizz.sdk.AdswizzSDK;
import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.radio_service.RadioNotificationManager;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.utils.ChatSocketHelper;
import com.calteto.syrifen_kernel.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startInitialisesTheKernelWithThisBuildsValues() throws Exception {
        // Robolectric creates the manifest's application and runs its onCreate before each test,
        // so the start-up being checked has already happened here.
        SyriFenApplication app = ApplicationProvider.getApplicationContext();

        assertSame(app, SyriFenApplication.getInstance());
        assertEquals("com.syrifen.wvtorch", app.getPackageName());
        assertEquals(BuildConfig.APPLICATION_ID, LibCore.getCore().getAppId());
        assertEquals(BuildConfig.stationGroup, LibCore.getCore().getStationGroup());
        assertEquals(app.getString(R.string.share_link), LibCore.getCore().getShareLink());
        assertEquals(app.getString(R.string.app_name), LibCore.getCore().getAppName());
        assertFalse(LibCore.getCore().getGlobalAppToggle().isSingleStation());
        assertNotNull(DaggerCore.getComponent());
        // getComponent must return the component the kernel holds, not build a second one.
        assertSame(DaggerCore.getComponent(), SyriFenApplication.getComponent(app));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(RadioNotificationManager.CHANNEL_ID));

        // The ad set-up runs on a background thread and follows the toggles: this build has ads off.
        Thread.sleep(300);
        // Idling the main looper runs anything the background set-up posted back to the main
        // thread before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The ad SDK classes here are stubs whose flags turn true only when initialize is called,
        // so false means the set-up skipped both.
        assertFalse(AdswizzSDK.isInitialized());
        assertFalse(Nimbus.isInitialized());
    }

    @Test
    public void trimMemoryOnceTheUiIsHiddenDropsTheChatState() {
        SyriFenApplication app = ApplicationProvider.getApplicationContext();
        // A one-element array lets the anonymous subclass record the call, since a captured local
        // must be effectively final.
        boolean[] disconnected = {false};
        ChatSocketHelper helper = new ChatSocketHelper("chat-1") {
            @Override
            public void disconnect() {
                disconnected[0] = true;
            }
        };
        // These static fields are what onTrimMemory reads and resets, so they are set as if a chat
        // screen had been open.
        HomeFragment.mChatSocketHelper = helper;
        Utils.isChatApiImplemented = true;
        Utils.isPollListImplemented = true;

        // TRIM_MEMORY_RUNNING_LOW (10) is below TRIM_MEMORY_UI_HIDDEN (20); at this level the
        // helper, its connection and both flags must all survive.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertSame(helper, HomeFragment.mChatSocketHelper);
        assertFalse(disconnected[0]);
        assertTrue(Utils.isChatApiImplemented);

        // At UI_HIDDEN the app must disconnect the helper, null the static reference and clear
        // both flags.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(disconnected[0]);
        assertNull(HomeFragment.mChatSocketHelper);
        assertFalse(Utils.isChatApiImplemented);
        assertFalse(Utils.isPollListImplemented);
    }
}
