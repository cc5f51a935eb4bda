/*
 * Checks the data layer against a local stub API server that is started once for the class and
 * shared by every test. ApiManager requests go to the stub and return Retrofit responses, and
 * their bodies are handed to RealmManager, which stores them in the default Realm. Realm is
 * emptied before each test, so counts and favourite marks start from nothing. Tests cover cursor
 * paging with a favourite mark that survives a re-save, sign-in by temporary code, logout, push
 * registration and a single poll vote.
 */
package com.calteto.syrifen_kernel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.PagingMeta;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RegenerateAttributes;
import com.calteto.syrifen_kernel.rest.requests.RegeneratePassword;
import com.calteto.syrifen_kernel.rest.requests.RequestActivate;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateAttributes;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateData;
import com.calteto.syrifen_kernel.rest.requests.RequestDataTempPassword;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginAttributes;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginData;
import com.calteto.syrifen_kernel.rest.requests.RequestRegeneratePassword;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.calteto.syrifen_kernel.stub.StubApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;
import retrofit2.Response;

/** RealmManager and ApiManager against the stub API: paging, favourites, sessions, push, polls. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Static so that one stub serves the whole class; startApi creates it and stopApi stops it.
     */
    private static StubApiServer api;
    private Context context;

    @BeforeClass
    public static void startApi() throws Exception {
        // Started before any test so that its URL is available to publish on the next line.
        api = new StubApiServer().start(null);
        // Publishes the stub's URL under LibCore's endpoint property before any test runs; every
        // ApiManager call below depends on that endpoint being set.
        System.setProperty(LibCore.API_END_POINT_PROPERTY, api.url());
    }

    @AfterClass
    public static void stopApi() {
        // Stops the class-wide stub after the last test has run.
        api.stop();
    }

    @Before
    public void setUp() {
        // Application context from Robolectric, passed to every ApiManager and RealmManager call
        // that needs one.
        context = ApplicationProvider.getApplicationContext();
        Realm realm = Realm.getDefaultInstance();
        // Clears every stored object so that totals such as 127 stations, or the single favourite,
        // include nothing left by an earlier test.
        realm.executeTransaction(Realm::deleteAll);
        // Closes the instance opened here; RealmManager uses its own instances.
        realm.close();
    }

    @Test
    public void stationsArePagedByCursorAndKeepTheirFavouriteMark() {
        // Seeds 120 more stations; the count check below expects 127 in all, which is more than
        // one page of 100.
        api.seedStations("wvtorch", 120);
        int offset = 0;
        int pages = 0;
        PagingMeta meta;
        // A do-while loop because the page meta only exists after the first fetch. With 127
        // stations and pages of 100, page 1 of 2 continues the loop and page 2 of 2 ends it,
        // giving two passes.
        do {
            Response<ApiResponseUsers> page = ApiManager.getUsers(context, offset, 100, null, false).blockingFirst();
            // Each page is saved before the next is fetched, so Realm builds up the full list.
            RealmManager.realmManager().saveUsers(page.body().getData());
            meta = page.body().getMeta();
            // The server's cursor, not offset + 100, sets where the next request starts.
            offset = meta.getCursor();
            pages++;
        } while (meta.getPage() < meta.getPages());
        assertEquals(2, pages);
        assertEquals(127, RealmManager.realmManager().getAllStations().size());

        // Marks jazzlane as a favourite in local storage only.
        RealmManager.realmManager().setFavorite(context, RealmManager.realmManager().getStationById("jazzlane"), true);
        // Fetches and saves the first page again, which overwrites jazzlane's record with fresh
        // server data. The next assertion checks that the local favourite mark survives that
        // overwrite.
        RealmManager.realmManager().saveUsers(ApiManager.getUsers(context, 0, 100, null, false).blockingFirst().body().getData());
        assertTrue(RealmManager.realmManager().getStationById("jazzlane").getAttributes().isFavorite());
        // getFavoriteUsers is observed through an RxJava test observer. It must emit exactly one
        // result set, holding jazzlane alone, and then complete.
        RealmManager.realmManager().getFavoriteUsers().test()
                .assertValue(results -> results.size() == 1 && results.get(0).getId().equals("jazzlane"))
                .assertComplete();
    }

    @Test
    public void signInRefusesWrongAndRepeatedCodesThenLogoutEndsTheSession() {
        // Asks the stub for a temporary code for the bare-digit number; the login below reads that
        // code back from the stub.
        RequestTempPassword request = new RequestTempPassword();
        RequestDataTempPassword data = new RequestDataTempPassword();
        data.setType("user");
        data.setId("15550001111");
        request.setData(data);
        assertEquals(200, ApiManager.requestTempPassword(context, request).blockingFirst().code());
        // The same request sent again at once must be refused with 429, so a code cannot be
        // re-requested right away.
        assertEquals(429, ApiManager.requestTempPassword(context, request).blockingFirst().code());

        // The login uses the formatted number "+1 555 000 1111" while the code was requested for
        // the bare digits; the test expects both to name the same user. A wrong code gets 400.
        Response<ApiResponseActivate> wrong = ApiManager.login(context, login("+1 555 000 1111", "000000")).blockingFirst();
        assertEquals(400, wrong.code());
        // lastCode reads back the code the stub issued for that number, so the right password can
        // be sent.
        Response<ApiResponseActivate> ok = ApiManager.login(context, login("+1 555 000 1111", api.lastCode("15550001111"))).blockingFirst();
        assertEquals(200, ok.code());

        // Atomic so that the callback lambda can set it.
        AtomicBoolean saved = new AtomicBoolean();
        RealmManager.realmManager().saveUser(context, ok.body().getData(), ok.body().getMeta(), () -> saved.set(true), null);
        // Runs the main looper's pending tasks so that saveUser's callback has run before saved is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.get());
        assertTrue(RealmManager.realmManager().isUserLoggedIn());
        assertEquals("alice", RealmManager.realmManager().getUser().getAttributes().getUsername());

        // The JWT is read before the local logout, which clears the stored user.
        String jwt = RealmManager.realmManager().getUserMeta().getJwt();
        // Clears only local state; the server session is still open until ApiManager.logout below.
        RealmManager.realmManager().logout();
        assertFalse(RealmManager.realmManager().isUserLoggedIn());
        assertNull(RealmManager.realmManager().getUser());
        // The first server logout succeeds and the stub forgets the token, so the second logout
        // with the same JWT gets 401.
        assertEquals(200, ApiManager.logout(context, jwt).blockingFirst().code());
        assertNull(api.usernameFor(jwt));
        assertEquals(401, ApiManager.logout(context, jwt).blockingFirst().code());
    }

    @Test
    public void pushRegistrationMarksTheStationOnceTheServerTookIt() throws Exception {
        // Fetches one station, with a limit of 1, to register for push.
        UsersMetadata station = ApiManager.getUsers(context, 0, 1, null, false).blockingFirst().body().getData().get(0);
        // Nothing here waits for the registration to finish, so the result is polled for below.
        ApiManager.callPushApi(context, "token-1", "user-1", "wvtorch", station);
        // Polls every 20 ms for up to 5 s until the preference map appears. If it never appears,
        // the next line fails on null.
        long end = System.currentTimeMillis() + 5000;
        while (PreferencesManager.getHashMap(context) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The stored map is keyed by station name and must hold PUSH_REGISTERED for this station.
        assertEquals(ApiManager.PUSH_REGISTERED, PreferencesManager.getHashMap(context).get(station.getAttributes().getStationName()));
        // The newest registration the stub received must carry the token that was sent.
        assertEquals("token-1", api.pushRegistrations().get(api.pushRegistrations().size() - 1).get("token").getAsString());
    }

    @Test
    public void aSignedUpUserVotesOnceAndTheVoteIsCounted() {
        RequestRegeneratePassword regenerate = new RequestRegeneratePassword();
        RegeneratePassword data = new RegeneratePassword();
        RegenerateAttributes attributes = new RegenerateAttributes();
        // Signs up a new number through the regenerate-token request; its code is then used to
        // activate the user and get a JWT.
        attributes.setChallengeType("phone");
        attributes.setUid("15557654321");
        data.setType("regenerate-token");
        data.setAttributes(attributes);
        regenerate.setData(data);
        assertEquals(200, ApiManager.regenerateTempPassword(context, regenerate).blockingFirst().code());
        String jwt = ApiManager.activateUser(context, activate("15557654321", api.lastCode("15557654321")))
                .blockingFirst().body().getMeta().getJwt();

        APIResponsePollInfo polls = ApiManager.getPolls(context, "wvtorch", jwt).blockingFirst().body();
        Datum poll = polls.getData().get(0);
        // Picks the second answer (index 1), so the poll must offer at least two answers.
        int answerId = poll.getRelations().getAnswers().getData().get(1).getId();
        Response<APIResponseGetMyAnswer> vote = ApiManager.sendPollResponse(context, String.valueOf(poll.getId()), answerId, jwt).blockingFirst();
        // The first vote must get 201, and its meta must flag exactly this answer as the user's,
        // with one vote.
        assertEquals(201, vote.code());
        Answer mine = vote.body().getMeta().getAnswers().stream().filter(Answer::isUserAnswered).findFirst().orElse(null);
        assertNotNull(mine);
        assertEquals(answerId, mine.getId());
        assertEquals(1, mine.getVotesCount());
        // A repeat vote on the same poll with the same JWT must be refused with 400.
        assertEquals(400, ApiManager.sendPollResponse(context, String.valueOf(poll.getId()), answerId, jwt).blockingFirst().code());

        // Stores the poll list under the key "PollList"; updateContestData then merges the vote's
        // meta into that same entry, so exactly one answer ends up flagged as the user's.
        RealmManager.realmManager().savePollData(polls, "PollList");
        RealmManager.realmManager().updateContestData(vote.body().getMeta(), "PollList");
        assertEquals(1, RealmManager.realmManager().getContestData("PollList").getMeta().getAnswers().stream()
                .filter(Answer::isUserAnswered).count());
    }

    /**
     * Builds a login body in which the phone number is the data id and the code is the password.
     */
    private static RequestLogin login(String phone, String password) {
        RequestLoginAttributes attributes = new RequestLoginAttributes();
        attributes.password = password;
        RequestLoginData data = new RequestLoginData();
        data.setType("user");
        data.setId(phone);
        data.setAttributes(attributes);
        RequestLogin body = new RequestLogin();
        body.setData(data);
        return body;
    }

    /**
     * Builds an activation body carrying the phone number and the code issued to it.
     */
    private static RequestActivate activate(String phone, String code) {
        RequestActivateAttributes attributes = new RequestActivateAttributes();
        attributes.id = phone;
        attributes.token = code;
        RequestActivateData data = new RequestActivateData();
        data.setType("activate");
        data.setAttributes(attributes);
        RequestActivate body = new RequestActivate();
        body.setData(data);
        return body;
    }
}
