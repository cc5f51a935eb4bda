/*
 * Exercises banners, analytics, push-token registration, the in-app update check and the podcast
 * mini-player from a cold start, against stub servers that AppRun starts once per class. Each test
 * starts with an empty store and cleared preferences, plus a freshly created RadioService that the
 * shadow application returns for any bind to that service. The map of analytics events that AppRun
 * collects is read live. openStation launches MainActivity and taps the station row, keeping the
 * screen's controller in the screen field; reopen destroys it and builds a new one from
 * NowPlayingActivity's calling intent, and tearDown destroys whatever is left. Server failures are
 * simulated with run.api.failWith and always reset to 0 in a finally block.
 */
package com.calteto.syrifen_kernel.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RequestDataTempPassword;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginAttributes;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginData;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.NowPlayingActivity;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.syrifen.syrifen.AppRun;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * From the app's start with the stub servers: banners, analytics, push registration, the in-app
 * update check and the podcast mini-player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PromoPushPodcastTest.ShadowUpdateFactory.class)
public class PromoPushPodcastTest {
    /**
     * Station id used in API paths, analytics and push registration; STATION_NAME is the row label
     * on the home list and the key in the push-state map.
     */
    private static final String STATION = "wvtorch";
    private static final String STATION_NAME = "The Torch";
    /**
     * Stream paths matched against the stub stream server's request log by equality or prefix.
     */
    private static final String EPISODE_2 = "/podcast/episode.wav?ep=2&paced";
    private static final String EPISODE_3 = "/podcast/episode.wav?ep=3&paced";
    /**
     * Stub servers shared by all tests, started in startServers and stopped in stopServers.
     */
    private static AppRun run;

    /**
     * Analytics events keyed by event name; tests poll it with waitFor until the app logs the
     * event they expect.
     */
    private Map<String, Bundle> events;
    private Application app;
    /**
     * Controller for the RadioService created in setUp; tearDown destroys it.
     */
    private ServiceController<RadioService> radio;
    private RadioService service;
    /**
     * Controller of the now-playing screen currently open, or null if the test has not opened one;
     * reopen and tearDown dispose of it.
     */
    private ActivityController<NowPlayingActivity> screen;

    /** Hands the app a FakeAppUpdateManager while one is set; the library's own manager otherwise. */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowUpdateFactory {
        /**
         * Set by a test to force an update offer; setUp clears it, so other tests get the real
         * factory.
         */
        static AppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            // Without a fake, the reflector calls AppUpdateManagerFactory's original create, which
            // bypasses this shadow and so does not recurse into it.
            return fake != null ? fake : reflector(Factory.class).create(context);
        }

        @ForType(AppUpdateManagerFactory.class)
        interface Factory {
            @Static
            @Direct
            AppUpdateManager create(Context context);
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        run = AppRun.startServers();
    }

    @AfterClass
    public static void stopServers() {
        run.stop();
    }

