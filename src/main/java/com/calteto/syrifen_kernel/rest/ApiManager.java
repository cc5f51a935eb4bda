/*
 * Gives static entry points to the REST API, each a thin wrapper over a lazily built Retrofit
 * ApiService. api() rebuilds that service whenever LibCore's end point changes, so every call uses
 * the current one. Calls that need a session turn the JWT into a Bearer value first. Most methods
 * return an Observable for the caller to subscribe to, but callPushApi subscribes itself and
 * stores the result per station in PreferencesManager's map. List endpoints are unwrapped from
 * ApiListResponse into plain lists.
 */
package com.calteto.syrifen_kernel.rest;

import android.content.Context;
import android.util.Log;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook.FacebookDatum;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram.ApiResponseInstagramData;
import com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter.TwitterDatum;
import com.calteto.syrifen_kernel.model.Banner;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.RegenerateTokenResponse;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.rest.requests.RequestActivate;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestRegeneratePassword;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The REST API, on LibCore's end point. Every call runs on the io scheduler; callers pick the
 * thread they observe on. Calls that need the session take the user's JWT.
 */
public class ApiManager {
    private static final String TAG = "ApiManager";
    /** The station's entry in PreferencesManager's map once its push registration succeeded. */
    public static final String PUSH_REGISTERED = "1";
    public static final String PUSH_NOT_REGISTERED = "0";

    /**
     * The cached service and the base URL it was built for; api() changes both together while
     * holding its lock.
     */
    private static ApiService service;
    private static String serviceBaseUrl;

    private ApiManager() {
    }

    /** The service for the current end point (made again when the end point changes). */
    static synchronized ApiService api() {
        String base = LibCore.getCore().getApiEndPoint();
        if (!base.endsWith("/")) {
            base += "/";
        }
        if (service == null || !base.equals(serviceBaseUrl)) {
            // Every request gets an Accept header for JSON; connecting may take 15 s and each read
            // 30 s before the call fails.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("Accept", "application/json").build()))
                    .build();
            // Scalars comes first so that methods answering Response<String> get the raw body as
            // text, while Gson handles the model types. The call adapter subscribes every call on
            // the io scheduler.
            service = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(ApiService.class);
            serviceBaseUrl = base;
        }
        return service;
    }

    /**
     * Null for a null or empty jwt, so a Bearer value with nothing after it is never built;
     * otherwise the jwt with that prefix.
     */
    private static String bearer(String jwt) {
        return jwt == null || jwt.isEmpty() ? null : "Bearer " + jwt;
    }

    // ---- stations ----

    /** One page of the app's stations: limit of them from offset (the cursor of the page before). */
    public static Observable<Response<ApiResponseUsers>> getUsers(Context context, int offset, int limit,
                                                                  String country, boolean isSingle) {
        // The station group always comes from LibCore, not from the caller; the next page passes
        // this page's cursor as its offset.
        return api().getUsers(LibCore.getCore().getStationGroup(), offset, limit, country, isSingle);
    }

    // ---- sign in and sign up ----

    public static Observable<Response<String>> requestTempPassword(Context context, RequestTempPassword body) {
        return api().requestTempPassword(body);
    }

    public static Observable<Response<ApiResponseActivate>> login(Context context, RequestLogin body) {
        return api().login(body);
    }

    /** Asks for a (new) activation code for a phone number; also the first step of signing up. */
    public static Observable<Response<RegenerateTokenResponse>> regenerateTempPassword(Context context, RequestRegeneratePassword body) {
        return api().regenerateToken(body);
    }

    public static Observable<Response<ApiResponseActivate>> activateUser(Context context, RequestActivate body) {
        return api().activate(body);
    }

    public static Observable<Response<String>> logout(Context context, String jwt) {
        // A null or empty jwt is passed on as null.
        return api().logout(bearer(jwt));
    }

    // ---- push ----

    /**
     * Registers the messaging token for the station. On success the station's entry in the saved
     * notification map becomes PUSH_REGISTERED, so it isn't sent again while the token stays; on
     * failure PUSH_NOT_REGISTERED, so the next now playing screen of the station sends it again.
     */
    public static void callPushApi(Context context, String token, String userId, String group, UsersMetadata station) {
        // Without a token, a station or its attributes, nothing is sent and nothing is saved.
        if (token == null || station == null || station.getAttributes() == null) {
            return;
        }
        // The application context, because the result may arrive after the caller is gone.
        Context appContext = context.getApplicationContext();
        // Read now, on the calling thread, and used as the key in the saved map.
        String stationName = station.getAttributes().getStationName();
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("user_id", userId);
        body.addProperty("group", group);
        body.addProperty("station_id", station.getId());
        body.addProperty("platform", "android");
        // Subscribed here without observeOn, so both handlers run on an io thread.
        api().registerPush(body).subscribe(response -> {
            if (!response.isSuccessful()) {
                Log.e(TAG, "callPushApi: HTTP " + response.code());
            }
            // Any answer that is not 2xx counts as not registered, the same as a thrown error.
            savePushState(appContext, stationName, response.isSuccessful() ? PUSH_REGISTERED : PUSH_NOT_REGISTERED);
        }, throwable -> {
            Log.e(TAG, "callPushApi: " + throwable.getMessage());
            savePushState(appContext, stationName, PUSH_NOT_REGISTERED);
        });
    }

