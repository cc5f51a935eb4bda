/*
 * Drives RadioService end to end under Robolectric, with the class's servers feeding the station
 * streams. Each test launches the home screen, then taps a station row, a row's icon or a
 * media-browser command, and polls with its own waitFor until the expected state appears. That
 * state is the now playing screen's play/pause icon, the foreground notification, the session
 * metadata or the analytics log lines. waitFor advances the main looper clock in steps, which
 * matters because setUp pauses the choreographer. setUp builds the service but installs
 * SessionService before creating it, so the media session the service opens goes through the
 * proxy. It then maps both the plain bind intent and the media-browser intent to the binders the
 * service returns.
 */
package com.calteto.syrifen_kernel.radio;

import static com.calteto.syrifen_kernel.managers.AnalyticsManager.LISTENING_TIME_EVENT;
import static com.calteto.syrifen_kernel.managers.AnalyticsManager.PLAYBACK_PAUSED_EVENT;
import static com.calteto.syrifen_kernel.managers.AnalyticsManager.SESSION_STARTED_EVENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.NowPlayingActivity;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.Utils;
import com.syrifen.syrifen.AppRun;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** RadioService plays stations for the screens, its notification and media browsers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp") // tall enough for every station row to be laid out
public class RadioPlaybackTest {
    /**
     * Matches a stream title such as "Artist 3 - Song 12"; the doubled backslashes are Java
     * escapes for the regex \d.
     */
    private static final String SONG = "Artist \\d+ - Song \\d+";
    /**
     * Started once before any test and stopped after the last, so every test shares the same
     * stream and API servers and their recorded requests.
     */
    private static AppRun servers;
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The controller is kept so that tearDown destroys the same service instance that setUp
     * created and bound.
     */
    private ServiceController<RadioService> radio;
    /**
     * Collects what the service's media session publishes; the browser test polls its metadata
     * field.
     */
    private SessionService sessions;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = AppRun.startServers();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.clearStore();
        // Cleared so that a song title left by an earlier test cannot satisfy the Utils.songInfo
        // assertion in this one.
        Utils.songInfo = null;
        // Frames wait for the clock, so the screens' endless animations don't run it ahead of the stream.
        ShadowChoreographer.setPaused(true);
        // Granted before the service exists, because the tests read the service's foreground
        // notification and the one posted to NotificationManager.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Android's part: RadioService, created for the first bind, its binders, and the media session service.
        radio = Robolectric.buildService(RadioService.class);
        // Must come after buildService and before create, so a session made while the service is
        // being created already talks to the SessionService proxy.
        sessions = SessionService.install(radio.get());
        radio.create();
        Intent bind = new Intent(app, RadioService.class);
        // MediaBrowserCompat binds with the SERVICE_INTERFACE action, so the same component needs
        // a second intent to reach the binder the service returns for browsers.
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(bind.getComponent());
        // Each intent gets the binder that onBind returns for that exact intent, so plain binds
        // and browser binds can receive different binders.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), radio.get().onBind(bind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, bind.getComponent(), radio.get().onBind(browse));
    }

    @After
    public void tearDown() {
        // Destroyed after every test so the next setUp starts from a freshly built and created
        // service.
        radio.destroy();
        // getAdId is static and the browser test sets it to "ad1"; resetting it keeps the lsid
        // query out of later tests' stream URLs.
        LoadingActivity.getAdId = "";
    }

    @Test
    public void tappingAStationRowPlaysItWithItsNotificationAndSongTitle() {
        MainActivity home = AppRun.launch(MainActivity.class);
        NowPlayingActivity screen = openFromRow(home, "Rock Hall");

        // The recorded request path proves that the row's station stream was actually fetched from
        // the server.
        assertTrue(servers.stream.getRequests().contains("/live/rockhall"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.now_playing_anim_icon).getVisibility());
        Notification notification = shadowOf(radio.get()).getLastForegroundNotification();
        assertEquals("Rock Hall", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.radio_notification_pause), notification.actions[0].title.toString());
        // Polls in 20 ms clock steps until the title read from the stream reaches the track name
        // view.
        waitFor(20, () -> text(screen, R.id.track_name).matches(SONG));
        assertTrue(Utils.songInfo.matches(SONG));
        // The analytics bundle is logged as text, so the station id is checked as a
        // "stationId=rockhall" substring of that log line.
        assertTrue(logged(SESSION_STARTED_EVENT, "stationId=rockhall"));
    }

    @Test
    public void pauseAndResumeFromTheScreenTheNotificationAndAudioFocus() throws Exception {
        // A call before anything has played does not start the radio when it ends.
        AudioManager.OnAudioFocusChangeListener early = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        early.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        early.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Idling after the early loss and regain must leave no session-started event, which shows
        // the regained focus did not start a stream.
        AppRun.idle();
        assertFalse(logged(SESSION_STARTED_EVENT));
        NowPlayingActivity screen = openFromRow(AppRun.launch(MainActivity.class), "Rock Hall");
        AudioManager audio = app.getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        screen.findViewById(R.id.play_pause_button).performClick();
        waitFor(20, () -> icon(screen) == R.drawable.play);
        // While paused, the track line shows the school name followed directly by the
        // station_paused string.
        assertEquals("Hillcrest University" + screen.getString(R.string.station_paused), text(screen, R.id.track_name));
        // assertSame shows that pausing abandons focus with the very listener that requested it.
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        Notification paused = notification();
        assertEquals(app.getString(R.string.radio_notification_play), paused.actions[0].title.toString());

        // Action 0 is the play/pause toggle in both states, as the asserted titles show, so
        // sending it works like a tap in the notification.
        paused.actions[0].actionIntent.send();
        waitFor(20, () -> icon(screen) == R.drawable.pause);
        assertEquals(app.getString(R.string.radio_notification_pause), notification().actions[0].title.toString());
        notification().actions[0].actionIntent.send();
        waitFor(20, () -> icon(screen) == R.drawable.play);
        // Each pause path logs its own reason, so both the screen button and the notification
        // button must appear in the log.
        assertTrue(logged(PLAYBACK_PAUSED_EVENT, "stationId=rockhall", "reason=MAIN_PAUSE_BUTTON"));
        assertTrue(logged(PLAYBACK_PAUSED_EVENT, "stationId=rockhall", "reason=NOTIFICATION_BUTTON"));

        // Focus regained after a short loss resumes only a stream that the loss interrupted.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppRun.idle();
        // The stream stays paused here because the user paused it before the loss; only a stream
        // that the loss itself interrupted resumes.
        assertEquals(R.drawable.play, icon(screen));
        screen.findViewById(R.id.play_pause_button).performClick();
        waitFor(20, () -> icon(screen) == R.drawable.pause);
        // With the stream playing, a transient loss pauses it and the following gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(20, () -> icon(screen) == R.drawable.play);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(20, () -> icon(screen) == R.drawable.pause);
    }

    @Test
    public void aRowIconPlaysOrPausesAndOpensNowPlayingWithChatOnTop() {
        MainActivity home = AppRun.launch(MainActivity.class);
        // Passing true taps the row's poll_post_view child rather than the row itself.
        tapRow(home, "Rock Hall", true);

        // Both start as one stack, the chat on top.
        assertEquals(CircleMenuActionActivity.ACTION_CHAT, AppRun.nextStarted(CircleMenuActionActivity.class).getAction());
        // The now playing intent names the station by its id under the ARG_STATION extra.
        assertEquals("rockhall", AppRun.nextStarted(NowPlayingActivity.class).getStringExtra("com.calteto.syrifen_kernel.ARG_STATION"));
        waitFor(20, () -> home.findViewById(R.id.now_playing_anim_icon).getVisibility() == View.VISIBLE);
        assertTrue(servers.stream.getRequests().contains("/live/rockhall"));

        // Another station's icon switches to it, and the listening time of the first is recorded.
        tapRow(home, "Jazz Lane", true);
        waitFor(20, () -> "Jazz Lane".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        assertTrue(logged(LISTENING_TIME_EVENT, "stationId=rockhall", "reason=CHANGED_STATION"));
        assertTrue(logged(SESSION_STARTED_EVENT, "stationId=jazzlane"));

        // The playing station's icon pauses it.
        tapRow(home, "Jazz Lane", true);
        // contentEquals compares the string with the action's CharSequence title, whatever
        // CharSequence type the title is.
        waitFor(20, () -> app.getString(R.string.radio_notification_play).contentEquals(notification().actions[0].title));
    }

    @Test
    public void autoPlayStartsThePrimaryStationFromTheLoadingScreen() {
        // commit writes synchronously, so the loading screen already sees auto_play and
        // primary_station when the launch reads them.
        PreferencesManager.getSharedPreferences(app).edit().putBoolean("auto_play", true).putString("primary_station", "jazzlane").commit();
        MainActivity home = AppRun.launch(MainActivity.class);

        waitFor(20, () -> home.findViewById(R.id.now_playing_anim_icon).getVisibility() == View.VISIBLE);
        assertTrue(servers.stream.getRequests().contains("/live/jazzlane"));
        assertEquals("Jazz Lane", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aMediaBrowserBrowsesAndPlaysAStationThatTheScreensThenShow() {
        MainActivity home = AppRun.launch(MainActivity.class);
        NowPlayingActivity screen = openFromRow(home, "Rock Hall");
        // This connects through the browser intent registered in setUp, so the browser reaches the
        // live service instance.
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, RadioService.class), new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        waitFor(20, browser::isConnected);
        List<String> ids = new ArrayList<>();
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                // A non-playable child is recorded as "-", so the later check for no "-" proves
                // that every child at the root is playable.
                children.forEach(item -> ids.add(item.isPlayable() ? item.getMediaId() : "-"));
            }
        });
        // The children arrive through the callback after idling, so the list is empty until the
        // subscription is served.
        waitFor(20, () -> !ids.isEmpty());
        assertTrue(ids.containsAll(Arrays.asList("wvtorch", "rockhall", "capesound", "brokenair")));
        assertFalse(ids.contains("-"));

        // The controller's call goes through SessionService, which forwards it to the
        // ISessionCallback captured at createSession.
        new MediaControllerCompat(app, browser.getSessionToken()).getTransportControls().playFromMediaId("capesound", null);
        // The station_change_action broadcast switches the screen to it, and home's now-playing icon.
        waitFor(20, () -> text(screen, R.id.station_name).equals("Cape Sound"));
        // The home icon now opens the station the browser chose, which shows that the broadcast
        // also reached the home screen.
        home.findViewById(R.id.now_playing_anim_icon).performClick();
        assertEquals("capesound", AppRun.nextStarted(NowPlayingActivity.class).getStringExtra("com.calteto.syrifen_kernel.ARG_STATION"));
        assertEquals("Table Bay College", text(screen, R.id.station_school_name));
        assertTrue(servers.stream.getRequests().contains("/live/capesound"));
        // The session gets the station, then the stream's song title and album art.
        waitFor(20, () -> sessions.metadata != null && String.valueOf(sessions.metadata.getString(MediaMetadata.METADATA_KEY_ALBUM)).matches(SONG));
        MediaMetadata metadata = sessions.metadata;
        assertEquals("Table Bay College", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("capesound", metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID));
        // Title and art are read from the stream at different moments: the art is the stream's, of some song.
        assertTrue(metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI).matches(java.util.regex.Pattern.quote(servers.stream.url("/art/")) + "\\d+\\.png"));

        // A browsed station the app plays starts once, from its URL with the advertising id.
        LoadingActivity.getAdId = "ad1";
        tapRow(home, "Jazz Lane", true);
        waitFor(20, () -> "jazzlane".equals(sessions.metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID)));
        // Exactly one play log line mentions jazzlane, and it carries the lsid query with the ad
        // id, so a second start would fail the comparison.
        assertEquals(Arrays.asList("play: " + servers.stream.url("/live/jazzlane?lsid=gaid:ad1") + " station jazzlane"),
                ShadowLog.getLogsForTag("RadioPlaybackManager").stream().map(log -> log.msg).filter(msg -> msg.contains("jazzlane")).collect(Collectors.toList()));
        // Disconnected so the browser does not stay bound once tearDown destroys the service.
        browser.disconnect();
    }

    @Test
    public void aStreamThatCannotBeReachedShowsTheErrorState() {
        // openRow is used instead of openFromRow because this station never reaches the pause icon
        // that openFromRow waits for.
        NowPlayingActivity screen = openRow(AppRun.launch(MainActivity.class), "Broken Air");

        // ExoPlayer retries for some seconds of the clock before it reports the error.
        waitFor(250, () -> !screen.findViewById(R.id.play_pause_button).isEnabled());
        assertTrue(servers.stream.getRequests().contains("/missing"));
        // On the error the service leaves the foreground state, which the shadow records as
        // stopped.
        assertTrue(shadowOf(radio.get()).isForegroundStopped());
    }


    /** Taps the station's row and opens the now playing screen it starts; waits until it plays. */
    private NowPlayingActivity openFromRow(MainActivity home, String station) {
        NowPlayingActivity screen = openRow(home, station);
        waitFor(20, () -> icon(screen) == R.drawable.pause);
        return screen;
    }

    /**
     * Robolectric does not launch started activities, so the intent the row started is taken from
     * the queue and built and set up here.
     */
    private NowPlayingActivity openRow(MainActivity home, String station) {
        tapRow(home, station, false);
        Intent next = AppRun.nextStarted(NowPlayingActivity.class);
        return Robolectric.buildActivity(NowPlayingActivity.class, next).setup().get();
    }

    private static void tapRow(Activity home, String station, boolean icon) {
        // This waitFor form returns the row as soon as rowOf yields a non-null view, and tapRow
        // then clicks either the row or its icon.
        View row = waitFor(20, () -> AppRun.rowOf(home.getWindow().getDecorView(), station));
        (icon ? row.findViewById(R.id.poll_post_view) : row).performClick();
    }

    private Notification notification() {
        // The notification posted under id 1101 is the one the tests read as the player's.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1101);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(NowPlayingActivity screen) {
        // The drawable is compared by the resource id it was created from, so it can be checked
        // against R.drawable.play or R.drawable.pause.
        return shadowOf(((ImageView) screen.findViewById(R.id.play_pause_button)).getDrawable()).getCreatedFromResId();
    }

    private static boolean logged(String event, String... parts) {
        // A line matches when it starts with the event name followed by " Bundle" and contains
        // every part; with no parts, any line for that event matches.
        return ShadowLog.getLogsForTag(AnalyticsHelper.TAG).stream()
                .anyMatch(log -> log.msg.startsWith(event + " Bundle") && Arrays.stream(parts).allMatch(log.msg::contains));
    }

    /** Like AppRun.waitFor, with the clock advanced by the given step between short real waits. */
    private static <T> T waitFor(long stepMs, Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                // idleFor only runs the main looper, so the real sleep gives work on other threads
                // time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure instead of letting the loop
                // continue.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Android's media session service, where sessions and controllers meet: a controller's
     * transport command reaches the session's callback, and the metadata a session publishes is kept.
     */
    private static final class SessionService implements InvocationHandler {
        /**
         * Volatile because setMetadata may arrive on a different thread from the test thread that
         * polls this field.
         */
        volatile MediaMetadata metadata;
        /**
         * Holds the second argument of the latest createSession call, the callback that forwarded
         * controller commands are invoked on.
         */
        private Object callback;
        /**
         * Holds one proxy per interface, so repeated createSession or getController calls return
         * the same object.
         */
        private final Map<Class<?>, Object> proxies = new HashMap<>();
        /**
         * Every proxy answers asBinder with this single Binder.
         */
        private final Binder binder = new Binder();

        /**
         * Replaces the private mService of the context's MediaSessionManager with the
         * ISessionManager proxy; sessions made before this call are not captured.
         */
        static SessionService install(Context context) throws Exception {
            SessionService service = new SessionService();
            Field field = MediaSessionManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            field.set(context.getSystemService(MediaSessionManager.class), service.proxy("android.media.session.ISessionManager"));
            return service;
        }

        private Object proxy(String type) throws ClassNotFoundException {
            // This handler serves every interface's proxy, so invoke tells calls apart by method
            // name and declaring interface.
            return proxies.computeIfAbsent(Class.forName(type), c -> Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                case "createSession":
                    // The session's callback is the second createSession argument, and the
                    // ISession proxy stands in for the session.
                    callback = args[1];
                    return proxy("android.media.session.ISession");
                case "getController":
                    return proxy("android.media.session.ISessionController");
                case "setMetadata":
                    metadata = (MediaMetadata) args[0];
                    return null;
                default:
                    break;
            }
            // Builds the callback method name; for example, "play" becomes "onPlay" and
            // "playFromMediaId" becomes "onPlayFromMediaId".
            String command = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            // Only controller calls whose first argument is a String are forwarded; other calls
            // fall through to default return values.
            if (method.getDeclaringClass().getSimpleName().equals("ISessionController") && args != null && args[0] instanceof String) {
                for (Method target : Class.forName("android.media.session.ISessionCallback").getMethods()) {
                    // Callback methods take the caller's pid and uid after the leading String. A
                    // controller call with arguments (s, a, b) therefore becomes onX(s, pid, uid,
                    // a, b), going from 3 arguments to 5 parameters.
                    if (target.getName().equals(command) && target.getParameterCount() == args.length + 2) {
                        Object[] forwarded = new Object[args.length + 2];
                        forwarded[0] = args[0];
                        forwarded[1] = Process.myPid();
                        forwarded[2] = Process.myUid();
                        // Copies the controller arguments after the first into the array starting
                        // at index 3, behind the String, pid and uid.
                        System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                        return target.invoke(callback, forwarded);
                    }
                }
            }
            Class<?> type = method.getReturnType();
            if (type.isInterface()) {
                // Calls that return an interface get a deep proxy, so chained calls on the result
                // do not throw; primitive returns get their default value and everything else gets
                // null.
                return ReflectionHelpers.createDeepProxy(type);
            }
            return type.isPrimitive() && type != void.class ? ReflectionHelpers.defaultValueForType(type.getName()) : null;
        }
    }
}
