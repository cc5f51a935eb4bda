/*
 * Runs the home screen end to end under Robolectric against stub servers that are started once for
 * the class. It covers the launcher, the station list paged from the stub's /users endpoint, the
 * sectioned tabs, search, favourites, and failed, empty or unreachable servers. The servers and
 * the running count of stations they serve are static and shared by every test, so stations seeded
 * in one test are still there in the next. Each test starts with an empty store and a stub that
 * fails nothing. Helpers find the list on screen, count its station rows and pull the page
 * requests out of the stub's request log.
 */
package com.calteto.syrifen_kernel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.stub.StubApiServer;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.SingleMainActivity;
import com.calteto.syrifen_kernel.ui.adapters.userlist.UserListSectionedAdapter;
import com.calteto.syrifen_kernel.ui.fragments.UserListFragment;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/** The launcher, the home's station tabs and the search. */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest {
    /**
     * Shared by every test; its request log keeps growing, so tests read it only from an index
     * taken before they act.
     */
    private static AppRun servers;
    /** Stations the stub serves: its 7 and the ones seeded to page past 100. */
    private static int total = 7;
    /**
     * Set again before each test to the Robolectric application.
     */
    private Context context;

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class and stopped after its last test.
        servers = AppRun.startServers();
        // Seeding 120 makes 127 stations, more than the 100 a page holds, so every full load needs
        // two pages.
        total += servers.api.seedStations("wvtorch", 120).size();
    }

    @AfterClass
    public static void stop() {
        servers.stop();
    }

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // An empty store each time, so every launch fetches the stations afresh.
        AppRun.clearStore();
        // The same call a later test uses to stop failing requests, so each test starts with every
        // request served.
        servers.api.failWith(0);
        // Points the app's endpoint property at the stub before any activity asks for it.
        System.setProperty(LibCore.API_END_POINT_PROPERTY, servers.api.url());
    }

    @Test
    public void launcherLoadsEveryPageThenTheFirstTabShowsTheStationsInSections() {
        // Requests made before this point belong to earlier tests and are left out of the page
        // list.
        int before = servers.api.requests().size();
        MainActivity home = AppRun.launch(MainActivity.class);
        // The launcher has stored every station before the home is shown.
        assertEquals(total, RealmManager.realmManager().getAllStations().size());

        RecyclerView list = list(home);
        // Waits for the first tab's rows to load; sections are headed by a letter, and each row
        // shows a school and a station name.
        AppRun.waitFor(() -> AppRun.screenTexts(list).startsWith("D\nDeals Network\nBig Deals\nH\nHillcrest University\nRock Hall\n"));
        // Counts stations only, since rows leaves the section headers out.
        assertEquals(total, rows(list));
        assertEquals(7, ((UserListSectionedAdapter) list.getAdapter()).getNumberOfSections());
        // The launcher, then the tab, each page through the list 100 at a time following the cursor.
        assertEquals(List.of("offset=0&limit=100", "offset=100&limit=100", "offset=0&limit=100", "offset=100&limit=100"),
                userPages(before));
        // The row's colour strip must show the theme colour stored for its station, parsed the
        // same way.
        View row = list.getChildAt(2);
        assertEquals(Color.parseColor(RealmManager.realmManager().getStationById("BigDeals").getAttributes().getStationTheme()),
                ((ColorDrawable) row.findViewById(R.id.station_indicator).getBackground()).getColor());
        ImageView logo = row.findViewById(R.id.station_image);
        // The logo loads later than the row, so the test waits for a drawable instead of asserting
        // one at once.
        AppRun.waitFor(() -> logo.getDrawable() != null);
    }

    @Test
    public void launcherOpensTheBuildsHomeAlsoFromAPinnedShortcut() {
        // A single-station build asks for its one station and opens the single-station home.
        LibCore core = LibCore.getCore();
        // Only the single-station flag differs from the toggles read from the raw resource.
        GlobalAppToggle single = new GlobalAppToggle(context, R.raw.global_toggle) {
            @Override
            public boolean isSingleStation() {
                return true;
            }
        };
        // Re-initialises the core with the current values and only the toggle swapped.
        LibCore.initCore(single, core.getAppName(), core.getShareLink(), core.getApiEndPoint(), core.getStationGroup(), core.getAppId());
        // Setting up the loading activity runs the launcher.
        Robolectric.buildActivity(LoadingActivity.class, new Intent(context, LoadingActivity.class)).setup();
        // The started activity is only recorded by Robolectric, so the test reads the intent to
        // check both its target and its extra.
        assertTrue(AppRun.nextStarted(SingleMainActivity.class).getBooleanExtra(MainActivity.FROM_LOADING_SCREEN, false));
        // A single-station build stores one station instead of paging through all of them.
        assertEquals(1, RealmManager.realmManager().getAllStations().size());

        // The shortcut pinned for the primary station starts the launcher the same way.
        LibCore.initCore(new GlobalAppToggle(context, R.raw.global_toggle), core.getAppName(), core.getShareLink(),
                core.getApiEndPoint(), core.getStationGroup(), core.getAppId());
        Intent shortcut = new Intent(context, LoadingActivity.class).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, shortcut).setup();
        assertTrue(AppRun.nextStarted(MainActivity.class).getBooleanExtra(MainActivity.FROM_LOADING_SCREEN, false));
        // The launcher finishes itself once it hands over to the home.
        assertTrue(loading.get().isFinishing());
        assertEquals(total, RealmManager.realmManager().getAllStations().size());
    }

    @Test
    public void searchFiltersTheRowsBySchoolClearEmptiesItAndCancelReturnsToTheTabs() {
        MainActivity home = AppRun.launch(MainActivity.class);
        EditText field = home.findViewById(R.id.search_src_text);
        View clear = home.findViewById(R.id.clear_search);
        View cancel = home.findViewById(R.id.cancel_search);
        assertTrue(shownFragment(home) instanceof TabsFragment);

        // Focusing the search field swaps the tabs for a single search list.
        field.requestFocus();
        RecyclerView results = list(home);
        assertTrue(shownFragment(home) instanceof UserListFragment);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        AppRun.waitFor(() -> rows(results) == total);

        // Lower case still matches, so the match ignores case. The expected count comes from the
        // store rather than a fixed number, so seeding in other tests cannot break it.
        field.setText("school 11");
        AppRun.idle();
        assertEquals(RealmManager.realmManager().getAllStations().stream()
                .filter(s -> s.getAttributes().getStationSchool().startsWith("School 11")).count(), rows(results));
        assertEquals(View.VISIBLE, clear.getVisibility());
        field.setText("LAKESIDE");
        AppRun.idle();
        assertEquals(1, rows(results));
        assertTrue(AppRun.screenTexts(results).contains("\nL\nLakeside College\nJazz Lane\n"));
        // Matches no school, so the list empties and its empty view shows.
        field.setText("Jazz Lane"); // station names are not searched
        AppRun.idle();
        assertEquals(0, rows(results));
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());

        // Clearing restores the full list but keeps the search open.
        clear.performClick();
        AppRun.idle();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(total, rows(results));

        // Cancelling brings the tabs back and takes the focus off the field.
        cancel.performClick();
        AppRun.idle();
        assertTrue(shownFragment(home) instanceof TabsFragment);
        assertEquals(View.GONE, cancel.getVisibility());
        assertFalse(field.hasFocus());
    }

    @Test
    public void favouritesTabShowsTheStationsMarkedInRealmAndFollowsTheirChanges() {
        MainActivity home = AppRun.launch(MainActivity.class);
        RealmManager realm = RealmManager.realmManager();
        // Marked straight in Realm before the tab is chosen, the way the star on a row would mark
        // them.
        realm.setFavorite(context, realm.getStationById("jazzlane"), true);
        realm.setFavorite(context, realm.getStationById("capesound"), true);
        // Taken after the launch, so the launch's own page requests are not counted.
        int before = servers.api.requests().size();

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(context.getString(R.string.tab_favorites), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // The first tab's list stays visible until the switch completes, so the test waits until
        // the shown list has exactly the two favourites.
        RecyclerView favourites = AppRun.waitFor(() -> {
            RecyclerView shown = list(home);
            return rows(shown) == 2 ? shown : null;
        });
        assertEquals("L\nLakeside College\nJazz Lane\nT\nTable Bay College\nCape Sound\n", AppRun.screenTexts(favourites));
        assertEquals(View.VISIBLE, favourites.getChildAt(2).findViewById(R.id.favorite_radio_button).getVisibility());

        // Unmarking in Realm alone must drop the row from the open list without reopening the tab.
        realm.setFavorite(context, realm.getStationById("jazzlane"), false);
        AppRun.idle();
        assertEquals("T\nTable Bay College\nCape Sound\n", AppRun.screenTexts(favourites));
        assertEquals(List.of(), userPages(before)); // served from Realm alone
    }

    @Test
    public void aPageThatFailedIsAskedForAgainWhenTheListIsScrolledToItsEnd() {
        // The launcher's two pages and the tab's first are served, the tab's second fails.
        servers.api.failWith(500, 3);
        // Taken before the launch, so the launcher's two pages and the tab's two are all counted.
        int before = servers.api.requests().size();
        MainActivity home = AppRun.launch(MainActivity.class);
        RecyclerView list = list(home);
        // The tab's failed page is reported in an alert dialog titled with the generic error text.
        AlertDialog error = AppRun.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(context.getString(R.string.error), shadowOf(error).getTitle().toString());
        error.dismiss();
        // Four page requests: the tab's failed second page is not retried on its own.
        assertEquals(4, userPages(before).size());

        servers.api.failWith(0);
        // Three more stations, on the stub only, take total from 127 to 130 for this and every
        // later test.
        List<String> added = servers.api.seedStations("wvtorch", 3);
        total += added.size();
        assertNull(RealmManager.realmManager().getStationById(added.get(0)));
        // The list still shows the 127 stations the launcher stored.
        AppRun.waitFor(() -> rows(list) == total - 3);
        // Scrolls far past the end so that the list's end is reached whatever the row height.
        list.scrollBy(0, 100_000);
        AppRun.waitFor(() -> rows(list) == total);
        // The fifth request repeats the failed page, and now brings the 30 stations past 100.
        assertEquals("offset=100&limit=100", userPages(before).get(4));
        assertEquals(total, RealmManager.realmManager().getAllStations().size());
    }

    @Test
    public void scrollingToTheEndWhileTheNextPageIsOnItsWayAsksForItOnce() throws Exception {
        MainActivity home = AppRun.launch(MainActivity.class);
        // Counted after the launch, so only the international tab's pages are seen.
        int before = servers.api.requests().size();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // A task at a time, until the international tab asks for its second page.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time so the scroll below lands while the second page
        // is still in flight; the bound keeps a broken run from looping forever.
        for (int i = 0; i < 100_000 && userPages(before).size() < 2; i++) {
            // Nothing scheduled means the page is still loading off the main thread, so the test
            // waits a millisecond instead of spinning.
            if (main.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(1);
            } else {
                main.runOneTask();
            }
        }
        Fragment tabs = shownFragment(home);
        ((RecyclerView) tabs.getChildFragmentManager().findFragmentByTag("INTERNATIONAL").getView().findViewById(R.id.user_list)).scrollBy(0, 100_000);
        AppRun.idle();
        // Only two pages: reaching the end while the second is on its way must not ask for it
        // again.
        assertEquals(List.of("offset=0&limit=100", "offset=100&limit=100"), userPages(before));
    }

    @Test
    public void aGroupWithNoStationsIsAskedForOnce() {
        LibCore core = LibCore.getCore();
        // A group the stub holds no stations for.
        LibCore.initCore(core.getGlobalAppToggle(), core.getAppName(), core.getShareLink(), core.getApiEndPoint(), "none", core.getAppId());
        try {
            int before = servers.api.requests().size();
            AppRun.startProviders();
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits for the first page request, then lets all pending work run before counting.
            AppRun.waitFor(() -> !userPages(before).isEmpty());
            AppRun.idle();
            // An empty first page must not lead to another request.
            assertEquals(1, userPages(before).size());
        } finally {
            // The finally block restores the real group, so later tests are not left on the empty
            // one.
            LibCore.initCore(core.getGlobalAppToggle(), core.getAppName(), core.getShareLink(), core.getApiEndPoint(), core.getStationGroup(), core.getAppId());
        }
    }

    @Test
    public void aServerThatIsDownLeavesTheStoredStationsAndShowsTheNoNetworkError() throws Exception {
        // Stores three stations fetched from the stub before the server goes away.
        RealmManager.realmManager().saveUsers(ApiManager.getUsers(context, 0, 3, null, false).blockingFirst().body().getData());
        // Started and stopped at once, so its URL points at a port where nothing listens.
        StubApiServer down = new StubApiServer().start(null);
        down.stop();
        System.setProperty(LibCore.API_END_POINT_PROPERTY, down.url());

        MainActivity home = AppRun.launch(MainActivity.class);
        AlertDialog error = AppRun.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(context.getString(R.string.no_network_title), shadowOf(error).getTitle().toString());
        // The three stored stations stay on screen beside the error.
        assertEquals(3, rows(list(home)));
    }

    /**
     * The fragment in the home's container: the tabs, or the search list.
     */
    private static Fragment shownFragment(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The station list on screen: the search list, or the list of the tab shown. */
    private static RecyclerView list(MainActivity home) {
        // Returns null until a station list with a view is shown, so waitFor retries.
        return AppRun.waitFor(() -> {
            Fragment shown = shownFragment(home);
            if (shown instanceof TabsFragment) {
                for (Fragment child : shown.getChildFragmentManager().getFragments()) {
                    // The last visible child wins; the tabs show one list at a time.
                    if (child.isVisible()) {
                        shown = child;
                    }
                }
            }
            return shown instanceof UserListFragment && shown.getView() != null
                    ? (RecyclerView) shown.getView().findViewById(R.id.user_list) : null;
        });
    }

    private static int rows(RecyclerView list) {
        // Adds up the items of each section, so section headers never count as rows.
        UserListSectionedAdapter adapter = (UserListSectionedAdapter) list.getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getNumberOfSections(); i++) {
            count += adapter.getNumberOfItemsInSection(i);
        }
        return count;
    }

    /** The station pages asked for since the request numbered from, as "offset=…&limit=…". */
    private static List<String> userPages(int from) {
        // Takes only GET /users requests. The regex keeps offset and limit in that order and drops
        // the rest, so "GET /users?offset=100&limit=100&x=y" becomes "offset=100&limit=100".
        List<String> all = servers.api.requests();
        return all.subList(from, all.size()).stream().filter(r -> r.startsWith("GET /users?"))
                .map(r -> r.replaceAll(".*[?&](offset=\\d+).*[?&](limit=\\d+).*", "$1&$2"))
                .collect(Collectors.toList());
    }
}
