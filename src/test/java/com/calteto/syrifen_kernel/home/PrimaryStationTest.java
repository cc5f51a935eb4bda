/*
 * Drives the multi-station MainActivity through Robolectric against the API and stream stubs from
 * AppRun, to test the primary-station feature. openChooser is the shared path: it taps the
 * drawer's auto-play item, builds the picking screen from the intent that tap starts, filters the
 * list and opens the confirmation for Campus Beat. The tests then confirm or cancel, pin a
 * launcher shortcut from the home dialog, or switch the primary station with the favourites tab's
 * radio buttons. Results are read from SharedPreferences ("primary_station" holds an id,
 * "shortcut_station" a display name), Realm favourite marks, ShortcutManager and the saved icon
 * file.
 */
package com.calteto.syrifen_kernel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.syrifen.syrifen.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Picking the primary station from the drawer's auto-play item, and pinning its shortcut. */
@RunWith(RobolectricTestRunner.class)
public class PrimaryStationTest {
    /**
     * The servers are shared by the whole class; they are started once and stopped after the last
     * test.
     */
    private static AppRun run;

    @BeforeClass
    public static void startServers() throws Exception {
        run = AppRun.startServers();
    }

    @AfterClass
    public static void stopServers() {
        run.stop();
    }

    @Before
    public void clear() {
        // Reset before every test so that a primary station or favourite set by one test is not
        // seen by the next.
        AppRun.clearStore();
    }

    /** Home from the launcher, then auto-play on with no primary station: the picking screen. */
    private static MainActivity openChooser() {
        // With no primary station stored, tapping auto-play starts MainActivity again with the
        // choosePrimaryStation extra, rather than playing.
        MainActivity home = AppRun.launch(MainActivity.class);
        home.findViewById(R.id.auto_play_menu_item).performClick();
        // Robolectric only records started activities, so the test builds the picking screen
        // itself from the recorded intent.
        Intent choose = AppRun.nextStarted(MainActivity.class);
        assertTrue(choose.getBooleanExtra("choosePrimaryStation", false));
        MainActivity chooser = Robolectric.buildActivity(MainActivity.class, choose).setup().get();
        // Waits for the full list to load before typing, so that the search filters rows that
        // exist.
        AppRun.waitFor(() -> rowOf(chooser, "Jazz Lane"));
        ((EditText) chooser.findViewById(R.id.search_src_text)).setText("north");
        // After "north" is typed, the filtered list must still show Campus Beat.
        View row = AppRun.waitFor(() -> rowOf(chooser, "Campus Beat"));
        // Picking shows no poll, contest or favourite marks: only the station.
        assertEquals(View.GONE, row.findViewById(R.id.poll_post_view).getVisibility());
        // Tapping the row opens the confirmation screen, which has the set-as-primary button.
        row.performClick();
        AppRun.waitFor(() -> chooser.findViewById(R.id.set_as_primary_station_bt));
        assertEquals("Campus Beat", ((TextView) chooser.findViewById(R.id.station_name_tv)).getText().toString());
        return chooser;
    }