    @Before
    public void setUp() {
        AppRun.clearStore();
        app = ApplicationProvider.getApplicationContext();
        // commit writes the cleared preferences synchronously, before the app reads any
        // preferences.
        PreferencesManager.getSharedPreferences(app).edit().clear().commit();
        // Resets the update fake, so only the update test sees an available update.
        ShadowUpdateFactory.fake = null;
        // The service is created by hand and its binder is registered with the shadow application.
        // The activities' bindService then gets this very instance, and position() can read its
        // podcast time.
        radio = Robolectric.buildService(RadioService.class).create();
        service = radio.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.onBind(new Intent(app, RadioService.class)));
        events = AppRun.analyticsEvents();
    }

    @After
    public void tearDown() {
        // screen stays null in a test that never opened a station.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        radio.destroy();
    }

    @Test
    public void bannerTapLogsTheClickWithTheSignedInUserAndOpensTheLinkElseBannersHide() throws Exception {
        // Signs in first, so the banner event carries the stored user's details.
        signIn("15550001111");
        NowPlayingActivity playing = openStation();
        ViewGroup container = playing.findViewById(R.id.banner_container);
        AppRun.waitFor(() -> container.getVisibility() == View.VISIBLE);
        // The stub API's request log shows that the screen fetched this station's banners.
        assertTrue(run.api.requests().contains("GET /stations/" + STATION + "/banners"));
        ViewPager pager = (ViewPager) container.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());

        // Lays the screen out at a fixed size, so the ViewPager positions its pages and pageShown
        // can pick the visible one by its left edge.
        layout(playing);
        pageShown(pager).performClick();
        Intent link = shadowOf(playing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is the stub API's base URL plus the banner's web path, opened as an ACTION_VIEW
        // intent.
        assertEquals(run.api.url() + "/web/bookstore", link.getDataString());
        // The event reaches Firebase Analytics with the user the store holds.
        Bundle click = AppRun.waitFor(() -> events.get("Banner_Click"));
        // Each field is read from the Bundle logged to analytics.
        assertEquals("torch-bookstore", click.getString("bannerIdentifier"));
        assertEquals(STATION, click.getString(AnalyticsHelper.STATION_ID));
        assertTrue(click.getBoolean("userLoggedIn"));
        assertEquals("female", click.getString("gender"));
        assertEquals("alice", click.getString("userName"));
        // The expected age is worked out from the stored birthdate up to today, the same way
        // Years.yearsBetween counts whole years.
        assertEquals(Years.yearsBetween(new LocalDate(1999, 4, 15), new LocalDate()).getYears(), click.getInt("age"));
        playing.findViewById(R.id.circle_menu_center).performClick();
        // The wheel event carries userLoggedIn as the string "true", not as a boolean.
        assertEquals("true", AppRun.waitFor(() -> events.get("Station_Show_Wheel")).getString("userLoggedIn"));

        // After five seconds of main-looper time, the pager has moved on from the first banner to
        // the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());

        // When the API fails, the banner view is hidden.
        run.api.failWith(500);
        // reopen sits inside try, so the stub's failure mode is reset in finally even if an
        // assertion fails.
        try {
            reopen();
            AppRun.idle();
            // With the banner request failing, the container of the new screen is GONE.
            assertEquals(View.GONE, screen.get().findViewById(R.id.banner_container).getVisibility());
        } finally {
            run.api.failWith(0);
        }
    }

    @Test
    public void pushTokenIsRegisteredWhenItChangesAndAFailedRegistrationIsSentAgain() {
        openStation();
        // The token comes from Firebase's test setup; the app must send it with the station id as
        // both station_id and group, on platform android.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        JsonObject registration = AppRun.waitFor(() -> registration(token));
        assertEquals(STATION, registration.get("station_id").getAsString());
        assertEquals(STATION, registration.get("group").getAsString());
        assertEquals("android", registration.get("platform").getAsString());
        // pushState reads the registration state that PreferencesManager's map holds under the
        // station name.
        AppRun.waitFor(() -> ApiManager.PUSH_REGISTERED.equals(pushState()));
        assertEquals(token, PreferencesManager.getFcmToken(app));
        // With the same token already registered, reopening sends no new registration.
        int before = registrations();
        reopen();
        assertEquals(before, registrations());

        // A new token whose registration fails is sent again the next time.
        FirebaseMessaging.getInstance().deleteToken();
        // deleteToken makes Firebase issue a fresh token; the lambda returns null, which keeps
        // waitFor polling, until getToken gives a token other than the first.
        String newToken = AppRun.waitFor(() -> {
            String t = FirebaseMessaging.getInstance().getToken().getResult();
            return token.equals(t) ? null : t;
        });
        run.api.failWith(500);
        try {
            reopen();
            // The failed call is recorded as PUSH_NOT_REGISTERED rather than left unset.
            AppRun.waitFor(() -> ApiManager.PUSH_NOT_REGISTERED.equals(pushState()));
        } finally {
            run.api.failWith(0);
        }
        // The failed registration left no record on the server.
        assertNull(registration(newToken));
        // On the next open, the unregistered token is sent again and its state becomes
        // PUSH_REGISTERED.
        reopen();
        AppRun.waitFor(() -> registration(newToken));
        AppRun.waitFor(() -> ApiManager.PUSH_REGISTERED.equals(pushState()));
        assertEquals(newToken, PreferencesManager.getFcmToken(app));

        // The token is saved but no map yet (the answer never came): no call, and the screen runs.
        PreferencesManager.getSharedPreferences(app).edit().clear().commit();
        // Only the token is saved after the clear, so pushState's map is null.
        PreferencesManager.setSaveFcmToken(app, newToken);
        before = registrations();
        reopen();
        AppRun.idle();
        // With the same token already saved, no registration is sent even though the state map is
        // missing.
        assertEquals(before, registrations());
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void updateCheckWithoutAStoreGoesOnAndAnAvailableUpdateStartsTheImmediateFlow() {
        NowPlayingActivity playing = openStation();
        // Five seconds of looper time covers the delayed check; with no fake and no store, no
        // intent-sender flow starts and the wheel is still built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(playing).getLastIntentSenderRequest());
        assertTrue(((CircleMenuLayout) playing.findViewById(R.id.circular_menu)).getChildCount() > 0);

        FakeAppUpdateManager fake = new FakeAppUpdateManager(app);
        fake.setUpdateAvailable(16);
        // From this point the shadow factory hands the app this fake, which reports an update as
        // available.
        ShadowUpdateFactory.fake = fake;
        reopen();
        // (The screen's endless animations move Robolectric's clock on, so the 4 s delay can't be timed here.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The fake shows the immediate flow itself, so no intent-sender request reaches the
        // activity.
        assertTrue(fake.isImmediateFlowVisible());
        assertNull(shadowOf(screen.get()).getLastIntentSenderRequest());
    }

    @Test
    public void savedEpisodeResumesAtItsPositionAndTheMiniPlayerDrivesThePodcast() {
        NowPlayingActivity playing = openStation();
        String episode2 = run.stream.url(EPISODE_2);
        // Stores a 30 000 ms resume position for episode 2, keyed by its full stream URL.
        RealmManager.realmManager().saveOrUpdateValueData(episode2, 30_000);

        // The wheel's podcast item opens the station's episodes; picking one returns to now playing.
        playing.findViewById(R.id.circle_menu_center).performClick();
        // Picks the wheel item whose tag contains PODCAST; if several match, the last one wins.
        CircleMenuLayout wheel = playing.findViewById(R.id.circular_menu);
        View podcasts = null;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (String.valueOf(wheel.getChildAt(i).getTag()).contains("PODCAST")) {
                podcasts = wheel.getChildAt(i);
            }
        }
        podcasts.performClick();
        // Stops now playing as if it left the foreground while the episode list runs.
        screen.pause().stop();
        ActivityController<CircleMenuActionActivity> list = Robolectric.buildActivity(CircleMenuActionActivity.class,
                AppRun.nextStarted(CircleMenuActionActivity.class)).setup();
        ListView episodes = list.get().findViewById(R.id.wheel_list);
        // Three episodes are listed, and position 1 is Episode 2.
        AppRun.waitFor(() -> episodes.getCount() == 3);
        assertTrue(String.valueOf(episodes.getItemAtPosition(1)).startsWith("Episode 2"));
        // Choosing an episode finishes the list; now playing is then restarted and resumed to pick
        // up the choice.
        episodes.performItemClick(null, 1, 1);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        screen.restart().resume();

        AppRun.waitFor(() -> run.stream.getRequests().contains(EPISODE_2));
        // The mini-player replaces the live play button.
        assertEquals(View.VISIBLE, playing.findViewById(R.id.play_pause_podcast_view).getVisibility());
        assertEquals(View.GONE, playing.findViewById(R.id.play_pause_button).getVisibility());
        // Playback resumed from the saved place, so the service's time is at least 30 000 ms.
        assertTrue(position() >= 30_000);
        waitForText(playing, "Episode 2 : Meet the new DJs");

        // Paused, back and forward move by 15 s.
        playing.findViewById(R.id.btn_play_pause).performClick();
        waitForText(playing, "paused");
        // Back subtracts exactly 15 000 ms from the paused position, and forward adds it back, so
        // the position returns to its paused value.
        long paused = position();
        playing.findViewById(R.id.btn_backward).performClick();
        AppRun.waitFor(() -> position() == paused - 15_000);
        playing.findViewById(R.id.btn_forward).performClick();
        AppRun.waitFor(() -> position() == paused);
        playing.findViewById(R.id.btn_play_pause).performClick();
        // Pressing play again brings the episode title back to the track line.
        waitForText(playing, "Episode 2");

        // Next: the newer episode; the one left keeps its place, and previous goes back to it there.
        playing.findViewById(R.id.btn_next).performClick();
        AppRun.waitFor(() -> run.stream.getRequests().contains(EPISODE_3));
        // Returns the stored time once it exceeds the saved 30 000 ms, meaning leaving episode 2
        // saved its later place; null keeps waitFor polling.
        long left = AppRun.waitFor(() -> RealmManager.realmManager().getValueDataById(episode2).getTime() > 30_000
                ? RealmManager.realmManager().getValueDataById(episode2).getTime() : null);
        // Counts episode 2 requests, so the new request made by previous can be told apart from
        // earlier ones.
        int episode2Requests = count(run.stream.getRequests(), EPISODE_2);
        playing.findViewById(R.id.btn_previous).performClick();
        AppRun.waitFor(() -> count(run.stream.getRequests(), EPISODE_2) > episode2Requests);
        // Previous resumes episode 2 at or after the place it was left.
        assertTrue(position() >= left);

        // Go live: the station's stream again, the mini-player gone.
        int liveRequests = count(run.stream.getRequests(), "/live");
        // Go live must make a new request for the live stream, counted by prefix as before.
        playing.findViewById(R.id.go_live_layout).performClick();
        AppRun.waitFor(() -> count(run.stream.getRequests(), "/live") > liveRequests);
        assertEquals(View.GONE, playing.findViewById(R.id.play_pause_podcast_view).getVisibility());
        assertEquals(View.VISIBLE, playing.findViewById(R.id.play_pause_button).getVisibility());
        // Going live also clears the podcast play/pause flag in preferences.
        assertFalse(PreferencesManager.isPodcastPlayPause(app));
    }

    // ---- helpers ----

    /** Starts the app and opens the station from the home list. */
    private NowPlayingActivity openStation() {
        MainActivity home = AppRun.launch(MainActivity.class);
        // Lays the home screen out at a fixed size before searching it for the station row.
        AppRun.waitFor(() -> AppRun.rowOf(layout(home), STATION_NAME)).performClick();
        // Robolectric only records the started intent, so the screen is built and set up from it
        // here.
        screen = Robolectric.buildActivity(NowPlayingActivity.class, AppRun.nextStarted(NowPlayingActivity.class)).setup();
        AppRun.idle();
        return screen.get();
    }

    /** Leaves now playing and opens the station's now playing screen again. */
    private void reopen() {
        screen.pause().stop().destroy();
        // Built straight from getCallingIntent with the station id, so it skips the home list; the
        // old screen is destroyed first.
        screen = Robolectric.buildActivity(NowPlayingActivity.class, NowPlayingActivity.getCallingIntent(app, STATION, true)).setup();
        AppRun.idle();
    }

    private void signIn(String phone) throws Exception {
        RequestDataTempPassword data = new RequestDataTempPassword();
        data.setType("users");
        data.setId(phone);
        RequestTempPassword request = new RequestTempPassword();
        request.setData(data);
        // blockingFirst waits until the stub has issued the code that lastCode reads below.
        ApiManager.requestTempPassword(app, request).blockingFirst();
        RequestLoginAttributes attributes = new RequestLoginAttributes();
        attributes.password = run.api.lastCode(phone);
        RequestLoginData loginData = new RequestLoginData();
        loginData.setType("users");
        loginData.setId(phone);
        loginData.setAttributes(attributes);
        RequestLogin login = new RequestLogin();
        login.setData(loginData);
        ApiResponseActivate answer = ApiManager.login(app, login).blockingFirst().body();
        RealmManager.realmManager().saveUser(app, answer.getData(), answer.getMeta(), null, null);
        // Waits until RealmManager reports the saved user as logged in.
        AppRun.waitFor(() -> RealmManager.realmManager().isUserLoggedIn());
    }

    private JsonObject registration(String token) {
        // Returns the first recorded registration with the given token, or null, which keeps
        // waitFor polling.
        return run.api.pushRegistrations().stream().filter(r -> token.equals(r.get("token").getAsString()))
                .findFirst().orElse(null);
    }

    private int registrations() {
        return run.api.pushRegistrations().size();
    }

    private String pushState() {
        Map<String, String> map = PreferencesManager.getHashMap(app);
        // The map is null when no registration state was ever saved.
        return map == null ? null : map.get(STATION_NAME);
    }

    private long position() {
        // Reads the podcast position, in milliseconds, from the service instance bound in setUp.
        return service.getPodcastTime();
    }

    private static void waitForText(NowPlayingActivity playing, String text) {
        TextView track = playing.findViewById(R.id.track_name);
        try {
            // On timeout, rethrows with the current track line and the stream request log
            // attached.
            AppRun.waitFor(() -> track.getText().toString().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("track line: " + track.getText() + ", stream requests: " + run.stream.getRequests(), e);
        }
    }

    private static int count(List<String> requests, String prefix) {
        // Matches by prefix, so "/live" also counts live requests that carry a query string.
        return (int) requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    private static View layout(android.app.Activity activity) {
        // Measures the decor view at exactly 1080 by 4000 pixels and lays it out there, so every
        // view has real bounds and positions.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }

    private static View pageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; for
            // example, a scroll of 0 picks the child at left 0, the first page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

}
