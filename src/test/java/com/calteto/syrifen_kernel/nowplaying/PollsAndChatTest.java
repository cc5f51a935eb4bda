/*
 * Drives the now-playing screen under Robolectric against the stub API and chat servers that
 * NowPlayingTest starts once per class and resets before each test. Each test opens a station
 * through NowPlayingTest.open and polls with AppRun.waitFor until a card appears. It then clicks
 * through the card and checks both the views and what the stub recorded: tallies, chat users,
 * contest entrants and socket connections. Server changes arrive either through the stub API,
 * which starts and stops polls, or as raw events sent on a station's chat channel. signIn logs the
 * test user in directly through ApiManager and stores the result in RealmManager; signInOn does
 * the same while a screen is already open, then cycles that screen's lifecycle on the same
 * instance.
 */
package com.calteto.syrifen_kernel.nowplaying;

import static com.calteto.syrifen_kernel.nowplaying.NowPlayingTest.open;
import static com.calteto.syrifen_kernel.nowplaying.NowPlayingTest.servers;
import static com.calteto.syrifen_kernel.nowplaying.NowPlayingTest.text;
import static com.calteto.syrifen_kernel.nowplaying.NowPlayingTest.vis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.calteto.syrifen_kernel.stub.StubApiServer;
import com.calteto.syrifen_kernel.ui.activities.AuthActivity;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.NowPlayingActivity;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.utils.Utils;
import com.google.gson.Gson;
import com.syrifen.syrifen.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** The pinned DJ message, polls and contests, and the chat socket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class PollsAndChatTest {
    /**
     * Application context, fetched fresh in setUp for every test.
     */
    private Application app;
    /**
     * Session token saved by signInOn, so a test can later call the API as the signed-in user; the
     * activation test declares its own local jwt instead.
     */
    private String jwt;

    @BeforeClass
    public static void start() throws Exception {
        // Delegates to NowPlayingTest, so both classes run against the same stub servers and the
        // same fixture stations.
        NowPlayingTest.start();
    }

    @AfterClass
    public static void stop() {
        NowPlayingTest.stop();
    }

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // The logged-out tests depend on this running before every test, so no sign-in or server
        // change from an earlier test carries over.
        NowPlayingTest.reset(app);
    }

    @Test
    public void thePinnedDjMessageShowsOpensChatAndItsCloseHidesIt() {
        NowPlayingActivity playing = open("The Torch");
        View pinned = playing.findViewById(R.id.fixed_item_layout_two);
        // The pinned message arrives asynchronously, so the view is polled until visible rather
        // than checked right after open.
        AppRun.waitFor(() -> pinned.getVisibility() == View.VISIBLE);
        assertEquals("DJ Sam", text(playing, R.id.fixed_chat_name));
        assertEquals("Request line is open till 9 tonight!", text(playing, R.id.fixed_chat_message));
        // The message is also kept in Realm under the chat channel id, which these tests form as
        // "chat-" plus the station id.
        assertNotNull(RealmManager.realmManager().getPinnedMessage("chat-wvtorch"));

        pinned.performClick();
        // Tapping the pin does not open chat in place; it starts CircleMenuActionActivity with the
        // chat action for the same station id.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(CircleMenuActionActivity.ACTION_CHAT, chat.getAction());
        assertEquals("wvtorch", chat.getStringExtra(CircleMenuActionActivity.ARG_STATION_ID));
        // The close button hides the pinned card as GONE, so it no longer takes up layout space.
        playing.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, pinned.getVisibility());
    }

    @Test
    public void aLoggedOutUserSeesThePollAndAVoteAsksToSignIn() {
        // The poll exists on the server before the screen opens, so it is already there when the
        // screen first loads.
        int poll = servers.api.startPoll("capesound", "Best beach?", "Camps Bay", "Muizenberg");
        NowPlayingActivity playing = open("Cape Sound");
        View card = playing.findViewById(R.id.poll_view);
        AppRun.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Best beach?", text(playing, R.id.poll_question));
        // Tapping the card expands it and fills the pre-vote list with one row per answer, in the
        // order the poll was created with.
        card.performClick();
        ViewGroup answers = playing.findViewById(R.id.poll_items_pre_vote);
        assertEquals("Camps Bay\nMuizenberg\n", AppRun.screenTexts(answers));

        // While logged out, tapping an answer only raises the sign-in dialog.
        answers.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.chat_auth_message), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must start AuthActivity and finish the now-playing screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(playing.isFinishing());
        // Both tallies stay at zero and the station chat has no users, so nothing reached the
        // server before sign-in.
        assertEquals(Map.of("Camps Bay", 0, "Muizenberg", 0), servers.api.tally(poll));
        assertTrue(servers.api.chatUsers("chat-capesound").isEmpty());
    }

    @Test
    public void aLoggedInVoteShowsTheResultsAndAClosedPollStaysClosed() {
        // Signs in before opening, so the screen loads as a logged-in user and the vote is
        // accepted.
        signIn();
        NowPlayingActivity playing = open("The Torch");
        View card = playing.findViewById(R.id.poll_view);
        AppRun.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Best study snack?", text(playing, R.id.poll_question));
        card.performClick();
        ViewGroup answers = playing.findViewById(R.id.poll_items_pre_vote);
        // Picks the second answer; the tally check below confirms it is the one titled Pizza.
        answers.getChildAt(1).performClick();
        ViewGroup results = playing.findViewById(R.id.poll_items_after_vote);
        AppRun.waitFor(() -> results.getVisibility() == View.VISIBLE);
        // activeIds with false lists the station's polls, and the first is the one shown; the
        // contest tests pass true to find contests.
        assertEquals(1, (int) servers.api.tally(servers.api.activeIds("wvtorch", false).get(0)).get("Pizza"));
        // endsWith skips the text above the rows; with one vote in total, the chosen answer shows
        // 100% and each other answer 0%.
        assertTrue(AppRun.screenTexts(results).endsWith("Coffee\n0%\nPizza\n100%\nFruit\n0%\n"));
        assertEquals(View.GONE, answers.getVisibility());

        // After the card taps, poll_expand dismisses the answered poll and the card must end up
        // GONE.
        card.performClick();
        card.performClick();
        playing.findViewById(R.id.poll_expand).performClick();
        assertEquals(View.GONE, card.getVisibility());
        // A fresh screen for the same station must keep the closed poll hidden; waiting for the
        // contest card and idling first means the station's cards have loaded before poll_view is
        // checked.
        NowPlayingActivity again = open("The Torch");
        AppRun.waitFor(() -> vis(again, R.id.contest_view) == View.VISIBLE);
        AppRun.idle();
        assertEquals(View.GONE, vis(again, R.id.poll_view));
    }

    @Test
    public void aContestEntryIsSentAndTheScreenWishesGoodLuck() {
        signIn();
        NowPlayingActivity playing = open("Jazz Lane");
        View card = playing.findViewById(R.id.contest_view);
        AppRun.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("A Jazz Lane T-shirt", text(playing, R.id.contest_prize));
        View enter = playing.findViewById(R.id.enter_contest_button);
        assertEquals(View.GONE, enter.getVisibility());
        card.performClick();
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        AppRun.waitFor(() -> vis(playing, R.id.good_luck_text) == View.VISIBLE);
        int contest = servers.api.activeIds("jazzlane", true).get(0);
        assertEquals(List.of("alice"), servers.api.contestEntrants(contest));
        assertEquals(View.GONE, enter.getVisibility());
    }

    @Test
    public void aPollStartedChangedAndStoppedOnTheServerReachesTheOpenScreen() throws Exception {
        NowPlayingActivity playing = open("Rock Hall");
        // Waits until the screen's socket has joined the channel, so the events sent below have a
        // listener.
        AppRun.idle();
        assertTrue(servers.chat.awaitClients("chat-rockhall", 1, 10_000));
        View card = playing.findViewById(R.id.poll_view);
        // Rock Hall starts with no poll and no pinned message; both cards are hidden.
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, vis(playing, R.id.fixed_item_layout_two));

        // A poll started on the stub API while the screen is open must appear without reopening
        // the screen.
        int poll = servers.api.startPoll("rockhall", "Encore?", "Yes");
        AppRun.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Encore?", text(playing, R.id.poll_question));
        // The raw poll_answer:created event ties a new answer to the running poll through poll_id;
        // the list must grow from one row to two.
        servers.chat.send("chat-rockhall", "poll_answer:created",
                "{\"id\": 9001, \"type\": \"answer\", \"attributes\": {\"title\": \"No\", \"poll_id\": " + poll + "}}");
        ViewGroup answers = playing.findViewById(R.id.poll_items_pre_vote);
        AppRun.waitFor(() -> answers.getChildCount() == 2);
        assertEquals("Yes\nNo\n", AppRun.screenTexts(answers));
        // Stopping the poll on the server hides the card again on the open screen.
        servers.api.stopPoll(poll);
        AppRun.waitFor(() -> card.getVisibility() == View.GONE);
    }

    @Test
    public void aLoggedInUserIsActivatedForTheChatKeepsOwnMediaAndASocketErrorLogsOut() {
        String jwt = signIn();
        // Counts the connections that already exist, so the check below looks only at sockets
        // opened after this point.
        int before = servers.chat.connections().size();
        NowPlayingActivity playing = open("The Torch");
        // Opening the screen while signed in must register the user as a chat user for the station
        // on the API.
        AppRun.waitFor(() -> servers.api.chatUsers("chat-wvtorch").contains("alice"));
        AppRun.waitFor(() -> servers.chat.connections().subList(before, servers.chat.connections().size()).contains("chat-wvtorch"));
        // Once activated, the user's own messages with media are kept.
        AppRun.waitFor(() -> Utils.isChatApiImplemented);
        // The message is sent under the stored user's own id and carries a media URL; it must be
        // saved as the channel's only message.
        servers.chat.sendMessage("chat-wvtorch", "m7", RealmManager.realmManager().getUser().getId(), "Alice", "Me at the show", "http://127.0.0.1/a.png");
        AppRun.waitFor(() -> RealmManager.realmManager().getMessages("chat-wvtorch").size() == 1);

        // A 401 error on the socket must log the user out locally and end the session on the
        // server, where usernameFor then gives null.
        servers.chat.sendError("chat-wvtorch", 401, "Your session has ended.");
        AppRun.waitFor(() -> !RealmManager.realmManager().isUserLoggedIn());
        AppRun.waitFor(() -> servers.api.usernameFor(jwt) == null);
        // The logout must leave the now-playing screen running.
        assertFalse(playing.isFinishing());
    }

    @Test
    public void aPollAnswerAddedAfterSigningInOnTheOpenScreenIsOfferedToVote() throws Exception {
        // The poll exists before signInOn opens the screen, so signInOn's wait on the poll card is
        // met.
        int poll = servers.api.startPoll("rockhall", "Encore?", "Yes");
        NowPlayingActivity playing = signInOn("Rock Hall", R.id.poll_view);
        // Sent after the screen went through the sign-in lifecycle cycle, so this checks that the
        // socket still updates the poll afterwards.
        servers.chat.send("chat-rockhall", "poll_answer:created", answer(9101, "No", poll));
        ViewGroup answers = playing.findViewById(R.id.poll_items_pre_vote);
        AppRun.waitFor(() -> answers.getChildCount() == 2);
        servers.api.stopPoll(poll);
    }

    @Test
    public void aContestAnsweredElsewhereAfterSigningInOnTheOpenScreenShowsItsResults() throws Exception {
        NowPlayingActivity playing = signInOn("The Torch", R.id.contest_view);
        // Each contest row carries its answer as the view tag; the first row's answer supplies
        // both the question's poll id and the answer id.
        Datum_ lanterns = (Datum_) ((ViewGroup) playing.findViewById(R.id.contest_items_pre_vote)).getChildAt(0).getTag();
        int question = lanterns.getAttributes().getPollId();
        // The vote goes straight through ApiManager with the saved token rather than through the
        // screen, and blockingFirst waits for the API to answer.
        ApiManager.sendPollResponse(app, String.valueOf(question), lanterns.getId(), jwt).blockingFirst();
        // The added answer makes the open screen show the contest results, because the user has
        // already voted; the new answer appears at 0%.
        servers.chat.send("chat-wvtorch", "poll_answer:created", answer(9102, "The Comets", question));
        ViewGroup results = playing.findViewById(R.id.contest_items_after_vote);
        AppRun.waitFor(() -> results.getVisibility() == View.VISIBLE);
        // The single vote gives the first answer 100% and every other answer 0%.
        assertTrue(AppRun.screenTexts(results).endsWith("The Lanterns\n100%\nNight Owls\n0%\nThe Comets\n0%\n"));
    }

    @Test
    public void aPollAnswerAddedBesideAnEntryOnlyContestReachesThePoll() throws Exception {
        NowPlayingActivity playing = open("Jazz Lane");
        AppRun.waitFor(() -> vis(playing, R.id.contest_view) == View.VISIBLE);
        // The poll here runs next to an entry-only contest; the socket must be joined before the
        // poll starts.
        assertTrue(servers.chat.awaitClients("chat-jazzlane", 1, 10_000));
        int poll = servers.api.startPoll("jazzlane", "Encore?", "Yes");
        ViewGroup answers = playing.findViewById(R.id.poll_items_pre_vote);
        // The poll reaches the open screen with its one answer before the answer event is sent.
        AppRun.waitFor(() -> answers.getChildCount() == 1);
        // The answer event must update the poll's list and not the contest card.
        servers.chat.send("chat-jazzlane", "poll_answer:created", answer(9103, "No", poll));
        AppRun.waitFor(() -> answers.getChildCount() == 2);
        servers.api.stopPoll(poll);
    }

    @Test
    public void aSocketErrorOnAWebOnlyStationLogsOut() throws Exception {
        signIn();
        // Same 401 logout path as above, for a station the test opens without waiting on any card.
        open("Big Deals");
        assertTrue(servers.chat.awaitClients("chat-bigdeals", 1, 10_000));
        servers.chat.sendError("chat-bigdeals", 401, "Your session has ended.");
        AppRun.waitFor(() -> !RealmManager.realmManager().isUserLoggedIn());
    }

    /** Opens the station logged out; once its card shows, Alice signs in from the drawer and comes back. */
    private NowPlayingActivity signInOn(String name, int card) throws Exception {
        // Launches home and taps the station's row, then builds the screen from the intent that
        // tap recorded, because Robolectric records started activities without creating them.
        MainActivity home = AppRun.launch(MainActivity.class);
        AppRun.waitFor(() -> AppRun.rowOf(home.getWindow().getDecorView(), name)).performClick();
        ActivityController<NowPlayingActivity> screen = Robolectric.buildActivity(NowPlayingActivity.class,
                AppRun.nextStarted(NowPlayingActivity.class)).setup();
        AppRun.waitFor(() -> vis(screen.get(), card) == View.VISIBLE);
        // The channel id is read from HomeFragment's shared socket helper, so it matches whichever
        // station is open.
        assertTrue(servers.chat.awaitClients(HomeFragment.mChatSocketHelper.getChatId(), 1, 10_000));
        // Signing in only after the card shows means the screen was built while logged out.
        jwt = signIn();
        // A full pause, stop, restart, start and resume cycle on the same instance makes the
        // screen go through its resume path with the new login.
        return screen.pause().stop().restart().start().resume().get();
    }

    /**
     * Builds a poll_answer:created payload; the title is inserted without escaping, so it must not
     * contain quotes or backslashes.
     */
    private static String answer(int id, String title, int poll) {
        return "{\"id\": " + id + ", \"type\": \"answer\", \"attributes\": {\"title\": \"" + title + "\", \"poll_id\": " + poll + "}}";
    }

    /** Alice signs in with the temporary password the API sent her; returns her session token. */
    private String signIn() {
        Gson gson = new Gson();
        // Moves the stub clock past the code cooldown, so a new temporary password can be
        // requested even if the previous test just asked for one.
        servers.api.advanceClock(StubApiServer.CODE_COOLDOWN_MS);
        // Gson's fromJson accepts the unquoted, lenient JSON and fills the request object.
        ApiManager.requestTempPassword(app, gson.fromJson("{data: {type: user, id: '15550001111'}}", RequestTempPassword.class))
                .blockingFirst();
        // The login gives the number in a formatted form, while the stub's lastCode looks up the
        // code sent by the digits alone.
        RequestLogin login = gson.fromJson("{data: {type: user, id: '+1 555 000 1111', attributes: {password: '"
                + servers.api.lastCode("15550001111") + "'}}}", RequestLogin.class);
        ApiResponseActivate user = ApiManager.login(app, login).blockingFirst().body();
        // Saves the user and session meta through RealmManager, as the app does after login; the
        // two null arguments are passed through as they stand.
        RealmManager.realmManager().saveUser(app, user.getData(), user.getMeta(), null, null);
        return user.getMeta().getJwt();
    }
}
