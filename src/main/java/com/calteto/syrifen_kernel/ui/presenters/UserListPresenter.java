/*
 * Loads the station list for one tab. It first subscribes to Realm for stored stations and shows
 * them, then, for the all-stations and international tabs, pages through the users API with a page
 * size of 100, starting from cursor 0. Each page is appended to the shared data list and saved to
 * Realm. For some app packages the page is also extended with extra stations copied from a fetched
 * one. When the last page arrives, the whole list goes to the view. The loading flag, usersMeta
 * and data are shared by the network callbacks, onScroll and fetchAllUsers, and the static
 * selectedCountry is shared by every instance.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.PagingMeta;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.syrifen_kernel.ui.views.UserListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;

/**
 * Presenter to handle the logic of the user list.
 **/

public class UserListPresenter extends BasePresenter<UserListView> {
    /**
     * Set once any page has left stations in data. While it is false, an empty final ALL_STATIONS
     * page fetched with a country triggers the country-less retry.
     */
    boolean retrievedData = false;

    private static final String TAG = "UserListPresenter";

    /**
     * Whether the presenter is currently fetching users from the network.
     **/
    private boolean loading;

    /**
     * The context passed to the constructor.
     **/
    private final Context mContext;

    /**
     * Contains metadata information related to paging (page, pages, cursor).
     **/
    private PagingMeta usersMeta;

    /**
     * Type of station to be loaded (e.g. ALL_STATIONS, INTERNATIONAL, etc).
     **/
    private final TabsFragment.StationType stationType;

    /**
     * Last search query passed to the database fetch.
     **/
    private String query;

    /**
     * Variable containing the reference to the network call.
     **/
    private Disposable networkDisposable;

    /**
     * Variable containing the reference to the database call.
     **/
    private Disposable databaseDisposable;

    /**
     * List of users fetched from the API.
     **/
    private RealmList<UsersMetadata> data;

    /**
     * Flag passed to the API when fetching users.
     **/
    private final boolean mIsSingle;

    /**
     * Variable containing the reference to the disposable to dispose when necessary.
     **/
    private Disposable disposable;

    /**
     * New Presenter to handle user list.
     */
    public UserListPresenter(Context context, TabsFragment.StationType stationType, String query, boolean isSingle) {
        // The query is only stored here; init later passes it, with the context and station type,
        // to the database fetch.
        mContext = context;
        this.stationType = stationType;
        this.query = query;
        mIsSingle = isSingle;
    }

    @Override
    void init() {
        // Starts the load chain with the constructor's values; for the network tabs the first API
        // request is only issued from the database observer's onComplete.
        fetchUsersFromDatabase(mContext, stationType, query);
    }

