/*
 * Runs SingleMainActivity, the single-station home, against the API and stream stubs started by
 * AppRun. Before each test, reflection writes "single_station" into the Properties held by
 * GlobalAppToggle, the store is cleared, the static logo is reset, and the first station's video
 * ad is switched off. Tests that need the ad turn it on with videoAd, giving a path on the stream
 * stub. The main looper is driven by hand, and advance also sleeps briefly in real time for the ad
 * player's thread. Checks cover branding, the ad's countdown, link and close, ads that end or
 * fail, refused audio focus, the drawer's accessibility switch and logout, and the logo given to
 * RadioService.
 */
package com.calteto.syrifen_kernel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RequestDataTempPassword;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginAttributes;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginData;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.ui.activities.SingleMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.syrifen.syrifen.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import retrofit2.Response;

/** The single-station home, from the launcher of a build switched to single-station. */
@RunWith(RobolectricTestRunner.class)
public class SingleStationHomeTest {
    /** The first station's video ad: on or off, and its video's path on the stream stub. */
    private static final String VIDEO_AD = "{\"station_name\": \"The Torch\", \"enable_video_ads\": %s, \"video\": {\"video_list\": "
            + "[{\"video\": \"{stream}%s\", \"video_identifier\": \"torch-ad\", \"link\": \"{api}/web/sponsor\"}]}}";
    /**
     * Gives access to the API stub (run.api) and the stream stub (run.stream) for every test in
     * the class.
     */
    private static AppRun run;

    @BeforeClass
    public static void startServers() throws Exception {
        run = AppRun.startServers();
    }

    @AfterClass
    public static void stopServers() {
        run.stop();
    }

    /** This build lists several stations; the test turns single-station on before the launcher runs. */
    @Before
    public void singleStationBuild() throws Exception {
        // Clears stored state so each test starts signed out, with the video ad not yet recorded
        // as played.
        AppRun.clearStore();
        // bitMapLogo is static and outlives activities, so it is cleared before each launch; one
        // test expects it to stay null and another expects it to be set.
        SingleMainActivity.bitMapLogo = null;
        videoAd(false, "/podcast/episode.wav");
        // The flags field is private, so reflection reaches the Properties inside the live
        // GlobalAppToggle and sets single_station before the launcher runs.
        Field flags = GlobalAppToggle.class.getDeclaredField("flags");
        flags.setAccessible(true);
        ((Properties) flags.get(LibCore.getCore().getGlobalAppToggle())).setProperty("single_station", "true");
    }

    private static void videoAd(boolean enabled, String path) {
        // The first %s becomes true or false for enable_video_ads, and the second is appended to
        // the {stream} prefix. The theVideoAdPlaysOnce test shows that {api} in the link becomes
        // the API stub's URL.
        run.api.updateStation("wvtorch", String.format(VIDEO_AD, enabled, path));
    }

