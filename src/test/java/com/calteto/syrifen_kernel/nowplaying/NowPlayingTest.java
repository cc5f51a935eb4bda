/*
 * Drives the now playing screen under Robolectric, opening each station from the home list against
 * stub API and stream servers started once for the class. The tests check branding, volume,
 * playback controls, stream errors, song titles and art, the circular menu, favourites, sharing,
 * the pre-roll video ad and web-only stations. Each test first goes back to a fresh install
 * through reset, which also binds a newly created radio service. The helper open then launches the
 * home, taps the station's row and builds the activity that tap started. Small static helpers read
 * texts, visibility, drawable resource ids and pixel colours; the native graphics mode and fixed
 * screen qualifiers let the pixel checks see drawn colours.
 */
package com.calteto.syrifen_kernel.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.NowPlayingActivity;
import com.calteto.syrifen_kernel.ui.customviews.LogoView;
import com.calteto.syrifen_kernel.utils.IcyMetadataParser;
import com.calteto.syrifen_kernel.utils.Utils;
import com.syrifen.syrifen.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The now playing screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingTest {
    /**
     * Static and package-visible so that other test classes can use the same servers and helpers.
     */
    static AppRun servers;
    /**
     * Set by reset as well, so tap reads the application the caller passed in.
     */
    static Application app;

    @BeforeClass
    public static void start() throws Exception {
        // Stub servers for the whole class; stations changed with updateStation stay changed for
        // later tests.
        servers = AppRun.startServers();
    }

    @AfterClass
    public static void stop() {
        servers.stop();
    }

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Every test starts from the same fresh install.
        reset(app);
    }

    /** A new install: empty store and preferences, no song yet, the radio service ready to bind. */
    static void reset(Application app) {
        // Updates the field for callers from other classes that pass in their own application.
        NowPlayingTest.app = app;
        AppRun.clearStore();
        // commit writes synchronously, so the cleared preferences hold before the next activity
        // reads them.
        PreferencesManager.getSharedPreferences(app).edit().clear().commit();
        Utils.setSocketAndOtherApiCallNull();
        // The last test's station may still poll its stream's titles: they are not this test's.
        IcyMetadataParser.stopRetrieving();
        // Song title and art are static fields, so a value left by the last test would show on
        // this screen.
        Utils.songInfo = null;
        Utils.songAlbumArt = null;
        // Robolectric binds nothing by itself: the service is created here and its binder
        // registered, so a bindService call for RadioService gets this instance.
        RadioService radio = Robolectric.buildService(RadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                radio.onBind(new Intent(app, RadioService.class)));
    }

    @Test
    public void openingAStationShowsItsBrandingAndTheVolumeBarFollowsTheSystem() {
        // A stream without titles, so the logo and the station's own track line stay.
        servers.api.updateStation("capesound", "{\"stream\": \"{stream}/podcast/episode.wav?paced\"}");
        NowPlayingActivity playing = open("Cape Sound");
        assertEquals(0xFFEF6C00, ((ColorDrawable) playing.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFFEF6C00, ((ColorDrawable) playing.findViewById(R.id.playerView).getBackground()).getColor());
        assertEquals("Table Bay College", text(playing, R.id.station_school_name));
        assertEquals("Cape Sound", text(playing, R.id.station_name));
        ImageView logo = playing.findViewById(R.id.station_logo_image_view);
        // Waits until the logo's first pixel has the colour of the stub's picture 105, which art
        // works out as rgb(156, 30, 186).
        AppRun.waitFor(() -> shown(logo) == art(105));
        LogoView ring = playing.findViewById(R.id.logo_view);
        // The ring around the logo starts turning once playback runs.
        AppRun.waitFor(() -> ring.getProgressAngle() > 0);
        assertEquals("Table Bay College : Cape Sound", text(playing, R.id.track_name));

        AudioManager audio = app.getSystemService(AudioManager.class);
        SeekBar volume = playing.findViewById(R.id.seek_bar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        // Changing the volume alone is not enough: the change notification for the music volume
        // setting is what the screen's observer reacts to.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        AppRun.idle();
        assertEquals(9, volume.getProgress());
        // Calls the listener as a user drag would (fromUser true), so the screen sets the system
        // volume to 4.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 4, true);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playPauseAndGoLiveDriveTheServiceAndTheScreenFollowsItsStates() {
        NowPlayingActivity playing = open("The Torch");
        ImageView button = playing.findViewById(R.id.play_pause_button);
        // Waits until playback runs and the button is enabled before tapping it.
        AppRun.waitFor(() -> icon(button) == R.drawable.pause && button.isEnabled());

        button.performClick();
        AppRun.waitFor(() -> icon(button) == R.drawable.play);
        // While paused, the track line shows the school and "paused".
        assertEquals("West Valley College : paused", text(playing, R.id.track_name));
        View goLive = playing.findViewById(R.id.go_live_layout);
        assertEquals(View.GONE, goLive.getVisibility());
        // Go live appears only after three seconds of fake clock time have passed in pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, goLive.getVisibility());

        // Go live hides at once and restarts playback.
        goLive.performClick();
        assertEquals(View.GONE, goLive.getVisibility());
        AppRun.waitFor(() -> icon(button) == R.drawable.pause);
        // Play, pause and play again, so that the screen follows the service through repeated
        // toggles.
        button.performClick();
        AppRun.waitFor(() -> icon(button) == R.drawable.play);
        button.performClick();
        AppRun.waitFor(() -> icon(button) == R.drawable.pause);
        assertTrue(button.isEnabled());
    }

    @Test
    public void aStreamThatKeepsFailingIsRetriedAndReportedOnTheFourthError() {
        NowPlayingActivity playing = open("Broken Air");
        ImageView button = playing.findViewById(R.id.play_pause_button);
        // A failing stream leaves the button disabled and dimmed to 0.6 while showing the pause
        // icon.
        AppRun.waitFor(() -> !button.isEnabled());
        assertEquals(R.drawable.pause, icon(button));
        assertEquals(0.6f, button.getAlpha(), 0.001f);
        // No report yet: the first errors are retried instead of reported.
        assertTrue(servers.api.streamReports("brokenair").isEmpty());
        AppRun.waitFor(() -> {
            // Advances the fake clock ten seconds per try so the retries run, until the stub has a
            // report.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return !servers.api.streamReports("brokenair").isEmpty();
        });
        AppRun.idle();
        // Exactly one report after the pending work has run, however many retries failed.
        assertEquals(1, servers.api.streamReports("brokenair").size());
    }

    @Test
    public void theSongTitleAndItsAlbumArtComeFromTheService() {
        NowPlayingActivity playing = open("Jazz Lane");
        // The back-reference makes the artist and song numbers match, e.g. "Artist 7 - Song 7".
        Pattern song = Pattern.compile("Artist (\\d+) - Song \\1");
        Matcher title = AppRun.waitFor(() -> {
            Matcher m = song.matcher(text(playing, R.id.track_name));
            return m.matches() ? m : null;
        });
        // The title the screen shows is the one stored in Utils.songInfo.
        assertEquals(title.group(), Utils.songInfo);
        ImageView art = playing.findViewById(R.id.station_logo_image_view);
        AppRun.waitFor(() -> {
            // The title is read again on each try because the song can change between checks; the
            // art must match the number of the title shown now.
            Matcher now = song.matcher(text(playing, R.id.track_name));
            return now.matches() && shown(art) == art(Integer.parseInt(now.group(1)));
        });
    }

    @Test
    public void theWheelOpensAndClosesItsItemsFollowTheTogglesAndStationAndEachOpensWhatItSays() {
        NowPlayingActivity playing = open("The Torch");
        ViewGroup wheel = playing.findViewById(R.id.circular_menu);
        List<String> items = new ArrayList<>();
        // Each wheel item carries its action name as its tag.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            items.add((String) wheel.getChildAt(i).getTag());
        }
        // The station's own podcast link takes the podcasts item's place.
        assertEquals(List.of("CHAT", "CALENDAR", "PHONE", "INFO", "FACEBOOK", "TWITTER", "INSTAGRAM", "TAG_PODCAST_LINK",
                "RADIO_CHART", "SHOP", "PLAYER", "STREAM"), items);
        View center = playing.findViewById(R.id.circle_menu_center);
        // Opening the wheel hides the play and share buttons; the second of fake time lets its
        // animation end.
        center.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(View.GONE, vis(playing, R.id.play_pause_button));
        assertEquals(View.GONE, vis(playing, R.id.share));
        center.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing leaves the wheel invisible rather than gone.
        assertEquals(View.INVISIBLE, wheel.getVisibility());
        assertEquals(View.VISIBLE, vis(playing, R.id.play_pause_button));
        assertEquals(View.VISIBLE, vis(playing, R.id.share));

        // Each tap opens what its item says, checked through the activity it starts.
        Intent info = tap(wheel, "INFO");
        assertEquals(CircleMenuActionActivity.ACTION_SHOW_INFO, info.getAction());
        assertEquals("wvtorch", info.getStringExtra(CircleMenuActionActivity.ARG_STATION_ID));
        assertEquals(CircleMenuActionActivity.ACTION_FACEBOOK, tap(wheel, "FACEBOOK").getAction());
        // Besides starting its activity, the Facebook item shows a toast.
        assertEquals("Facebook", ShadowToast.getTextOfLatestToast());
        assertEquals("instagram://user?username=torchradio", tap(wheel, "INSTAGRAM").getDataString());
        assertEquals("https://charts.example/", tap(wheel, "RADIO_CHART").getDataString());
        Intent player = tap(wheel, "PLAYER");
        assertEquals(CircleMenuActionActivity.ACTION_LINK, player.getAction());
        // Building the action activity from the intent shows that it loads the player link from
        // the app's resources.
        WebView page = Robolectric.buildActivity(CircleMenuActionActivity.class, player).setup().get().findViewById(R.id.webview);
        assertEquals(app.getString(R.string.player_link), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void closingTheWheelWhileAPodcastPlaysBringsBackGoLive() {
        NowPlayingActivity playing = open("The Torch");
        // As the podcast mini-player leaves them.
        PreferencesManager.setPodcastPlayPause(app, true);
        View goLive = playing.findViewById(R.id.go_live_layout);
        goLive.setVisibility(View.VISIBLE);
        View center = playing.findViewById(R.id.circle_menu_center);
        // Opens and then closes the wheel, with a second of fake time for each animation.
        for (int i = 0; i < 2; i++) {
            center.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // With the podcast flag set, closing the wheel leaves go live visible instead of hiding
        // it.
        assertEquals(View.VISIBLE, goLive.getVisibility());
    }

    @Test
    public void grantingTheNotificationPermissionOpensTheWakeUpPicker() {
        NowPlayingActivity playing = open("The Torch");
        playing.findViewById(R.id.wake_menu_item).performClick();
        // Robolectric records the permission request but does not answer it, so the test hands the
        // grant back through onRequestPermissionsResult.
        String[] asked = shadowOf(playing).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        playing.onRequestPermissionsResult(22, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
    }

    @Test
    public void theStarTogglesTheFavouriteShareOffersTheStationAndCloseGoesBack() {
        NowPlayingActivity playing = open("The Torch");
        ImageView star = playing.findViewById(R.id.favorite_icon);
        assertEquals(R.drawable.fx_star_outline_white, icon(star));
        star.performClick();
        // Each tap flips the favourite in Realm and swaps the star icon with it.
        assertTrue(RealmManager.realmManager().getStationById("wvtorch").getAttributes().isFavorite());
        assertEquals(R.drawable.fx_star_filled, icon(star));
        star.performClick();
        assertFalse(RealmManager.realmManager().getStationById("wvtorch").getAttributes().isFavorite());
        assertEquals(R.drawable.fx_star_outline_white, icon(star));

        playing.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing opens a chooser that wraps the share intent, with the station name, app name and
        // share link in its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hey! I'm listening to The Torch " + app.getString(R.string.app_name) + ". Join me "
                + LibCore.getCore().getShareLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        playing.findViewById(R.id.close_icon).performClick();
        // Close only finishes the activity.
        assertTrue(playing.isFinishing());
    }

    @Test
    public void thePreRollVideoAdCountsDownClosesAndThenTheScreenIsSetUp() {
        // Gives the station a pre-roll video, served by the stream stub, with a sponsor link on
        // the API stub.
        servers.api.updateStation("campusbeat", "{\"video\": {\"video_list\": [{\"video\": \"{stream}/podcast/episode.wav?paced\","
                + " \"video_identifier\": \"beat-ad\", \"link\": \"{api}/web/sponsor\"}]}}");
        NowPlayingActivity playing = open("Campus Beat");
        assertEquals(View.VISIBLE, vis(playing, R.id.ads_view));
        // The ad's layout is raised above the app bar.
        assertTrue(playing.findViewById(R.id.video_layout).getZ() > playing.findViewById(R.id.app_bar_layout).getZ());
        TextView timer = playing.findViewById(R.id.timer_text);
        AppRun.waitFor(() -> timer.getVisibility() == View.VISIBLE);
        // Either value may show, depending on whether a second has ticked before the check.
        assertTrue(timer.getText().toString().matches("02:00|01:59"));
        // The wheel stays empty and the live stream is not asked for while the ad runs.
        assertEquals(0, ((ViewGroup) playing.findViewById(R.id.circular_menu)).getChildCount());
        assertFalse(servers.stream.getRequests().stream().anyMatch(r -> r.startsWith("/live/campusbeat")));

        View close = playing.findViewById(R.id.close_video_ad);
        // An ad longer than 21 s can be closed 10 s in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Eight seconds in, the ad cannot be closed yet.
        assertEquals(View.GONE, close.getVisibility());
        // Eleven seconds in, the timer reads 01:4x and the close button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(timer.getText().toString().matches("01:4\\d"));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        AppRun.idle();
        assertEquals(View.GONE, vis(playing, R.id.ads_view));
        // Closing the ad fills the wheel with its 12 items and starts the live stream.
        assertEquals(12, ((ViewGroup) playing.findViewById(R.id.circular_menu)).getChildCount());
        AppRun.waitFor(() -> servers.stream.getRequests().stream().anyMatch(r -> r.startsWith("/live/campusbeat")));
    }

    @Test
    public void aWebOnlyStationShowsItsPageAndBackStepsThroughItsHistory() {
        NowPlayingActivity playing = open("Big Deals");
        // A web-only station shows a web view, with its school but no station name.
        assertEquals(View.VISIBLE, vis(playing, R.id.social_web_view));
        assertEquals("Deals Network", text(playing, R.id.station_school_name));
        assertEquals("", text(playing, R.id.station_name));
        WebView web = playing.findViewById(R.id.social_view_home_screen);
        String page = servers.api.url() + "/web/bigdeals";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView keeps no history of its own: each loaded page is added as a WebView would.
        shadowOf(web).pushEntryToHistory(page);
        // The client keeps the tapped link in the view, so it loads in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(page + "-more"));
        assertEquals(page + "-more", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(page + "-more");

        // The first back steps to the station page and keeps the screen open; the second finishes
        // it.
        playing.onBackPressed();
        assertEquals(page, web.getOriginalUrl());
        assertFalse(playing.isFinishing());
        playing.onBackPressed();
        assertTrue(playing.isFinishing());
    }

    /** Opens the station from the home list, as its row's tap does. */
    static NowPlayingActivity open(String name) {
        // Launching first lets the home fetch the stations, so the row exists.
        MainActivity home = AppRun.launch(MainActivity.class);
        // Waits until a row showing the name appears, then taps it.
        AppRun.waitFor(() -> AppRun.rowOf(home.getWindow().getDecorView(), name)).performClick();
        // Robolectric only records the started intent, so the activity is built from it here.
        return Robolectric.buildActivity(NowPlayingActivity.class, AppRun.nextStarted(NowPlayingActivity.class)).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int vis(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static int icon(ImageView view) {
        // The resource id the drawable was loaded from, which the tests compare with R.drawable
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The colour of the stub's picture /art/n.png. */
    private static int art(int n) {
        // The stub's colour for picture n. For n = 105: 6300, 11550 and 17850 keep their low
        // bytes, giving rgb(156, 30, 186).
        return Color.rgb((n * 60) & 0xff, (n * 110) & 0xff, (n * 170) & 0xff);
    }

    /** The colour the image view shows (real pixels under the native graphics mode), or 0. */
    private static int shown(ImageView view) {
        // Reads only the top-left pixel, so any picture with the same colour there compares equal.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /** Taps the wheel's item and returns the activity it starts. */
    private static Intent tap(ViewGroup wheel, String action) {
        wheel.findViewWithTag(action).performClick();
        // The last activity started by the tap, taken off Robolectric's record.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A tap on a link to url, as the WebView hands it to its client (only getUrl is asked). */
    private static WebResourceRequest request(String url) {
        // Every method on the proxy returns the same Uri, whatever it is called for.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

}