    @Override
    void terminate() {
        // Remove database listeners.
        if (getView() != null) {
            getView().removeDatabaseChangeListener();
        }

        // Each subscription is disposed only if it is set and still live. The network one is the
        // latest page request, because every page request replaces networkDisposable.
        if (networkDisposable != null && !networkDisposable.isDisposed()) {
            networkDisposable.dispose();
        }

        if (databaseDisposable != null && !databaseDisposable.isDisposed()) {
            databaseDisposable.dispose();
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * This function fetches the data from the local database depending on which type of station is being fetched:
     * <p>
     * ALL_STATIONS - Returns all stations and then fetches them from the network
     * INTERNATIONAL - Returns all stations and then fetches them from the network
     * FAVORITE_STATIONS - Returns the favorite stations
     * <p>
     * Other station types load nothing.
     */
    public void fetchUsersFromDatabase(Context context, TabsFragment.StationType stationType, String query) {
        // An ALL_STATIONS tab in shared mode loads nothing, not even stored stations, when the
        // user's country is the empty string and selectedCountry is null at the same time; single
        // mode skips this check.
        if ((!mIsSingle && stationType.equals(TabsFragment.StationType.ALL_STATIONS))) {
            if (MainActivity.userCountry.equals("") && selectedCountry == null) {
                return;
            }
        }
        Log.d("TAG", "fetchUsersFromDatabase: " + stationType.name());
        this.query = query;

        switch (stationType) {
            case ALL_STATIONS:
                // Stored stations are pushed to the view on each emission. Only when the database
                // stream completes is data reset and network paging started from cursor 0 with no
                // country filter.
                databaseDisposable = RealmManager.realmManager().getAllUsers().subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
                    @Override
                    public void onNext(RealmResults<UsersMetadata> results) {
                        UserListView view = getView();
                        if (view != null)
                            view.setDatabaseResults(results);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // data must be non-null before the first network page arrives, because the
                        // response handler appends to it with addAll for most packages.
                        data = new RealmList<>();

                        fetchUsersFromNetwork(context, 0, null);
                    }
                });

                break;

            case INTERNATIONAL:
                // Same pattern as ALL_STATIONS: stored stations go to the view first, then network
                // paging starts once the database stream completes.
                databaseDisposable = RealmManager.realmManager().getAllUsers().subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
                    @Override
                    public void onNext(RealmResults<UsersMetadata> results) {
                        UserListView view = getView();
                        if (view != null)
                            view.setDatabaseResults(results);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        data = new RealmList<>();
                        String country;
                        if (stationType == TabsFragment.StationType.ALL_STATIONS) {
                            country = selectedCountry == null ? MainActivity.userCountry : selectedCountry;
                        } else {
                            country = null;
                        }

                        fetchUsersFromNetwork(context, 0, country);
                    }
                });

                break;