    /**
     * Synchronized because push results arrive on io threads: the read, change and save of the
     * shared map must not interleave. Example: stations A and B finish together; without the lock
     * both read the old map, and the second save drops A's entry.
     */
    private static synchronized void savePushState(Context context, String stationName, String state) {
        HashMap<String, String> map = PreferencesManager.getHashMap(context);
        // A missing saved map starts out empty.
        if (map == null) {
            map = new HashMap<>();
        }
        // Keyed by station name; a later result for the same name overwrites the earlier one.
        map.put(stationName, state);
        PreferencesManager.saveHashMap(context, map);
    }

    // ---- chat ----

    /** Marks the logged-in user (the body's jwt) active in the station's chat. */
    public static Observable<Response<String>> activateChatUser(Context context, RequestActivateUser body) {
        return api().activateChatUser(body);
    }

    public static Observable<Response<PinMessageResponse>> getPinnedMessage(Context context, String chatId) {
        return api().getPinnedMessage(chatId);
    }

    /** Reports a station's stream (by its alias) that fails to play. */
    public static Observable<Response<String>> reportStream(Context context, String alias, RequestStreamReportMessages body) {
        return api().reportStream(alias, body);
    }

    // ---- polls and contests (station: its id; jwt may be null when logged out) ----

    public static Observable<Response<APIResponsePollInfo>> getPolls(Context context, String stationId, String jwt) {
        // jwt goes through bearer, so a user with no session sends null.
        return api().getPolls(stationId, bearer(jwt));
    }

    public static Observable<Response<APIResponsePollInfo>> getContests(Context context, String stationId, String jwt) {
        return api().getContests(stationId, bearer(jwt));
    }

    /** The user's answers to the poll, with the poll's vote results. */
    public static Observable<Response<APIResponseGetMyAnswer>> getMyAnswers(Context context, String pollId, String jwt) {
        return api().getMyAnswers(pollId, bearer(jwt));
    }

    /** Votes answerId in the poll; answers as getMyAnswers does afterwards. */
    public static Observable<Response<APIResponseGetMyAnswer>> sendPollResponse(Context context, String pollId, int answerId, String jwt) {
        JsonObject body = new JsonObject();
        // The body is a JSON object with answer_id as its only key.
        body.addProperty("answer_id", answerId);
        return api().answerPoll(pollId, bearer(jwt), body);
    }

    /** Enters the user in the contest; answers with the contest as it now stands. */
    public static Observable<Response<APIResponsePollInfo>> enterContest(Context context, String contestId, String jwt) {
        return api().enterContest(contestId, bearer(jwt));
    }

    // ---- feeds, events, banners, podcasts ----

    public static Observable<List<FacebookDatum>> getFacebookFeed(Context context, String stationId) {
        // getData never returns null, so an answer without data gives an empty list instead of a
        // null item, which RxJava's map would not accept.
        return api().getFacebookFeed(stationId).map(ApiListResponse::getData);
    }

    public static Observable<List<TwitterDatum>> getTwitterFeed(Context context, String stationId) {
        return api().getTwitterFeed(stationId).map(ApiListResponse::getData);
    }

    public static Observable<List<ApiResponseInstagramData>> getInstagramFeed(Context context, String stationId) {
        return api().getInstagramFeed(stationId).map(ApiListResponse::getData);
    }

    /** The events of one station, or of all the app's stations when stationId is null. */
    public static Observable<List<Event>> getEvents(Context context, String stationId) {
        // LibCore's station group is always sent; a null stationId asks for the events of every
        // station in it.
        return api().getEvents(LibCore.getCore().getStationGroup(), stationId).map(ApiListResponse::getData);
    }

    public static Observable<List<Banner>> getBanners(Context context, String stationId) {
        return api().getBanners(stationId).map(ApiListResponse::getData);
    }

    public static Observable<List<PodcastChannel>> getPodcasts(Context context, String stationId) {
        // Unwrapped like the feeds, so a missing data key gives an empty list of channels.
        return api().getPodcasts(stationId).map(ApiListResponse::getData);
    }
}
