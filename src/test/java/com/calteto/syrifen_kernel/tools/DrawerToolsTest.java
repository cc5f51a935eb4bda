/*
 * Exercises the navigation drawer's items on the home and now playing screens against the servers
 * started once per class. Each test begins with a cleared store and preferences and a RadioService
 * that is created and bound. Tests click an item through click, which idles the main looper
 * afterwards. They then check the next started activity or service intent, the dialog that opened,
 * the values written to preferences or Realm, or the alarms held by Robolectric's AlarmManager
 * shadow. Dialogs are found by dialog, which skips any without a visible cancel button, and
 * buttons are pressed through press. Service starts are taken from the application shadow's queue,
 * and startOf drops starts of other services as it searches.
 */
package com.calteto.syrifen_kernel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.calteto.syrifen_kernel.ui.activities.AuthActivity;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.NowPlayingActivity;
import com.calteto.syrifen_kernel.ui.fragments.UserListFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;
import com.calteto.syrifen_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAlarmManager;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAtopStream;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.syrifen.syrifen.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

/** The drawer's tools, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DrawerToolsTest {
    private static AppRun servers;
    private Application app;
    /**
     * Robolectric does not run started services, so tests deliver the captured RadioService start
     * intents to this instance by calling onStartCommand themselves.
     */
    private RadioService radio;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = AppRun.startServers();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Before
    public void setUp() {
        AppRun.clearStore();
        app = ApplicationProvider.getApplicationContext();
        // Cleared so that auto_play, primary station and alarm flags left by an earlier test do
        // not change this test's screens.
        PreferencesManager.getSharedPreferences(app).edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        radio = Robolectric.buildService(RadioService.class).create().get();
        // Every bind to the RadioService component receives this one binder, whatever the intent's
        // action.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.onBind(new Intent(app, RadioService.class)));
    }

    @Test
    public void homeDrawerItemsOpenTheirScreens() {
        MainActivity home = AppRun.launch(MainActivity.class);
        // A signed-out user sees the sign-in entry and not the account settings entry.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sign_in_signup_menu_item).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.account_settings_menu_item).getVisibility());

        click(home, R.id.help_menu_item);
        // started() removes the next started activity from the queue, so each click is checked
        // right after it.
        assertEquals(app.getString(R.string.help_link), started().getDataString());
        click(home, R.id.sign_in);
        assertEquals(AuthActivity.class.getName(), started().getComponent().getClassName());
        click(home, R.id.sign_up);
        assertTrue(started().getBooleanExtra(AuthActivity.EXTRA_SIGN_UP, false));

        click(home, R.id.favorites_menu_item);
        // These items switch the selected tab in the home screen's TabsFragment instead of
        // starting a new activity.
        assertEquals(app.getString(R.string.tab_favorites), selectedTab(home));
        click(home, R.id.international_menu_item);
        assertEquals(app.getString(R.string.tab_international), selectedTab(home));
        click(home, R.id.smart_tones_wallet_menu_item);
        assertEquals(app.getString(R.string.tab_wallet), selectedTab(home));
        click(home, R.id.follow_menu_item);
        assertTrue(shown(home) instanceof ShowsFollowingFragment);

        // Auto-play with no primary station stored asks for one.
        click(home, R.id.auto_play_menu_item);
        // With no primary station stored, turning auto-play on also starts the chooser, marked by
        // the choosePrimaryStation extra.
        assertTrue(PreferencesManager.getSharedPreferences(app).getBoolean("auto_play", false));
        assertTrue(started().getBooleanExtra("choosePrimaryStation", false));
        click(home, R.id.auto_play_menu_item);
        // The default of true means only a stored false can pass, which proves the second click
        // turned auto-play off.
        assertFalse(PreferencesManager.getSharedPreferences(app).getBoolean("auto_play", true));
    }

    @Test
    public void aToggleThatIsOffHidesItsDrawerItem() throws Exception {
        // Reaches the private flags Properties of the global toggle object; fav_tab is set before
        // launch so every screen built afterwards reads it.
        Field field = LibCore.getCore().getGlobalAppToggle().getClass().getDeclaredField("flags");
        field.setAccessible(true);
        ((Properties) field.get(LibCore.getCore().getGlobalAppToggle())).setProperty("fav_tab", "false");
        MainActivity home = AppRun.launch(MainActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.favorites_menu_item).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.follow_menu_item).getVisibility());
        NowPlayingActivity playing = openStation(home, "Rock Hall");
        assertEquals(View.GONE, playing.findViewById(R.id.favorites_menu_item).getVisibility());

        // Signed out, now playing's follow item offers sign in first.
        click(playing, R.id.follow_menu_item);
        // Takes the first appcompat AlertDialog shown, the sign-in prompt, and taps its positive
        // button.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof androidx.appcompat.app.AlertDialog).findFirst()
                .map(d -> ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).get().performClick();
        AppRun.idle();
        assertEquals(AuthActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void languageIsSavedAppliedAndPreselectedNextTime() {
        MainActivity home = AppRun.launch(MainActivity.class);
        click(home, R.id.language_menu_item);
        AlertDialog dialog = dialog(AlertDialog.class);
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("English", dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals("Español", dialog.getListView().getAdapter().getItem(1).toString());
        // Item 1 is Español; pressing the positive button stores "es" in Realm and applies it as
        // the application locale.
        shadowOf(dialog).clickOnItem(1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("es", RealmManager.realmManager().getStringValue());
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());

        MainActivity again = AppRun.launch(MainActivity.class);
        click(again, R.id.language_menu_item);
        // A new launch preselects the stored language, so item 1 is checked.
        assertEquals(1, dialog(AlertDialog.class).getListView().getCheckedItemPosition());
    }

    @Test
    public void sleepTimerStopsThePlayingStreamWhenItsTimeHasPassed() {
        MainActivity home = AppRun.launch(MainActivity.class);
        click(home, R.id.sleep_menu_item);
        press(dialog(AlertDialog.class), DialogInterface.BUTTON_POSITIVE);
        // Pressing OK with the dialog's defaults yields one minute, as the toast shows.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App will stop the stream after 0 hours and 1 minutes"));

        NowPlayingActivity playing = openStation(home, "Rock Hall");
        AppRun.waitFor(() -> playButtonShows(playing, R.drawable.pause));
        click(playing, R.id.sleep_menu_item);
        AlertDialog dialog = dialog(AlertDialog.class);
        ((NumberPicker) find(dialog.getWindow().getDecorView(), v -> v instanceof NumberPicker && ((NumberPicker) v).getMaxValue() == 59)).setValue(0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Choose between 1 to 6 hrs", ShadowToast.getTextOfLatestToast());
        assertNull(startOf(RadioServiceAtopStream.class));

        click(playing, R.id.sleep_menu_item);
        press(dialog(AlertDialog.class), DialogInterface.BUTTON_POSITIVE);
        // The defaults again give a STOP_AFTER of 60,000 ms, which is one minute.
        Intent timer = nextService(RadioServiceAtopStream.class);
        assertEquals(60_000L, timer.getLongExtra(RadioServiceAtopStream.STOP_AFTER, 0));
        // The timer service is built from the captured intent and its start is delivered by hand,
        // which puts it in the foreground.
        ServiceController<RadioServiceAtopStream> controller = Robolectric.buildService(RadioServiceAtopStream.class, timer).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // No service start happens after 59 s; 2 more seconds reach 61 s, past the 60 s limit, and
        // the timer stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The RadioService start the timer queued is delivered by hand, after which the screen
        // shows the play icon because the stream stopped.
        radio.onStartCommand(nextService(RadioService.class), 0, 2);
        AppRun.waitFor(() -> playButtonShows(playing, R.drawable.play));
    }

    @Test
    public void wakeUpAlarmIsScheduledStartsTheStationAndCanBeTurnedOff() {
        NowPlayingActivity playing = openStation(AppRun.launch(MainActivity.class), "Rock Hall");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // Seconds are zeroed because the picker only sets hour and minute.
        at.set(Calendar.SECOND, 0);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        ShadowAlarmManager.ScheduledAlarm alarm = scheduleWakeUp(playing, at);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Compared in whole seconds, since division drops the milliseconds that `at` still
        // carries.
        assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertTrue(((CompoundButton) playing.findViewById(R.id.wake_up_icon_switch)).isChecked());
        long countdown = nextService(RadioServiceAlarmManager.class).getLongExtra(RadioServiceAlarmManager.DURATION, 0);
        // The countdown must be within one minute of two hours, that is 7,200,000 ms, allowing for
        // the time passed since `at` was taken and the zeroed seconds.
        assertTrue(Math.abs(countdown - 2 * 3600_000L) < 60_000);

        // Turning it off: confirm, then the alarm and the countdown are gone.
        click(playing, R.id.wake_menu_item);
        press(dialog(AlertDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(PreferencesManager.isAlarmEnabled(app));
        // The countdown service is stopped when the alarm is turned off.
        assertEquals(RadioServiceAlarmManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Set again with the stream paused: at its time, the broadcast starts the station.
        click(playing, R.id.play_pause_button);
        AppRun.waitFor(() -> playButtonShows(playing, R.drawable.play));
        // fireAlarm delivers the scheduled alarm's intent, which starts RadioService for the
        // station and stops the countdown service.
        alarms.fireAlarm(scheduleWakeUp(playing, at));
        Intent start = nextService(RadioService.class);
        assertEquals("rockhall", start.getStringExtra(RadioService.STATION_ID));
        assertEquals(RadioServiceAlarmManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        radio.onStartCommand(start, 0, 3);
        AppRun.waitFor(() -> playButtonShows(playing, R.drawable.pause));
        // After it fires, the wake-up alarm is no longer marked as enabled.
        assertFalse(PreferencesManager.isAlarmEnabled(app));
    }

    @Test
    public void reminderFromTheEventDetailsSetsAndDeletesItsAlarm() {
        GregorianCalendar start = new GregorianCalendar();
        start.add(Calendar.DAY_OF_YEAR, 2);
        // A minimal event with id 77, enough for the reminder and for the event detail screen to
        // show its title.
        Event event = new Gson().fromJson("{\"id\":\"77\",\"attributes\":{\"title\":\"Morning Show\",\"owner\":\"wvtorch\"}}", Event.class);
        // Saved before launch: an event two days ahead with a reminder 5 minutes in advance, for
        // the Rock Hall station.
        RealmManager.realmManager().saveEventReminder(new EventReminder.Builder().atTime(start).inAdvance(5).withEvent(event).forStation("Rock Hall").build());
        MainActivity home = AppRun.launch(MainActivity.class);

        click(home, R.id.follow_menu_item);
        RecyclerView list = home.findViewById(R.id.shows_following_rv);
        // The list is measured and laid out by hand so that its first row exists as a child that
        // can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        AppRun.idle();
        EventDetailFragment details = (EventDetailFragment) shown(home);
        // (?s) lets .* cross the line breaks between the screen's texts.
        assertTrue(AppRun.screenTexts(details.requireView()).matches("(?s).*Morning Show.*Rock Hall.*"));

        details.requireView().findViewById(R.id.event_reminder_bt).performClick();
        AlertDialog dialog = dialog(AlertDialog.class);
        shadowOf(dialog).clickOnItem(3);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Choice 3 corresponds to 60 minutes in advance, replacing the 5 minutes the reminder was
        // saved with.
        assertEquals(60, RealmManager.realmManager().getEventReminder("77").getMinutesInAdvance());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The trigger is the event time minus 60 minutes; for example, an event at 10:00 two days
        // ahead gives an alarm at 09:00 that day.
        assertEquals(start.getTimeInMillis() - 60 * 60_000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        details.requireView().findViewById(R.id.event_reminder_bt).performClick();
        // The neutral button deletes both the stored reminder and its alarm.
        press(dialog(AlertDialog.class), DialogInterface.BUTTON_NEUTRAL);
        assertNull(RealmManager.realmManager().getEventReminder("77"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void deepLinkPromotionAndResultsOpenTheirScreens() {
        Intent launcher = new Intent(app, LoadingActivity.class).putExtra("DeepLink", "https://torch.example/show/7");
        MainActivity home = AppRun.launch(launcher, MainActivity.class);
        // The DeepLink extra on the launcher intent is opened as an activity whose data is that
        // same link.
        assertEquals("https://torch.example/show/7", started().getDataString());

        View banner = AppRun.waitFor(() -> home.findViewById(R.id.promotion_banner));
        banner.performClick();
        assertEquals("http://www.promo.example", started().getDataString());

        Intent signIn = AuthActivity.getSignInIntent(home, "null");
        home.startActivityForResult(signIn, 717);
        // An OK result for 717 shows the follow list, and one for 718 selects the wallet tab.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, null);
        AppRun.idle();
        assertTrue(shown(home) instanceof ShowsFollowingFragment);
        home.startActivityForResult(signIn, 718);
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, null);
        AppRun.idle();
        assertEquals(app.getString(R.string.tab_wallet), selectedTab(home));
    }

    @Test
    public void nowPlayingDrawerShowsTheUserAndOpensFavouritesAndFollowScreens() {
        signIn();
        NowPlayingActivity playing = openStation(AppRun.launch(MainActivity.class), "Rock Hall");
        assertEquals("Alice Walker", ((TextView) playing.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, playing.findViewById(R.id.sign_in_signup_menu_item).getVisibility());
        click(playing, R.id.account_settings_menu_item);
        // Account settings opens a "package:" URI with the app's own package name.
        assertEquals("package:" + app.getPackageName(), started().getDataString());

        click(playing, R.id.favorites_menu_item);
        assertTrue(screenOf(started(), CircleMenuActionActivity.ACTION_FAV_SCREEN) instanceof UserListFragment);
        click(playing, R.id.follow_menu_item);
        assertTrue(screenOf(started(), CircleMenuActionActivity.ACTION_FOLLOW_SCREEN) instanceof ShowsFollowingFragment);
        click(playing, R.id.auto_play_menu_item);
        assertTrue(PreferencesManager.getSharedPreferences(app).getBoolean("auto_play", false));
    }

    /** A user signed in earlier (known to the API and its chat). */
    private void signIn() {
        Gson gson = new Gson();
        // Each call is blocked on, so the code exists on the API server before lastCode reads it.
        // The login then uses that code, and the returned user is saved to Realm as signed in.
        ApiManager.requestTempPassword(app, gson.fromJson("{data:{type:user,id:'15550001111'}}", RequestTempPassword.class)).blockingFirst();
        String login = "{data:{type:user,id:'+1 555 000 1111',attributes:{password:'" + servers.api.lastCode("15550001111") + "'}}}";
        ApiResponseActivate user = ApiManager.login(app, gson.fromJson(login, RequestLogin.class)).blockingFirst().body();
        RealmManager.realmManager().saveUser(app, user.getData(), user.getMeta(), null, null);
    }

    /**
     * Checks the intent's action, builds CircleMenuActionActivity from the intent, and returns the
     * fragment its container ends up holding.
     */
    private static Fragment screenOf(Intent intent, String action) {
        assertEquals(action, intent.getAction());
        FragmentActivity screen = Robolectric.buildActivity(CircleMenuActionActivity.class, intent).setup().get();
        return screen.getSupportFragmentManager().findFragmentById(R.id.circle_menu_action_container);
    }

    private ShadowAlarmManager.ScheduledAlarm scheduleWakeUp(NowPlayingActivity playing, Calendar at) {
        click(playing, R.id.wake_menu_item);
        TimePickerDialog picker = dialog(TimePickerDialog.class);
        // Only hour and minute are set; confirming must enable the alarm, and peek returns the
        // next scheduled alarm without removing it.
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferencesManager.isAlarmEnabled(app));
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private NowPlayingActivity openStation(MainActivity home, String name) {
        View row = AppRun.waitFor(() -> AppRun.rowOf(home.getWindow().getDecorView(), name));
        row.performClick();
        // The screen is built from the started intent and idled once, without waiting for the
        // stream to play.
        NowPlayingActivity playing = Robolectric.buildActivity(NowPlayingActivity.class, AppRun.nextStarted(NowPlayingActivity.class)).setup().get();
        AppRun.idle();
        return playing;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        AppRun.idle();
    }

    /** The last dialog of that type shown with a cancel button (not a "no connection" popup). */
    private static <T extends AlertDialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && type.cast(shown.get(i)).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent nextService(Class<?> type) {
        // Waits until a start of that service is queued; starts of other services found meanwhile
        // are dropped.
        return AppRun.waitFor(() -> startOf(type));
    }

    /** The next start of that service; when none, null, with the other starts dropped. */
    private Intent startOf(Class<?> type) {
        Intent next;
        // getNextStartedService removes each intent it returns, so non-matching starts are lost to
        // later reads.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static boolean playButtonShows(NowPlayingActivity playing, int drawable) {
        ImageView button = playing.findViewById(R.id.play_pause_button);
        // The drawable is compared by the resource id it was created from, so play and pause can
        // be told apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String selectedTab(FragmentActivity activity) {
        // The cast assumes the container holds the TabsFragment and fails when another screen is
        // shown.
        TabsFragment tabs = (TabsFragment) shown(activity);
        TabLayout layout = tabs.requireView().findViewById(R.id.tab_layout);
        return String.valueOf(layout.getTabAt(layout.getSelectedTabPosition()).getText());
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first match or
     * null.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