            case FAVORITE_STATIONS:
                // Favorites come only from Realm; no network request follows, and onComplete does
                // nothing.
                databaseDisposable = RealmManager.realmManager().getFavoriteUsers().subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
                    @Override
                    public void onNext(RealmResults<UsersMetadata> usersMetadata) {
                        if (hasView())
                            getView().setDatabaseResults(usersMetadata);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Static, so a value set by one presenter, such as the empty string stored by the country-less
     * retry, is seen by every later instance and by the ALL_STATIONS checks in
     * fetchUsersFromDatabase.
     */
    private static String selectedCountry = "South Africa";

    /**
     * This function fetches the stations from the API and adds extra stations for some app packages.
     * <p>
     * Note: The API uses pagination. In order to fetch all data from the network, we must subsequently
     * call the API until `page` is the same as `pages` from the recent response.
     *
     * @param context the context used for the request
     * @param offset  the paging cursor to start from
     * @param country the country filter, or null for none
     */
    public void fetchUsersFromNetwork(Context context, int offset, String country) {
        Log.d("TAG", "fetchUsersFromNetwork: " + loading);

        // Applies only in single mode. Since && binds tighter than ||, it returns when a request
        // is already loading, or when this is the ALL_STATIONS tab and userCountry is null. Shared
        // mode never returns here, so overlapping calls each replace networkDisposable.
        if (mIsSingle && (loading || stationType == TabsFragment.StationType.ALL_STATIONS && MainActivity.userCountry == null))
            return;

        if (hasView())
            getView().showLoader();
        // Set before subscribing; cleared in the response callback or the error callback.
        loading = true;
        // Requests 100 records starting at offset, which after the first page is the cursor from
        // the previous page's meta; both callbacks run on the Android main thread.
        networkDisposable = ApiManager.getUsers(context, offset, 100, country, mIsSingle).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            // With no view in shared mode the page is only recorded: meta is kept and, for most
            // packages, the page is saved to Realm. data, the view and paging are left alone, and
            // no next page is requested.
            if (!hasView() && !mIsSingle) {
                if (response.body() != null) {
                    usersMeta = response.body().getMeta();
                }

                if (!context.getPackageName().equals("com.syrifen.hot1027")) {
                    RealmManager.realmManager().saveUsers(response.body().getData());
                }
            } else {
                // Reached when a view is attached, or in single mode even without one; the view
                // calls below are each guarded by hasView.
                loading = false;
                if (hasView())
                    getView().hideLoader();

                if (isResponseSuccessful(response)) {
                    if (response.body() != null) {
                        usersMeta = response.body().getMeta();
                    }

                    // For this package data is rebuilt on each page, so it holds only the current
                    // page plus the extras added below. This package also skips the per-page Realm
                    // save further down and saves the sorted full list instead.
                    if (context.getPackageName().equals("com.syrifen.hot1027")) {
                        data = new RealmList<>();
                    }
                    data.addAll(response.body().getData());
                    // The map is seeded only when getHashMap returns null. Each station name in
                    // data, including stations from earlier pages, maps to "0"; stations sharing a
                    // name collapse into one entry.
                    if (PreferencesManager.getHashMap(context) == null) {

                        final HashMap<String, String> hashMap = new HashMap<>();
                        for (UsersMetadata usersMetadata : data) {
                            hashMap.put(usersMetadata.getAttributes().getStationName(), "0");
                        }

                        PreferencesManager.saveHashMap(context, hashMap);
                    }

                    if (!context.getPackageName().equals("com.syrifen.hot1027")) {
                        RealmManager.realmManager().saveUsers(response.body().getData());
                    }

                    // Here and in the package checks below, each non-empty page yields new
                    // stations built from that page's first entry. They are saved to Realm and
                    // appended to data, so a fetch of several pages appends them once per page.
                    if (context.getPackageName().equals("com.syrifen.tavn")) {
                        if (!response.body().getData().isEmpty()) {
                            RealmList<UsersMetadata> list = new RealmList<>();
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://www.streamvortex.com:8444/s/10630", "The Arts Validation Network", "TAVN Free-Form"));
                            RealmManager.realmManager().saveUsers(list);
                            data.addAll(list);
                        }
                    }

                    if (context.getPackageName().equals("com.syrifen.hot1027")) {
                        // Sorted ascending by created time before the extras are built, so every
                        // copy takes its fields from the earliest-created station.
                        data.sort((first, second) -> Float.compare(first.getAttributes().getCreated(), second.getAttributes().getCreated()));

                        if (!response.body().getData().isEmpty()) {
                            RealmList<UsersMetadata> list = new RealmList<>();
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/303_medium.aac", "HOT ROCK", "HOT ROCK"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/304_medium.aac", "HOT EASY", "HOT EASY"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/305_medium.aac", "HOT TREFFERS", "HOT TREFFERS"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://edge.iono.fm/xice/306_medium.aac", "HOT CLUB", "HOT CLUB"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(data.get(0)), "https://uksoutha.streaming.broadcast.radio/station-9114", "HOT GOLD", "HOT GOLD"));
                            // The five extras go after the first two stations when the page has
                            // more than two, otherwise at the end. For example, sorted [a,b,c,d]
                            // becomes [a,b,x1..x5,c,d], while [a,b] becomes [a,b,x1..x5]. The
                            // whole list, extras included, is then saved.
                            if (response.body().getData().size() > 2) {
                                data.addAll(2, list);
                            } else {
                                data.addAll(list);
                            }
                            RealmManager.realmManager().saveUsers(data);
                        }
                    }

                    if (context.getPackageName().equals("com.syrifen.krxt.app")) {
                        if (!response.body().getData().isEmpty()) {
                            RealmList<UsersMetadata> list = new RealmList<>();
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://sc2coolradio.maindigitalstream.com/ssl/TDUCK", "Taylor Duck Athletics", "TDUCK"));
                            RealmManager.realmManager().saveUsers(list);
                            data.addAll(list);
                        }
                    }

                    if (context.getPackageName().equals("com.syrifen.htrg")) {
                        if (!response.body().getData().isEmpty()) {
                            RealmList<UsersMetadata> list = new RealmList<>();
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://stream-aws-va.monroebroadcast.com:8443/hometown-one", "Hometown 1", "Hometown 1"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://stream-aws-va.monroebroadcast.com:8443/hometown-two", "Hometown 2", "Hometown 2"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://stream-aws-va.monroebroadcast.com:8443/hometown-three", "Hometown 3", "Hometown 3"));
                            RealmManager.realmManager().saveUsers(list);
                            data.addAll(list);
                        }
                    }

                    if (context.getPackageName().equals("com.syrifen.espnhonolulu.app")) {
                        if (!response.body().getData().isEmpty()) {
                            RealmList<UsersMetadata> list = new RealmList<>();
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://playerservices.streamtheworld.com/api/livestream-redirect/KHKAAM.mp3", "CBS 1500", "KHKA Honolulu, HI"));
                            RealmManager.realmManager().saveUsers(list);
                            data.addAll(list);
                        }
                    }

                    if (context.getPackageName().equals("com.mobileroadie.wsmradio")) {
                        if (!response.body().getData().isEmpty()) {
                            RealmList<UsersMetadata> list = new RealmList<>();
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://ais-sa8.cdnstream1.com/3667_96.aac", "Route 650", "Route 650"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://ais-sa8.cdnstream1.com/3668_96.aac", "Opry 100 Radio", "Opry 100 Radio"));
                            list.add(setNewMetaDataForApp(Objects.requireNonNull(response.body().getData().get(0)), "https://ais-sa8.cdnstream1.com/10296_96.aac", "Legends of Country Radio", "Legends of Country Radio"));
                            RealmManager.realmManager().saveUsers(list);
                            data.addAll(list);
                        }
                    }

                    // If there are more stations to fetch, we call the network function again.
                    if (!data.isEmpty()) {
                        retrievedData = true;
                    }
                    // Paging continues with the cursor from this page's meta and the same country
                    // while page is below pages. For example, page 1 of 3 requests the next
                    // cursor, while page 3 of 3 falls through to show results.
                    if (usersMeta.getPage() < usersMeta.getPages()) {
                        fetchUsersFromNetwork(context, usersMeta.getCursor(), country);
                    } else {
                        // Nothing found for the selected country, retry once without a country filter.
                        if (data.isEmpty() && !retrievedData && stationType == TabsFragment.StationType.ALL_STATIONS && country != null && !country.isEmpty()) {
                            // Clearing the static country means later code that prefers
                            // selectedCountry over userCountry now gets the empty string instead.
                            selectedCountry = "";
                            // The retry passes an empty string rather than null and restarts at
                            // cursor 0. The empty list is still shown at once below, and the
                            // retry's pages replace it as they arrive.
                            fetchUsersFromNetwork(context, 0, "");
                        }

                        if (hasView())
                            getView().showResults(data);
                    }
                } else {
                    // A failed response leaves data and usersMeta as they were and only reports
                    // the error to the view.
                    if (hasView())
                        getView().showError(response);
                }
                // A follow-up page request started above keeps loading set until its answer.
                if (usersMeta == null || usersMeta.getPage() >= usersMeta.getPages())
                    loading = false;
            }
        }, throwable -> {
            // loading is cleared even with no view, so a later scroll can fetch again. An
            // unknown-host failure is only logged and leaves the loader visible; other errors hide
            // it and show the no-network error.
            loading = false;
            if (!hasView()) return;
            if (throwable instanceof UnknownHostException) {
                Log.e("UnknownHostException", "UnknownHostException");
            } else {
                getView().hideLoader();
                getView().showNoNetworkError(throwable);
            }
        });
    }

    /**
     * Requests the next page when nothing is loading, the last meta reports more pages, and the
     * last item is on screen. For example, 10 visible children starting at position 90 of 100
     * items gives 10 + 90 >= 100, which triggers a fetch. ALL_STATIONS passes userCountry here,
     * not selectedCountry.
     */
    public void onScroll(Context context, LinearLayoutManager layoutManager) {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (!loading && usersMeta != null && usersMeta.getPage() < usersMeta.getPages()) {
            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                String country;
                if (stationType == TabsFragment.StationType.ALL_STATIONS) {
                    country = MainActivity.userCountry;
                } else {
                    country = null;
                }

                fetchUsersFromNetwork(context, usersMeta.getCursor(), country);

            }
        }
    }

    /**
     * Pages through every station with no country filter, saving each page to Realm except for one
     * package. It recurses with each page's cursor until page reaches pages, and it updates
     * neither data nor the view.
     */
    public void fetchAllUsers(Context context, int offset) {
        disposable = ApiManager.getUsers(context, offset, 100,
                null, mIsSingle).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (isResponseSuccessful(response)) {
                if (response.body() != null && !context.getPackageName().equals("com.syrifen.hot1027")) {
                    RealmManager.realmManager().saveUsers(response.body().getData());
                }

                // Overwrites the shared usersMeta, which onScroll also reads for its paging test.
                usersMeta = response.body().getMeta();
                if (usersMeta.getPage() < usersMeta.getPages())
                    fetchAllUsers(context, usersMeta.getCursor());
            }
        }, throwable -> {
            // A failure on any page shows an error dialog built from the given context; later
            // pages are not requested.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.error)
                    .setMessage(R.string.something_went_wrong)
                    .setPositiveButton("", (dialog, which) -> dialog.dismiss()).create().show();

        });
    }

    /**
     * Builds a new station from a template. Every attribute is copied except the stream, which
     * takes the given value. Name and school come from the template unless the school argument
     * matches the literal checked here, and a name matching the second literal replaces the
     * station name with the school argument. For example, name N and school S matching neither
     * literal give the template's name and school, stream as passed, and id S.
     */
    private UsersMetadata setNewMetaDataForApp(UsersMetadata metadata, String stream, String name, String school) {
        Attributes attributes = new Attributes();
        if (school.equals("TAVN Free-Form")) {
            attributes.setStationSchool(school);
            attributes.setStationName(name);
        } else {
            attributes.setStationSchool(metadata.getAttributes().getStationSchool());
            attributes.setStationName(metadata.getAttributes().getStationName());
        }
        if (name.equals("CBS 1500")) {
            attributes.setStationName(school);
        }
        attributes.setStream(stream);
        attributes.setHasActiveContest(metadata.getAttributes().isHasActiveContest());
        attributes.setHasActivePoll(metadata.getAttributes().isHasActivePoll());
        attributes.setHasChatSticky(metadata.getAttributes().isHasChatSticky());
        attributes.setVideo(metadata.getAttributes().getVideo());
        attributes.setStreamType(metadata.getAttributes().getStreamType());
        attributes.setStationEmail(metadata.getAttributes().getStationEmail());
        attributes.setStationDescription(metadata.getAttributes().getStationDescription());
        attributes.setBitrate(metadata.getAttributes().getBitrate());
        attributes.setCreated(metadata.getAttributes().getCreated());
        attributes.setStationTheme(metadata.getAttributes().getStationTheme());
        attributes.setStationChatId(metadata.getAttributes().getStationChatId());
        attributes.setAlias(metadata.getAttributes().getAlias());
        attributes.setStationPhone(metadata.getAttributes().getStationPhone());
        attributes.setStationWebsite(metadata.getAttributes().getStationWebsite());
        attributes.setTwitter(metadata.getAttributes().getTwitter());
        attributes.setStationInfoPhone(metadata.getAttributes().getStationInfoPhone());
        attributes.setStationLogo(metadata.getAttributes().getStationLogo());
        attributes.setStationTimezone(metadata.getAttributes().getStationTimezone());
        attributes.setFacebook(metadata.getAttributes().getFacebook());
        attributes.setInstagram(metadata.getAttributes().getInstagram());
        attributes.setFavorite(metadata.getAttributes().isFavorite());
        attributes.setProvince(metadata.getAttributes().getProvince());
        attributes.setCountry(metadata.getAttributes().getCountry());
        attributes.setStationCountry(metadata.getAttributes().getStationCountry());
        attributes.setAds(metadata.getAttributes().getAds());
        attributes.setUsername(metadata.getAttributes().getUsername());
        UsersMetadata usersMetadata = new UsersMetadata();
        usersMetadata.setId(school);
        usersMetadata.setType("user");
        usersMetadata.setAttributes(attributes);

        return usersMetadata;
    }
}
