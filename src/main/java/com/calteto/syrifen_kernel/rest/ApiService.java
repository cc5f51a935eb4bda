/*
 * Declares the backend calls as Retrofit endpoints that return RxJava Observables, and Retrofit
 * builds the implementation from this interface. Calls wrapped in Response give the caller the
 * HTTP status and headers so it can tell failures apart. The feed, event, banner and podcast calls
 * return an ApiListResponse body directly, so with RxJava's call adapter a non-2xx status arrives
 * as an error on the stream. Calls that need a signed-in user take the token through the
 * Authorization header. The request bodies are the Gson-mapped classes of the requests package.
 */
package com.calteto.syrifen_kernel.rest;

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
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.rest.requests.RequestActivate;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestRegeneratePassword;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The REST API's calls (paths relative to LibCore's end point). */
public interface ApiService {
    /**
     * Header name used by every authenticated call below. The value is sent exactly as passed, so
     * any scheme prefix must already be part of the string.
     */
    String AUTHORIZATION = "Authorization";

    @GET("users")
    Observable<Response<ApiResponseUsers>> getUsers(@Query("group") String group, @Query("offset") int offset,
                                                    @Query("limit") int limit, @Query("country") String country,
                                                    @Query("single") boolean single);

    @POST("users/temp-password")
    Observable<Response<String>> requestTempPassword(@Body RequestTempPassword body);

    @POST("users/login")
    Observable<Response<ApiResponseActivate>> login(@Body RequestLogin body);

    @POST("users/regenerate-token")
    Observable<Response<RegenerateTokenResponse>> regenerateToken(@Body RequestRegeneratePassword body);

    @POST("users/activate")
    Observable<Response<ApiResponseActivate>> activate(@Body RequestActivate body);

    /**
     * Logout sends no body; the token in the header is the only thing that identifies the session.
     */
    @POST("users/logout")
    Observable<Response<String>> logout(@Header(AUTHORIZATION) String authorization);

    /**
     * The body is a free-form JsonObject, so the caller chooses its field names and nothing here
     * checks them.
     */
    @POST("push/register")
    Observable<Response<String>> registerPush(@Body JsonObject body);

    @POST("chats/users/activate")
    Observable<Response<String>> activateChatUser(@Body RequestActivateUser body);

    /**
     * Retrofit URL-encodes the alias into the path. The body carries the platform and user agent
     * of the player being reported.
     */
    @POST("streams/{alias}/report")
    Observable<Response<String>> reportStream(@Path("alias") String alias, @Body RequestStreamReportMessages body);

    @GET("chats/{chatId}/pinned")
    Observable<Response<PinMessageResponse>> getPinnedMessage(@Path("chatId") String chatId);

    @GET("stations/{station}/polls")
    Observable<Response<APIResponsePollInfo>> getPolls(@Path("station") String station, @Header(AUTHORIZATION) String authorization);

    @GET("stations/{station}/contests")
    Observable<Response<APIResponsePollInfo>> getContests(@Path("station") String station, @Header(AUTHORIZATION) String authorization);

    @GET("polls/{poll}/answers/me")
    Observable<Response<APIResponseGetMyAnswer>> getMyAnswers(@Path("poll") String pollId, @Header(AUTHORIZATION) String authorization);

    /**
     * Sends the chosen answer as a free-form JsonObject and returns the same answer model as
     * getMyAnswers.
     */
    @POST("polls/{poll}/answers")
    Observable<Response<APIResponseGetMyAnswer>> answerPoll(@Path("poll") String pollId, @Header(AUTHORIZATION) String authorization,
                                                            @Body JsonObject body);

    /**
     * Entering a contest sends no body; the contest id in the path and the token are all the call
     * carries.
     */
    @POST("contests/{contest}/entries")
    Observable<Response<APIResponsePollInfo>> enterContest(@Path("contest") String contestId, @Header(AUTHORIZATION) String authorization);

    /**
     * The social feed calls take no token, so they can be made before any sign-in.
     */
    @GET("stations/{station}/feeds/facebook")
    Observable<ApiListResponse<FacebookDatum>> getFacebookFeed(@Path("station") String station);

    @GET("stations/{station}/feeds/twitter")
    Observable<ApiListResponse<TwitterDatum>> getTwitterFeed(@Path("station") String station);

    @GET("stations/{station}/feeds/instagram")
    Observable<ApiListResponse<ApiResponseInstagramData>> getInstagramFeed(@Path("station") String station);

    /**
     * Events are filtered by query rather than path, so either group or station may be null and
     * then left off the URL.
     */
    @GET("events")
    Observable<ApiListResponse<Event>> getEvents(@Query("group") String group, @Query("station") String station);

    @GET("stations/{station}/banners")
    Observable<ApiListResponse<Banner>> getBanners(@Path("station") String station);

    @GET("stations/{station}/podcasts")
    Observable<ApiListResponse<PodcastChannel>> getPodcasts(@Path("station") String station);
}