    /**
     * Scans only the rows the RecyclerView has laid out. It returns null when the list or row is
     * not there yet, which makes waitFor try again.
     */
    private static View rowOf(MainActivity activity, String stationName) {
        RecyclerView list = activity.findViewById(R.id.user_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.station_name);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (name != null && stationName.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void settingThePrimaryStationLeadsHomeAndPinsItsShortcut() {
        MainActivity chooser = openChooser();
        // Confirming stores the station's id (campusbeat), not its name, and also marks the
        // station as a favourite.
        chooser.findViewById(R.id.set_as_primary_station_bt).performClick();
        AppRun.idle();
        SharedPreferences prefs = PreferencesManager.getSharedPreferences(chooser);
        assertEquals("campusbeat", prefs.getString("primary_station", null));
        assertTrue(RealmManager.realmManager().getStationById("campusbeat").getAttributes().isFavorite());
        assertTrue(AppRun.screenTexts(chooser.getWindow().getDecorView()).contains("Campus Beat"));

        // Done finishes the picking screen and starts home, which shows a dialog fragment tagged
        // "dialog" naming the station.
        chooser.findViewById(R.id.primary_station_done_bt).performClick();
        assertTrue(chooser.isFinishing());
        Intent home = AppRun.nextStarted(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        DialogFragment dialog = AppRun.waitFor(() -> (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog"));
        View content = AppRun.waitFor(dialog::getView);
        assertTrue(AppRun.screenTexts(content).contains("Campus Beat"));

        // Tapping the station image in that dialog pins a shortcut; the wait ends once
        // ShortcutManager reports one.
        content.findViewById(R.id.primary_station_iv).performClick();
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = AppRun.waitFor(() -> shortcuts.getPinnedShortcuts().isEmpty() ? null : shortcuts.getPinnedShortcuts());
        // The pinned shortcut opens LoadingActivity, and its icon is written to a file named after
        // the station.
        assertEquals(LoadingActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertTrue(new File(main.getFilesDir(), "Campus Beat.png").length() > 0);
        // The shortcut key stores the display name, while primary_station stores the id.
        assertEquals("Campus Beat", prefs.getString("shortcut_station", null));
    }

    @Test
    public void theFavouritesTabChecksThePrimaryStationAndAsksOnlyToChangeIt() {
        SharedPreferences prefs = PreferencesManager.getSharedPreferences(ApplicationProvider.getApplicationContext());
        // commit() writes the preference at once, so it is there before home launches.
        prefs.edit().putString("primary_station", "campusbeat").commit();
        MainActivity home = AppRun.launch(MainActivity.class);
        RealmManager realm = RealmManager.realmManager();
        realm.setFavorite(home, realm.getStationById("campusbeat"), true);
        // Two favourites, so the favourites tab has a second station to switch to.
        realm.setFavorite(home, realm.getStationById("jazzlane"), true);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 is the favourites tab; the primary station's radio button must start checked.
        RadioButton primary = AppRun.waitFor(() -> radioOf(home, "Campus Beat"));
        assertTrue(primary.isChecked());
        primary.performClick();
        // Tapping the primary station that is already checked must open no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        RadioButton other = radioOf(home, "Jazz Lane");
        // Tapping another station asks for confirmation; the positive button moves the primary
        // station to Jazz Lane and moves the check with it.
        other.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("jazzlane", prefs.getString("primary_station", null));
        assertTrue(other.isChecked());
        assertFalse(primary.isChecked());
    }

    @Test
    public void aFavouriteRowReusedForAnotherStationIsNotChecked() {
        // Twenty seeded stations plus campusbeat are all made favourites, so the tab has more rows
        // than fit on screen and the RecyclerView reuses row views while scrolling.
        List<String> added = run.api.seedStations("wvtorch", 20);
        PreferencesManager.getSharedPreferences(ApplicationProvider.getApplicationContext()).edit().putString("primary_station", "campusbeat").commit();
        MainActivity home = AppRun.launch(MainActivity.class);
        RealmManager realm = RealmManager.realmManager();
        added.add("campusbeat");
        added.forEach(id -> realm.setFavorite(home, realm.getStationById(id), true));
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppRun.waitFor(() -> radioOf(home, "Campus Beat"));
        // The parent of the Campus Beat row is the favourites list that is scrolled below.
        RecyclerView list = (RecyclerView) AppRun.rowOf(home.getWindow().getDecorView(), "Campus Beat").getParent();
        // Forty steps of 50 px scroll the list about 2000 px. After each step, no visible row
        // other than Campus Beat may show a checked radio button.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 50);
            for (int i = 0; i < list.getChildCount(); i++) {
                RadioButton radio = list.getChildAt(i).findViewById(R.id.favorite_radio_button);
                TextView name = list.getChildAt(i).findViewById(R.id.station_name);
                assertFalse(radio != null && radio.isChecked() && !"Campus Beat".contentEquals(name.getText()));
            }
        }
    }

    /**
     * Returns null unless the radio button is shown, so rows from other tabs never match and
     * waitFor keeps trying.
     */
    private static RadioButton radioOf(MainActivity home, String stationName) {
        View row = AppRun.rowOf(home.getWindow().getDecorView(), stationName);
        RadioButton radio = row == null ? null : row.findViewById(R.id.favorite_radio_button);
        return radio != null && radio.isShown() ? radio : null; // the favourites tab's rows alone
    }

    @Test
    public void cancellingTheConfirmationGoesBackAndStoresNothing() {
        MainActivity chooser = openChooser();
        // Cancelling must finish the screen without storing a primary station or marking Campus
        // Beat as a favourite.
        chooser.findViewById(R.id.cancel_bt).performClick();
        AppRun.idle();
        assertTrue(chooser.isFinishing());
        assertFalse(PreferencesManager.getSharedPreferences(chooser).contains("primary_station"));
        assertFalse(RealmManager.realmManager().getStationById("campusbeat").getAttributes().isFavorite());
    }
}
