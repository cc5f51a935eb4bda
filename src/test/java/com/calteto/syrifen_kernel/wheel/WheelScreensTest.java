/*
 * Drives the app from its launcher through the now-playing wheel and checks the screens each wheel
 * item opens, using the stub servers started once for the class. setUp clears the store, binds a
 * real RadioService, taps a station row on the home screen, builds the now-playing screen from the
 * intent that tap started, and opens the wheel. Each test then taps items through open or
 * wheelItem, which build the started CircleMenuActionActivity from its intent. The helpers poll
 * lists and feeds with AppRun.waitFor, returning null until the wanted text appears.
 */
package com.calteto.syrifen_kernel.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseMessage.Message;
import com.calteto.syrifen_kernel.model.apipodcast.TempDataHolder;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.NowPlayingActivity;
import com.calteto.syrifen_kernel.ui.fragments.ChatFragment;
import com.calteto.syrifen_kernel.ui.fragments.LinkFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.syrifen_kernel.utils.youtube.YouTubeUriExtractor;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.syrifen.syrifen.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The screens the wheel of now playing opens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WheelScreensTest {
    /**
     * Shared by every test in the class; started in startServers and stopped in stopServers.
     */
    private static AppRun servers;
    private Application app;
    /**
     * The now-playing screen whose wheel each test taps; built fresh in setUp.
     */
    private NowPlayingActivity playing;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = AppRun.startServers();
        // Points the video link extractor at the stub API, so the video address checked in the
        // feeds test comes from the stub servers rather than the network.
        System.setProperty(YouTubeUriExtractor.SOURCE_PROPERTY, servers.api.url());
    }

    @AfterClass
    public static void stopServers() {
        // The property is cleared before the servers stop, so nothing read afterwards points at a
        // closed port.
        System.clearProperty(YouTubeUriExtractor.SOURCE_PROPERTY);
        servers.stop();
    }

    @Before
    public void setUp() {
        // Each test starts from an empty store, so messages and podcasts saved by an earlier test
        // cannot show up in this one.
        AppRun.clearStore();
        app = ApplicationProvider.getApplicationContext();
        RadioService radio = Robolectric.buildService(RadioService.class).create().get();
        // Registers the created service's binder for RadioService, so the app's bindService calls
        // connect to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.onBind(new Intent(app, RadioService.class)));
        MainActivity home = AppRun.launch(MainActivity.class);
        View root = home.getWindow().getDecorView();
        // The home screen is laid out tall so the station row exists and is laid out before it is
        // looked for; waitFor polls until rowOf finds it, then the row is tapped.
        AppRun.waitFor(() -> AppRun.rowOf(tall(root), "The Torch")).performClick();
        // The tap only records the start of NowPlayingActivity; the screen is built here from that
        // intent, as Android would build it.
        playing = Robolectric.buildActivity(NowPlayingActivity.class, AppRun.nextStarted(NowPlayingActivity.class)).setup().get();
        AppRun.idle();
        // Tapping the wheel's centre opens it, so its item views can then be tapped.
        playing.findViewById(R.id.circle_menu_center).performClick();
        // Drains every start recorded so far, so later nextStarted and getNextStartedActivity
        // calls see only what the wheel's items start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the wheel's items start is looked at
        }
    }

    @Test
    public void wheelItemsOpenTheirScreens() throws Exception {
        // Chat: the messages kept on the device, then the chat socket's new ones (kept too).
        Message stored = new Gson().fromJson("{\"id\":\"m1\",\"type\":\"message\",\"attributes\":{\"text\":\"Rock &amp; roll\\nall night\",\"user\":{\"id\":\"u1\",\"name\":\"Ann\"}}}", Message.class);
        // The message is saved under the station's chat room key, which is the same key the socket
        // messages below use.
        RealmManager.realmManager().saveSingleMessage(stored, "chat-wvtorch");
        FragmentActivity chat = open("CHAT", CircleMenuActionActivity.ACTION_CHAT);
        assertTrue(shown(chat) instanceof ChatFragment);
        // The row shows the sender's name, a colon and the text, with the stored &amp; turned back
        // into & and the newline kept.
        assertEquals("Ann: Rock & roll\nall night", text(AppRun.waitFor(() -> listWith(chat, "Ann"))));

        // Waits up to 5 s for the chat screen's socket to join the room, since messages sent
        // before it joins would not reach it.
        assertTrue(servers.chat.awaitClients("chat-wvtorch", 1, 5000));
        servers.chat.sendMessage("chat-wvtorch", "m2", "u2", "Ben", "Play some jazz", null);
        // A message for another station's room: the list must stay at two rows, so the screen
        // keeps only its own room's messages.
        servers.chat.sendMessage("chat-campusbeat", "m3", "u3", "Cy", "Other station", null);
        ListView list = AppRun.waitFor(() -> listWith(chat, "Ben: Play some jazz"));
        AppRun.idle();
        assertEquals(2, list.getCount());
        // Two stored messages shows the socket message was saved alongside the one saved before
        // the screen opened.
        assertEquals(2, RealmManager.realmManager().getMessages("chat-wvtorch").size());

        FragmentActivity calendar = open("CALENDAR", CircleMenuActionActivity.ACTION_SHOW_CALENDAR);
        ListView events = AppRun.waitFor(() -> listWith(calendar, "Top 20 Countdown"));
        assertTrue(text(events).contains("Morning Show"));
        // Tapping the first event must replace the list with an EventDetailFragment in the same
        // container.
        events.performItemClick(events.getChildAt(0), 0, 0);
        AppRun.idle();
        Fragment details = shown(calendar);
        assertTrue(details instanceof EventDetailFragment);
        assertTrue(AppRun.screenTexts(details.requireView()).contains("The Torch"));

        String info = AppRun.screenTexts(open("INFO", CircleMenuActionActivity.ACTION_SHOW_INFO).getWindow().getDecorView());
        assertTrue(info, info.contains("Student radio of West Valley College.") && info.contains("+15550100102") && info.contains("studio@torch.example"));
        String stream = AppRun.screenTexts(open("STREAM", CircleMenuActionActivity.ACTION_STREAM).getWindow().getDecorView());
        assertTrue(stream, stream.contains(servers.stream.url("/live/wvtorch")) && stream.contains("mp3, 128 kbps"));
        // The item tagged SHOP is the one that starts ACTION_SPORT.
        assertTrue(AppRun.screenTexts(open("SHOP", CircleMenuActionActivity.ACTION_SPORT).getWindow().getDecorView()).contains("West Valley College"));

        // The station's podcast item: the episodes from the API; a pick is played back in now playing.
        FragmentActivity podcasts = open("TAG_PODCAST_LINK", CircleMenuActionActivity.ACTION_PODCAST_LINK);
        ListView episodes = AppRun.waitFor(() -> listWith(podcasts, "Episode 3"));
        // Picks the second episode (position 1); the screen finishes and leaves that position in
        // the shared holder for now playing.
        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        assertTrue(podcasts.isFinishing());
        assertEquals(1, TempDataHolder.getInstance().getIntPair().getSecond());
        assertEquals(3, RealmManager.realmManager().getAllPodcastChannels().get(0).getEpisodes().size());
        // The holder is shared process-wide, so the pick is cleared to keep it from reaching later
        // tests.
        TempDataHolder.getInstance().getIntPair().clear();
    }

    @Test
    public void feedsShowPostsWithTextAndImagesAndAnImageZooms() {
        // Without the networks' own apps installed, the in-app feeds open.
        shadowOf(app).checkActivities(true);
        // A post with both an image and a video link, so the feed must choose the player over the
        // image for it.
        servers.api.addPost("wvtorch", "facebook", "Watch the session", servers.stream.url("/art/406.png"), "https://youtu.be/abcdefghijk");
        FragmentActivity facebook = open("FACEBOOK", CircleMenuActionActivity.ACTION_FACEBOOK);
        RecyclerView posts = AppRun.waitFor(() -> feedWith(facebook, "Spring concert line-up is out!"));
        String texts = AppRun.screenTexts(posts);
        assertTrue(texts, texts.contains("Watch the session") && texts.contains("3 shares") && texts.contains("Thanks to all who called in this morning."));
        PlayerView video = posts.getChildAt(0).findViewById(R.id.social_player);
        AppRun.waitFor(() -> video.getPlayer() != null);
        // The player's media is the stub stream address with the video id and q=720, so the 720p
        // stream was the one picked.
        assertEquals(servers.stream.url("/podcast/episode.wav?video=abcdefghijk&q=720"),
                video.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(View.GONE, posts.getChildAt(0).findViewById(R.id.social_image_feed).getVisibility());
        // Posts are newest first here: the added video post is row 0 and an image post is row 1.
        zoomsTheImageOf(facebook, posts.getChildAt(1));
        // A row the list reuses for another post shows that post's media alone.
        assertEquals(View.VISIBLE, rebind(posts, 1, 0).findViewById(R.id.social_player).getVisibility());

        FragmentActivity twitter = open("TWITTER", CircleMenuActionActivity.ACTION_TWITTER);
        RecyclerView tweets = AppRun.waitFor(() -> feedWith(twitter, "On air now: the Morning Show"));
        assertTrue(AppRun.screenTexts(tweets).contains("torchradio"));
        zoomsTheImageOf(twitter, tweets.getChildAt(0));
        // Rebinding the image row to a post without an image must hide the image view the row
        // showed before.
        assertEquals(View.GONE, rebind(tweets, 0, 1).findViewById(R.id.social_image_feed).getVisibility());

        FragmentActivity instagram = open("INSTAGRAM", CircleMenuActionActivity.ACTION_INSTAGRAM);
        RecyclerView photos = AppRun.waitFor(() -> feedWith(instagram, "Studio B after the refit"));
        ImageView photo = photos.getChildAt(0).findViewById(R.id.social_image_feed);
        AppRun.waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.social_player).getVisibility());
        assertEquals(View.VISIBLE, rebind(photos, 0, 1).findViewById(R.id.social_player).getVisibility());
        // A rebound video row lets its earlier player go.
        Player earlier = ((PlayerView) photos.getChildAt(1).findViewById(R.id.social_player)).getPlayer();
        // Binding the video row again, even to the same post, must stop its earlier player, which
        // then reports STATE_IDLE.
        rebind(photos, 1, 1);
        assertEquals(Player.STATE_IDLE, earlier.getPlaybackState());
        // Checking is switched back off so later starts are only recorded, as in the other tests.
        shadowOf(app).checkActivities(false);

        // A station with no such account: the API's refusal is shown.
        Intent none = CircleMenuActionActivity.getCallingIntent(app, CircleMenuActionActivity.ACTION_FACEBOOK, "jazzlane");
        // The screen is built directly with a station key, without the wheel, since that station
        // is not the one playing.
        Robolectric.buildActivity(CircleMenuActionActivity.class, none).setup();
        // (Looked for among the dialogs shown: the fake clock may also have raised the player's slow-network popup.)
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains("no facebook account")));

        // A station no longer kept on the device, and a video with no 720p stream: the posts still show.
        AppRun.clearStore();
        servers.api.addPost("wvtorch", "facebook", "Low-res clip", null, "https://youtu.be/lowres-only");
        for (String action : new String[]{CircleMenuActionActivity.ACTION_FACEBOOK, CircleMenuActionActivity.ACTION_TWITTER}) {
            FragmentActivity feed = Robolectric.buildActivity(CircleMenuActionActivity.class, CircleMenuActionActivity.getCallingIntent(app, action, "wvtorch")).setup().get();
            // The facebook action waits for the low-res post, the twitter action for a tweet, so
            // both feeds show without a stored station.
            AppRun.waitFor(() -> feedWith(feed, action.endsWith("K") ? "Low-res clip" : "On air now"));
        }
        // A request naming the low-res video shows the extractor still asked for it even though no
        // 720p stream exists.
        AppRun.waitFor(() -> servers.api.requests().stream().anyMatch(r -> r.contains("lowres-only")));
        AppRun.idle();
    }

    @Test
    public void webItemShowsItsPageInsideAndATelLinkLeavesTheApp() {
        FragmentActivity web = open("PLAYER", CircleMenuActionActivity.ACTION_LINK);
        assertTrue(shown(web) instanceof LinkFragment);
        WebView page = web.findViewById(R.id.webview);
        // The page first loaded is the player_link string resource, not an address from the API.
        assertEquals(app.getString(R.string.player_link), shadowOf(page).getLastLoadedUrl());

        String more = servers.api.url() + "/web/player-more";
        // An http address is loaded in the same WebView (true means the client handled it), so no
        // activity is started.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(more)));
        assertEquals(more, shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A tel: link is handed to the system as an ACTION_VIEW intent, and the WebView keeps the
        // page it had.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("tel:+15550100101"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+15550100101", call.getDataString());
        assertEquals(more, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void phoneItemAsksForTheCallPermissionThenOffersTheCall() {
        wheelItem("PHONE").performClick();
        // Without the permission granted, tapping the item first asks for CALL_PHONE and explains
        // why with a toast.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(playing).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(app.getString(R.string.must_grant_call_permission), ShadowToast.getTextOfLatestToast());
        // Consumes the recorded permission request so that the call intent read at the end is the
        // next started activity.
        shadowOf(app).getNextStartedActivity();
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // request code 2.
        playing.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // (The fake clock may have raised the player's slow-network popup meanwhile: not the offer.)
        assertTrue(shown == null || !String.valueOf(shadowOf(shown).getMessage()).equals(app.getString(R.string.call_station, "The Torch")));

        // The permission is granted in the shadow before the granted result, since the call path
        // may check it again.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        playing.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.call_station, "The Torch"), String.valueOf(shadowOf(offer).getMessage()));
        // Accepting the offer starts ACTION_CALL with the station's number directly, unlike the
        // WebView's tel: link, which uses ACTION_VIEW.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100101", call.getDataString());
    }

    /** Taps the wheel's item; returns the screen it starts, built as Android would. */
    private FragmentActivity open(String item, String action) {
        // The tap only records the start; nextStarted waits for it and fails if another activity
        // class was started.
        wheelItem(item).performClick();
        Intent next = AppRun.nextStarted(CircleMenuActionActivity.class);
        assertEquals(action, next.getAction());
        // The screen is built and resumed from the recorded intent, then idled so its fragment is
        // attached before it is checked.
        FragmentActivity screen = Robolectric.buildActivity(CircleMenuActionActivity.class, next).setup().get();
        AppRun.idle();
        assertNotNull(shown(screen));
        return screen;
    }

    private View wheelItem(String item) {
        // Wheel items are found by their view tag, so the string passed must match the tag
        // exactly.
        return playing.findViewById(R.id.circular_menu).findViewWithTag(item);
    }

    private void zoomsTheImageOf(FragmentActivity screen, View row) {
        ImageView thumb = row.findViewById(R.id.social_image_feed);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The thumbnail loads in the background, so the click waits until a drawable is set.
        AppRun.waitFor(() -> thumb.getDrawable() != null);
        thumb.performClick();
        ImageView zoomed = screen.findViewById(R.id.expanded_image);
        assertEquals(View.VISIBLE, zoomed.getVisibility());
        // The zoomed view must show the very drawable of the thumbnail, not a copy loaded again.
        assertSame(thumb.getDrawable(), zoomed.getDrawable());
        // Lets the zoom animation finish before tapping the zoomed image to close it.
        AppRun.idle();
        zoomed.performClick();
        AppRun.idle();
        assertEquals(View.GONE, zoomed.getVisibility());
        // After closing, the thumbnail must be back at full opacity.
        assertEquals(1f, thumb.getAlpha(), 0f);
    }

    /** Binds the row to another post, as a scrolled list reuses it. */
    @SuppressWarnings("unchecked")
    private static View rebind(RecyclerView list, int row, int post) {
        // The row index is a child position in the laid-out list, and post is an adapter position;
        // binding post 1 into row 0 mimics a scroll that reuses the row.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(row));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, post);
        return holder.itemView;
    }

    private static Fragment shown(FragmentActivity screen) {
        // Every screen puts its fragment in the same container, so null means nothing was shown.
        return screen.getSupportFragmentManager().findFragmentById(R.id.circle_menu_action_container);
    }

    private static ListView listWith(FragmentActivity screen, String text) {
        ListView list = screen.findViewById(R.id.wheel_list);
        // Returns null while the list is missing or lacks the text, so waitFor keeps polling until
        // it shows.
        return list != null && text(list).contains(text) ? list : null;
    }

    private static String text(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are joined with "|": items "a" and "b" give "a|b".
            out.append(i == 0 ? "" : "|").append(list.getItemAtPosition(i));
        }
        return out.toString();
    }

    private static RecyclerView feedWith(FragmentActivity screen, String text) {
        // Lays out again on every poll, so rows for posts that arrived since the last poll get
        // bound.
        tall(screen.getWindow().getDecorView());
        RecyclerView list = screen.findViewById(R.id.social_list);
        return AppRun.screenTexts(list).contains(text) ? list : null;
    }

    /** Lays the window out tall, so that whole lists are laid out (and bound). */
    private static View tall(View root) {
        // Measures exactly 1080 wide and 4000 high, tall enough that the lists' rows are all laid
        // out and bound.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }

    private static WebResourceRequest request(String url) {
        // A minimal main-frame GET request with a user gesture and no headers, enough for the
        // WebView client's shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