    private static View view(SingleMainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(SingleMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves the clock on (the ad's player runs on its own thread, in real time against it). */
    private static void advance(long ms) {
        // Runs every main-looper task due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of discarding it.
            Thread.currentThread().interrupt();
        }
    }

    /** Home shows: the ad is gone and the tabs are there, on the first one. */
    private static void assertHome(SingleMainActivity activity) {
        assertEquals(View.GONE, view(activity, R.id.ads_view).getVisibility());
        // Waits for the tab layout, because it is only added once the home content is shown.
        TabLayout tabs = AppRun.waitFor(() -> activity.findViewById(R.id.tab_layout));
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void homeWearsTheStationsBrandingAndOpensOnTheFirstTab() {
        SingleMainActivity home = AppRun.launch(SingleMainActivity.class);
        // The launcher's station request must include single=true.
        assertTrue(run.api.requests().stream().anyMatch(r -> r.startsWith("GET /users?") && r.contains("single=true")));
        // The toolbar colour #B71C1C comes from the station's branding.
        assertEquals(Color.parseColor("#B71C1C"), ((ColorDrawable) view(home, R.id.toolbar).getBackground()).getColor());
        assertEquals("West Valley College", text(home, R.id.text_title));
        assertEquals("The Torch", text(home, R.id.text_name));
        assertEquals(View.VISIBLE, view(home, R.id.text_name).getVisibility());
        // With this station's data no logo bitmap is set; the last test shows a case where one is.
        assertNull(SingleMainActivity.bitMapLogo);
        assertHome(home);
        AppRun.waitFor(() -> AppRun.screenTexts(view(home, R.id.fragment_container)).contains("The Torch"));
    }

    @Test
    public void theVideoAdPlaysOnceWithCountdownLinkAndClose() {
        // The ad is turned on, with a ?paced query on the stream path.
        videoAd(true, "/podcast/episode.wav?paced");
        SingleMainActivity home = AppRun.launch(SingleMainActivity.class);
        assertEquals(View.VISIBLE, view(home, R.id.ads_view).getVisibility());
        // While the ad shows, the tabs do not exist yet.
        assertNull(home.findViewById(R.id.tab_layout));
        TextView timer = home.findViewById(R.id.timer_text);
        AppRun.waitFor(() -> timer.getVisibility() == View.VISIBLE);
        // The countdown starts at 02:00, with the close button hidden.
        assertEquals("02:00", timer.getText().toString());
        View close = view(home, R.id.close_video_ad);
        assertEquals(View.GONE, close.getVisibility());

        // A touch-down on the video opens the sponsor link as an ACTION_VIEW intent.
        view(home, R.id.video_playing_screen).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent link = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(run.api.url() + "/web/sponsor", link.getDataString());

        // An ad longer than 21 s can be closed 10 s in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine seconds in, the timer reads 01:51 (120 − 9 = 111 s) and close is still hidden; one
        // more second, at 10 s, shows it.
        assertEquals("01:51", timer.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        AppRun.idle();
        assertHome(home);
        // Closing the ad returns home and records the ad as played.
        assertTrue(PreferencesManager.isVideoPlay(home));

        // Counts the stream requests for the ad, launches again and counts them again. An equal
        // count means the second launch did not fetch the ad.
        long adRequests = run.stream.getRequests().stream().filter(r -> r.contains("paced")).count();
        SingleMainActivity again = AppRun.launch(SingleMainActivity.class);
        assertHome(again);
        assertEquals(adRequests, run.stream.getRequests().stream().filter(r -> r.contains("paced")).count());
    }

    @Test
    public void anAdThatEndsOrCannotPlayStillLeadsHome() {
        // The ad is turned on, with a ?seconds=2 query on the stream path.
        videoAd(true, "/podcast/episode.wav?seconds=2");
        SingleMainActivity ended = AppRun.launch(SingleMainActivity.class);
        // Allows up to 300 steps of 100 ms, 30 s of looper time, for the ad to end and the tabs to
        // appear.
        for (int i = 0; i < 300 && ended.findViewById(R.id.tab_layout) == null; i++) {
            advance(100);
        }
        assertHome(ended);
        assertTrue(PreferencesManager.isVideoPlay(ended));

        // Clears the played flag so that the next launch shows the ad again.
        PreferencesManager.setVideoPlayCompleted(ended, false);
        // A /missing path cannot play. The close button still appears and the ad view stays up
        // until it is tapped.
        videoAd(true, "/missing");
        SingleMainActivity broken = AppRun.launch(SingleMainActivity.class);
        View close = AppRun.waitFor(() -> broken.findViewById(R.id.close_video_ad).getVisibility() == View.VISIBLE
                ? broken.findViewById(R.id.close_video_ad) : null);
        assertEquals(View.VISIBLE, view(broken, R.id.ads_view).getVisibility());
        close.performClick();
        AppRun.idle();
        assertHome(broken);
        assertTrue(PreferencesManager.isVideoPlay(broken));
    }

    @Test
    public void anAdWithoutAudioFocusLeadsHomeWhereTheWalletItemSelectsTheShownTab() {
        videoAd(true, "/podcast/episode.wav");
        AppRun.startProviders();
        // Starts from LoadingActivity, which must start SingleMainActivity; that intent is then
        // built by hand.
        Robolectric.buildActivity(LoadingActivity.class, new Intent(ApplicationProvider.getApplicationContext(), LoadingActivity.class)).setup();
        ActivityController<SingleMainActivity> start = Robolectric.buildActivity(SingleMainActivity.class, AppRun.nextStarted(SingleMainActivity.class));
        // The refusal must be set on this activity's AudioManager before setup, so the ad is
        // skipped and home shows at once.
        shadowOf(start.get().getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        SingleMainActivity home = start.setup().get();
        assertHome(home);

        // The now playing icon shows new tabs; the wallet item then selects on those.
        view(home, R.id.now_playing_anim_icon).performClick();
        AppRun.idle();
        view(home, R.id.smart_tones_wallet_menu_item).performClick();
        AppRun.idle();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(tabs.getTabCount() - 1, tabs.getSelectedTabPosition());
    }

    @Test
    public void drawerAccessibilitySwitchIsKeptAndLogoutRestartsTheScreen() {
        // Signs in through the API, as the data-layer test does: it requests a code, reads it back
        // from the stub and logs in with it.
        RequestTempPassword request = new RequestTempPassword();
        RequestDataTempPassword phone = new RequestDataTempPassword();
        phone.setType("user");
        phone.setId("15550001111");
        request.setData(phone);
        Application app = ApplicationProvider.getApplicationContext();
        ApiManager.requestTempPassword(app, request).blockingFirst();
        RequestLoginAttributes attributes = new RequestLoginAttributes();
        attributes.password = run.api.lastCode("15550001111");
        RequestLoginData data = new RequestLoginData();
        data.setType("user");
        data.setId("15550001111");
        data.setAttributes(attributes);
        RequestLogin login = new RequestLogin();
        login.setData(data);
        Response<ApiResponseActivate> user = ApiManager.login(app, login).blockingFirst();
        // No callbacks are passed, so the test waits for the login state instead.
        RealmManager.realmManager().saveUser(app, user.body().getData(), user.body().getMeta(), null, null);
        AppRun.waitFor(() -> RealmManager.realmManager().isUserLoggedIn());
        String jwt = user.body().getMeta().getJwt();

        SingleMainActivity home = AppRun.launch(SingleMainActivity.class);
        CompoundButton accessibility = home.findViewById(R.id.accessibility_toggle);
        // The switch is visible to a signed-in user and starts unchecked because the store was
        // cleared.
        assertEquals(View.VISIBLE, view(home, R.id.accessibility_toggle_layout).getVisibility());
        assertFalse(accessibility.isChecked());
        // Tapping the whole row toggles the switch and writes "accessibility preference" as true.
        view(home, R.id.accessibility_toggle_layout).performClick();
        assertTrue(accessibility.isChecked());
        assertTrue(PreferencesManager.getSharedPreferences(home).getBoolean("accessibility preference", false));
        assertEquals("Alice Walker", text(home, R.id.user_name));

        // Logout asks for confirmation; the positive button finishes the screen and clears the
        // local user.
        view(home, R.id.logout_menu_item).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(home.isFinishing());
        assertFalse(RealmManager.realmManager().isUserLoggedIn());
        // The server session ends without blocking the test, so the test waits until the stub no
        // longer knows the JWT.
        AppRun.waitFor(() -> run.api.usernameFor(jwt) == null);
        // Logout restarts the screen; the new instance shows sign-in instead of logout.
        Intent restart = AppRun.nextStarted(SingleMainActivity.class);
        SingleMainActivity fresh = Robolectric.buildActivity(SingleMainActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, view(fresh, R.id.sign_in_signup_menu_item).getVisibility());
        assertEquals(View.GONE, view(fresh, R.id.logout_menu_item).getVisibility());
        CompoundButton kept = fresh.findViewById(R.id.accessibility_toggle);
        // The accessibility setting is kept across logout and can still be switched off.
        assertTrue(kept.isChecked());
        view(fresh, R.id.accessibility_toggle_layout).performClick();
        assertFalse(kept.isChecked());
        // The default is true here, so reading false proves that false was stored.
        assertFalse(PreferencesManager.getSharedPreferences(fresh).getBoolean("accessibility preference", true));
    }

    @Test
    public void theStationsLogoBitmapIsTheOneTheMediaBrowserShows() throws Exception {
        // Only the station name changes here; after launch the static logo bitmap must be set.
        run.api.updateStation("wvtorch", "{\"station_name\": \"SF State Radio\"}");
        AppRun.launch(SingleMainActivity.class);
        Bitmap logo = SingleMainActivity.bitMapLogo;
        assertNotNull(logo);

        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        // Result's constructor is not public, so reflection creates one to pass to onLoadChildren.
        Constructor<MediaBrowserServiceCompat.Result> result = MediaBrowserServiceCompat.Result.class.getDeclaredConstructor(Object.class);
        result.setAccessible(true);
        // Asks for the root as a client package with uid 1, then loads that root's children.
        service.onLoadChildren(service.onGetRoot("com.example.car", 1, null).getRootId(), result.newInstance("browse"));
        // mediaItems is private, so it is read by reflection.
        Field items = RadioService.class.getDeclaredField("mediaItems");
        items.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<MediaBrowserCompat.MediaItem> list = (List<MediaBrowserCompat.MediaItem>) items.get(service);
        assertEquals("wvtorch", list.get(0).getMediaId());
        // assertSame requires the very same Bitmap object the home set, not an equal copy.
        assertSame(logo, list.get(0).getDescription().getIconBitmap());
    }
}
