/*
 * Runs the app's main screen, which shows either a tabs fragment or a search list in
 * fragment_container, along with a navigation drawer, a search bar and a now-playing indicator.
 * onCreate reads the intent extras and picks one of two modes: primary-station picker mode (search
 * list and a back arrow) or normal mode (drawer and tabs). Autoplay happens in two steps: autoPlay
 * stores the station and sets mIsNeedPlayStation, and onBindRadioService plays it once the radio
 * service is bound. mTabsFragment and mSearchFragment track which fragment is current, and drawer
 * clicks and search cancels switch between them. Station-change broadcasts are received from
 * onCreate until onDestroy.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityMainBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;
import com.calteto.syrifen_kernel.ui.fragments.PrimaryStationConfirmationFragment;
import com.calteto.syrifen_kernel.ui.fragments.PrimaryStationShortcutDialogActivity;
import com.calteto.syrifen_kernel.ui.fragments.UserListFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;
import com.calteto.syrifen_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.syrifen_kernel.ui.presenters.MainActivityPresenter;
import com.calteto.syrifen_kernel.utils.AlarmHelper;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.PrimaryStationUpdater;
import com.calteto.syrifen_kernel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

public class MainActivity extends RadioInteractorActivity<MainActivityPresenter, ActivityMainBinding> implements UserListFragment.FragmentInteractionListener, ShowsFollowingFragment.FollowingEventsFragmentInteractionListener,

        EventDetailFragment.OnFragmentInteractionListener, PrimaryStationUpdater {
    /**
     * Opened in the external browser by sendToPromotionUrl.
     */
    private final static String PROMOTION_BANNER_URL = "http://www.promo.example";
    private final static int PLAY_SERVICES_REQUEST = 1000;
    private static final int MY_PERMISSIONS_REQUEST_SCHEDULE_EXACT_ALARM = 1002;

    /**
     * Intent extra key that autoPlay reads and then removes. A true value allows the stored
     * primary station to start playing.
     */
    public static final String FROM_LOADING_SCREEN = "from_loading_screen";

    /**
     * Static, so the value is shared by every instance in the process. When onResume sees it set,
     * it shows the shortcut dialog once and clears it.
     */
    private static boolean SHOULD_SHOW;
    public static String userCountry = "";

    /**
     * Filled by DaggerCore in onCreate. setupMenuDrawer and onActivityResult read it, so it must
     * not be used before injection.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * Non-null while the search fragment is the current content. The search text watcher sends
     * queries to it, and both cancelSearch variants set it back to null.
     */
    private UserListFragment mSearchFragment;
    /**
     * A null value means the next tab-type drawer click must build a new tabs fragment at the
     * wanted index rather than select a tab in the existing one.
     */
    private TabsFragment mTabsFragment;
    /**
     * Index into the filtered language arrays built in showLanguageDialog. The dialog updates it
     * as the user picks, and the save button reads it. It is a field, so its value carries over to
     * the next time the dialog opens.
     */
    private int selectedItems = 0;
    /**
     * mIsChoosePrimaryStation comes from the "choosePrimaryStation" extra. When true, the activity
     * acts as a station picker instead of the normal home screen.
     */
    boolean mIsFromLoadingScreen = false, mIsChoosePrimaryStation;
    /**
     * Set by autoPlay once the primary station is found. onBindRadioService uses it and clears it,
     * so the autoplay happens at most once.
     */
    private boolean mIsNeedPlayStation;

    /**
     * Station loaded from Realm using the "primary_station" id stored in preferences. It stays
     * null if autoplay conditions are not met.
     */
    private UsersMetadata mPrimaryStation;

    @Override
    protected MainActivityPresenter createPresenter() {
        return MainActivityPresenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before checkPrimaryStation, which calls setupMenuDrawer and reads
        // mGlobalAppToggle.
        DaggerCore.getComponent().inject(this);

        //App startup event
        if (RealmManager.realmManager().isUserLoggedIn())
            AnalyticsHelper.trackUserActivate(this);
        request_notification_permission();

        // Read before setupToolBar, checkPrimaryStation and handleSearch, because all three branch
        // on it.
        mIsChoosePrimaryStation = getIntent().getBooleanExtra("choosePrimaryStation", false);
        setSupportActionBar(binding.appBarLayoutHome.toolbar);

        // autoPlay only selects the station and starts the radio here. The actual play call waits
        // for the service binding callback.
        autoPlay();
        checkPrimaryStation();
        handleSearch();

        // Restores the auto-play checkbox from preferences, unchecked by default. autoPlayClick
        // writes the same key.
        binding.navHeader.autoPlayMenuItemCb.setChecked(PreferencesManager.getSharedPreferences(this).getBoolean("auto_play", false));
        setupToolBar();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RadioService.STATION_CHANGE_ACTION);

        // Registered as not exported, so only broadcasts from inside this app reach it. It is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, stationChangeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        onclickLisner();
    }

    private void setupToolBar() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Shows a back arrow in picker mode and the drawer menu icon otherwise.
        getSupportActionBar().setHomeAsUpIndicator(mIsChoosePrimaryStation ? R.drawable.fx_back_arrow_bar : R.drawable.ic_menu_white);
        // Stays hidden until handleUser finds a logged-in user.
        binding.navHeader.userName.setVisibility(View.GONE);
    }


    private void request_notification_permission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 22);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume so that a login or logout done in another screen shows in the
        // drawer header.
        handleUser();
        // The extra is removed and the flag cleared before the dialog opens, so later resumes of
        // the same intent do not show it again.
        if (getIntent().hasExtra("primary_station_set") || SHOULD_SHOW) {
            getIntent().removeExtra("primary_station_set");
            SHOULD_SHOW = false;
            showIconDialog();
        }
        // Two package names get their own toolbar, app bar and search bar colour. Every other
        // package keeps the colours from the layout.
        if (getPackageName().equals("com.syrifen.dlkatino")) {
            binding.appBarLayoutHome.toolbarContainer.setBackgroundColor(Color.parseColor("#890d94"));
            binding.appBarLayoutHome.toolbar.setBackgroundColor(Color.parseColor("#890d94"));
            binding.appBarLayoutHome.searchBarContainer.setBackgroundColor(Color.parseColor("#890d94"));
        } else if (getPackageName().equals("com.syrifen.westradio22")) {
            binding.appBarLayoutHome.toolbarContainer.setBackgroundColor(Color.parseColor("#4bc8f4"));
            binding.appBarLayoutHome.toolbar.setBackgroundColor(Color.parseColor("#4bc8f4"));
            binding.appBarLayoutHome.searchBarContainer.setBackgroundColor(Color.parseColor("#4bc8f4"));

        }

    }

    @Override
    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(stationChangeReceiver);
    }

    /**
     * Looks up the broadcast station id in Realm, makes that station current, then runs onResume
     * again to refresh the header, the shortcut-dialog check and the toolbar colours.
     */
    private final BroadcastReceiver stationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra(RadioService.UPDATED_STATION_ID);
            setStation(RealmManager.realmManager().getStationById(id));
            onResume();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 717 opens the shows-following screen and 718 opens tabs at index 2. Both
        // require RESULT_OK and a build that is not single-station.
        if (requestCode == 717 && resultCode == RESULT_OK) {
            if (!mGlobalAppToggle.isSingleStation())
                NavigationManager.getInstance().sendToShowsFollowing(this);
        }

        if (requestCode == 718 && resultCode == RESULT_OK) {
            if (!mGlobalAppToggle.isSingleStation())
                NavigationManager.getInstance().showTabsFragment(mFragmentManager, 2);
        }
    }

    /**
     * Handling auto play
     */
    @Override
    protected void onBindRadioService() {
        // The flag is cleared before playing so that a later rebind does not start the primary
        // station again.
        if (mIsNeedPlayStation) {
            mIsNeedPlayStation = false;
            playStation(mPrimaryStation);
        }
        // Runs on every bind, whether or not autoplay was pending.
        updateState();
    }

    /**
     * Radio Service State Updates
     */

    @Override
    protected void onPlaybackStarted() {
        // Start shows and runs the animated icon. Pause and error only stop the animation, so the
        // icon stays visible.
        binding.appBarLayoutHome.nowPlayingAnimIcon.setVisibility(View.VISIBLE);
        binding.appBarLayoutHome.nowPlayingAnimIcon.playAnimation();
    }

    @Override
    protected void onPlaybackResume() {
        //Intentionally blank
    }

    @Override
    protected void onPlaybackPaused() {
        binding.appBarLayoutHome.nowPlayingAnimIcon.pauseAnimation();
    }

    @Override
    protected void onPlaybackError() {
        binding.appBarLayoutHome.nowPlayingAnimIcon.pauseAnimation();
    }

    @Override
    protected void onSlowOrLowInternet() {
        PopupUtils.showNoNetworkError(this);
    }

    @Override
    protected void onSongInfoUpdated(String songInfo) {
        // Keeps the latest song text in a static Utils field.
        Utils.songInfo = songInfo;
    }

    @Override
    protected void onSongAlbumArtUpdated(String songInfo) {
        //Intentionally blank
    }


    @Override
    public void play(UsersMetadata usersMetadata) {
        // The station is set and the radio started in both modes. Only the next screen differs.
        setStation(usersMetadata);
        startRadio();
        if (mIsChoosePrimaryStation) {
            // In picker mode the confirmation fragment for the chosen station replaces the list,
            // and the method returns before NowPlayingActivity. commitAllowingStateLoss lets the
            // commit go through even after the state has been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, PrimaryStationConfirmationFragment.newInstance(usersMetadata.getId()))
                    .commitAllowingStateLoss();
            return;
        }
        Utils.setSocketAndOtherApiCallNull();
        Intent nowPlayingIntent = NowPlayingActivity.getCallingIntent(this, usersMetadata.getId(), false);
        // Passes this activity's intent data URI on to the now-playing screen.
        nowPlayingIntent.setData(getIntent().getData());
        startActivity(nowPlayingIntent);
    }

    @Override
    public void sendToPromotionUrl() {
        Utils.sendToBrowser(this, PROMOTION_BANNER_URL);
    }

    @Override
    public void onListItemIconClicked(UsersMetadata usersMetadata) {
        // Starts playback, then opens two activities at once. The circle-menu chat screen goes on
        // top of the now-playing screen, so pressing back from chat lands on now playing.
        playStation(usersMetadata);

        Intent intent = NowPlayingActivity.getCallingIntent(this, usersMetadata.getId(), true);
        Intent circleMenuIntent = CircleMenuActionActivity.getCallingIntentWithIconClick(this, CircleMenuActionActivity.ACTION_CHAT, usersMetadata.getId());
        startActivities(new Intent[]{intent, circleMenuIntent});
    }

    @Override
    public void showEventDetails(EventWrapper eventDay, UsersMetadata owningUser) {
        // Added to the back stack so that pressing back returns to the list that was showing.
        mFragmentManager.beginTransaction().replace(R.id.fragment_container, EventDetailFragment.getInstance(eventDay, owningUser)).addToBackStack(null).commit();
    }

    @Override
    public void showReminderDialog(final EventWrapper eventDay, final UsersMetadata owningUser) {
        final Event event = eventDay.getEvent();
        String showEventTitle = event.getAttributes().getTitle();
        // Formats the event time for the dialog. For example, 5 March at 19:30 becomes "05.03
        // 07:30 PM", with the AM/PM marker depending on the default locale.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM hh:mm aa", Locale.getDefault());
        simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        String timeText = simpleDateFormat.format(eventDay.getEventDate().getTime());

        PopupUtils.showReminderDialog(this, showEventTitle, timeText, (minsInAdvance, doesRepeat) -> {
                    // A minsInAdvance of 0 means remove the reminder. Any other value saves one
                    // and schedules its alarm, for example 15 minutes before the event.
                    if (minsInAdvance != 0) {
                        String stationName;
                        UsersMetadata owningStation = owningUser;
                        // A null owningUser is looked up by the event's owner id. If that also
                        // fails, the reminder uses "No" as its station name.
                        if (owningStation == null) {
                            owningStation = RealmManager.realmManager().getStationById(event.getAttributes().getOwner());
                        }
                        stationName = owningStation != null ? owningStation.getAttributes().getStationName() : "No";

                        GregorianCalendar calendar = eventDay.getEventDate();
                        // Sets the device time zone on the calendar from getEventDate before it
                        // goes to the reminder builder.
                        calendar.setTimeZone(Calendar.getInstance().getTimeZone());
                        // A non-zero doesRepeat means a repeating reminder.
                        EventReminder alarm = new EventReminder.Builder().atTime(calendar).inAdvance(minsInAdvance).withEvent(event).shouldRepeat(doesRepeat != 0).forStation(stationName).build();
                        RealmManager.realmManager().saveEventReminder(alarm);
                        AlarmHelper.setAlarm(this, alarm);
                    } else {
                        // Realm and AlarmHelper both key the reminder by the event id as a string,
                        // so this removes the same entry that the save branch created.
                        String eventId = String.valueOf(event.getId());
                        RealmManager.realmManager().deleteEventReminder(eventId);
                        AlarmHelper.deleteAlarm(this, eventId);
                    }
                }
        );
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In picker mode every menu item is consumed and the home arrow acts as back. In normal
        // mode false is returned, so the drawer toggle and default handling stay in charge.
        if (mIsChoosePrimaryStation) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    public void hideSearchBar(boolean isHide) {
        binding.appBarLayoutHome.searchBarContainer.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }


    private void onclickLisner() {
        // Connects the drawer header items and the search bar buttons to their handlers.
        binding.navHeader.languageMenuItem.setOnClickListener(v -> languageMenuClicked());
        binding.navHeader.sleepMenuItem.setOnClickListener(v -> showTimePickerDialog(MainActivity.this));
        binding.navHeader.wakeMenuItem.setOnClickListener(v -> showWakeUpTimePicker(MainActivity.this));
        binding.navHeader.internationalMenuItem.setOnClickListener(v -> internationalClick());
        binding.appBarLayoutHome.cancelSearch.setOnClickListener(v -> cancelSearch());
        binding.appBarLayoutHome.nowPlayingAnimIcon.setOnClickListener(v -> nowPlayingAnimOnClick());
        binding.navHeader.helpMenuItem.setOnClickListener(v -> helpClick());
        binding.appBarLayoutHome.clearSearch.setOnClickListener(v -> clearSearch());
        binding.appBarLayoutHome.cancelSearch.setOnClickListener(v -> cancelSearch());

        binding.navHeader.signIn.setOnClickListener(v -> signInClick());
        binding.navHeader.signUp.setOnClickListener(v -> signUpClick());

        binding.navHeader.logoutMenuItem.setOnClickListener(v -> logoutClick());
        binding.navHeader.smartTonesWalletMenuItem.setOnClickListener(v -> walletClick());
        binding.navHeader.accountSettingsMenuItem.setOnClickListener(v -> settingsClick());
        binding.navHeader.favoritesMenuItem.setOnClickListener(v -> favoritesClick());
        binding.navHeader.autoPlayMenuItem.setOnClickListener(v -> autoPlayClick());
        binding.navHeader.followMenuItem.setOnClickListener(v -> followClick());
    }

    private void languageMenuClicked() {
        // Clearing the tabs reference makes the next tab-type drawer click build a new tabs
        // fragment.
        mTabsFragment = null;
        showLanguageDialog();
        binding.drawerLayout.closeDrawer(GravityCompat.START);

    }

    public void showTimePickerDialog(Context context) {


        // Create AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Time Duration");

        // Main Layout (Horizontal)
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setPadding(40, 40, 40, 40);
        mainLayout.setGravity(Gravity.CENTER);

        // Hour Picker
        NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        // Hours run from 0 to 24 and minutes from 0 to 59. The OK handler rejects 0 h 0 min and
        // cuts any 24-hour choice down to 24 h 0 min, then reports the duration in a toast.
        hourPicker.setMaxValue(24);
        hourPicker.setValue(0);  // Default to 0 hours
        hourPicker.setFormatter(value -> String.format("%02d", value)); // Always 2-digit format

        // Hour Label (Default: "hr")
        TextView hourLabel = new TextView(context);
        hourLabel.setText("hr");
        hourLabel.setTextSize(18);
        hourLabel.setPadding(10, 0, 40, 0);
        hourLabel.setGravity(Gravity.CENTER_VERTICAL);

        // Minute Picker
        NumberPicker minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);    // ✅ Allows 00
        minutePicker.setMaxValue(59);   // ✅ Allows up to 59 min
        minutePicker.setValue(1);       // Default to 1 min
        minutePicker.setFormatter(value -> String.format("%02d", value)); // Always 2-digit format

        // Minute Label (Default: "min")
        TextView minuteLabel = new TextView(context);
        minuteLabel.setText("min");
        minuteLabel.setTextSize(18);
        minuteLabel.setPadding(10, 0, 0, 0);
        minuteLabel.setGravity(Gravity.CENTER_VERTICAL);

        // Change "hr" / "hrs" dynamically
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Values 0 and 1 keep the singular label. Values of 2 or more switch to the plural.
            if (newVal <= 1) {
                hourLabel.setText("hr");
            } else {
                hourLabel.setText("hrs");
            }
        });

        // Change "min" / "mins" dynamically
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {
                minuteLabel.setText("min");
            } else {
                minuteLabel.setText("mins");
            }
        });

        // Add Views to Layout
        mainLayout.addView(hourPicker);
        mainLayout.addView(hourLabel);
        mainLayout.addView(minutePicker);
        mainLayout.addView(minuteLabel);

        // Add Layout to Dialog
        builder.setView(mainLayout);

        // Set Buttons
        builder.setPositiveButton("OK", (dialog, which) -> {
            int selectedHours = hourPicker.getValue();
            int selectedMinutes = minutePicker.getValue();

            // ❌ Prevent selection of 00 hr 00 min
            if (selectedHours == 0 && selectedMinutes == 0) {
                Toast.makeText(context, "Choose between 1 to 24 hrs", Toast.LENGTH_LONG).show();
                // The return only skips the toast about the duration. AlertDialog button clicks
                // dismiss the dialog anyway.
                return;
            }

            // Prevent 24 hrs + 1+ min
            if (selectedHours == 24 && selectedMinutes > 0) {
                // Example: 24 h and 30 min becomes 24 h and 0 min.
                selectedMinutes = 0; // Force minutes to 0 if hours are 24 and minutes > 0
            }

            // ✅ Show Selected Time
            Toast.makeText(context, "App will stop the stream after " + selectedHours +
                    " hours and " + selectedMinutes + " minutes", Toast.LENGTH_LONG).show();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        // Show Dialog
        builder.show();
    }

    public void showWakeUpTimePicker(Context context) {
        // Get Current Time
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the current time in 24-hour view, and the chosen hour and minute go
        // to scheduleAlarm.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Show TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context,
                (view, selectedHour, selectedMinute) -> {

                    scheduleAlarm(context, selectedHour, selectedMinute);

                    // ✅ Show Wake-Up Time
                    Toast.makeText(context, "App will start the stream at " + selectedHour + ":" + String.format("%02d", selectedMinute), Toast.LENGTH_LONG).show();

                },
                currentHour, currentMinute, true  // Set 24-hour format
        );

        timePickerDialog.setTitle("Select Wake Up Time");
        timePickerDialog.show();
    }

    public void scheduleAlarm(Context context, int hour, int minute) {
    }

    private void internationalClick() {

        // Tab index 3. With no tabs fragment, one is built already on that tab. With search open,
        // cancelSearch(3) rebuilds the tabs on that tab. Otherwise the existing fragment selects
        // it, but only while it is attached.
        if (mTabsFragment == null) {
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 3);
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (mSearchFragment != null) {
            cancelSearch(3);
        } else if (mTabsFragment.isAdded()) {
            mTabsFragment.selectTab(3);
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void followClick() {
        mTabsFragment = null;
        NavigationManager.getInstance().sendToShowsFollowing(this);
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void autoPlayClick() {

        // Flips the checkbox and then saves its new state, so the preference always matches what
        // is on screen.
        binding.navHeader.autoPlayMenuItemCb.setChecked(!binding.navHeader.autoPlayMenuItemCb.isChecked());   //change status
        PreferencesManager.getSharedPreferences(this).edit().putBoolean("auto_play", binding.navHeader.autoPlayMenuItemCb.isChecked()).apply();   //and send to prefs
        // Auto-play needs a primary station: with none stored yet, the user picks one.
        if (binding.navHeader.autoPlayMenuItemCb.isChecked() && !PreferencesManager.getSharedPreferences(this).contains("primary_station")) {
            // Opens a new MainActivity in picker mode on top of this one.
            startActivity(new Intent(this, MainActivity.class).putExtra("choosePrimaryStation", true));
        }
    }

    private void favoritesClick() {
        // Uses the same three cases as internationalClick, with tab index 1.
        if (mTabsFragment == null) {
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 1);
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (mSearchFragment != null) {
            cancelSearch(1);
        } else if (mTabsFragment.isAdded()) {                                // Selecting FAVS tab
            mTabsFragment.selectTab(1);
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void settingsClick() {
        NavigationManager.getInstance().sendToSettings(this);
    }

    private void walletClick() {
        if (mTabsFragment == null) {
            // Uses the same three cases as internationalClick, with tab index 4.
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 4);
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (mSearchFragment != null) {
            cancelSearch(4);
        } else if (mTabsFragment.isAdded()) {                                // Selecting WALLET tab
            mTabsFragment.selectTab(4);
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void logoutClick() {
        PopupUtils.showLogoutOption(this, getString(R.string.logout_message), (dialog, which) -> {
            // The token is read before RealmManager.logout runs, and then passed to the
            // presenter's logout call.
            String jwt = RealmManager.realmManager().getUserMeta().getJwt();

            //log out user
            RealmManager.realmManager().logout();
            AnalyticsHelper.trackUserLogOut(MainActivity.this);
            getPresenter().logout(MainActivity.this, jwt);

            // Switches the drawer header to the signed-out layout straight away.
            handleUser();
        });
    }

    private void signUpClick() {
        NavigationManager.getInstance().sendToSignUp(this);
    }

    private void nowPlayingAnimOnClick() {
        startPlayingActivity();     //general start playing activity
    }


    private void helpClick() {
        NavigationManager.getInstance().sendToHelp(MainActivity.this);
    }

    private void getSocialClick() {
        NavigationManager.getInstance().sendToGetSocial(MainActivity.this);
    }

    private void clearSearch() {
        binding.appBarLayoutHome.searchSrcText.setText("");      //clearing text on X pressed

    }

    private void signInClick() {
        NavigationManager.getInstance().sendToSignIn(this, "null");   // navigate to SignIn



    }

    private void cancelSearch() {
        // In picker mode, cancelling the search closes this activity and returns to the screen
        // that opened it.
        if (mIsChoosePrimaryStation) {
            finish();
        }
        binding.appBarLayoutHome.cancelSearch.setVisibility(View.GONE);
        binding.appBarLayoutHome.searchSrcText.setText("");      //clearing text on X pressed
        binding.appBarLayoutHome.searchSrcText.clearFocus();                       // clearing focus from field
        Utils.hideKeyboard(binding.appBarLayoutHome.searchSrcText);                                                           // hide keyboard
        // Rebuilds tabs on the first tab in place of the search fragment.
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);   //switching to first Tab stack
        mSearchFragment = null;                                                    // clearing reference to search fragment

    }

    /**
     * checks if we have to choose primary station, if yes, then shows all stations,
     * else shows Tabs Fragment.
     */
    private void checkPrimaryStation() {
        // Picker mode hides the now-playing icon, shows a back arrow and opens the search fragment
        // flagged for picking, with its cancel button shown. Normal mode sets up the drawer and
        // opens tabs at index 0.
        if (mIsChoosePrimaryStation) {
            binding.appBarLayoutHome.nowPlayingAnimIcon.setVisibility(View.GONE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.fx_back_arrow_bar);
            }
            mSearchFragment = NavigationManager.getInstance().showSearchFragment(mFragmentManager, mIsChoosePrimaryStation);
            binding.appBarLayoutHome.cancelSearch.setVisibility(View.VISIBLE);
        } else {
            setupMenuDrawer();
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
        }
        Intent intent = getIntent();
        // A "DeepLink" extra is parsed as a URI and opened with ACTION_VIEW after the main content
        // has been set up.
        if (intent.hasExtra("DeepLink")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("DeepLink"))));
        }
    }

    /**
     * Shows the language selection dialog; the offered languages depend on the app package.
     */
    private void showLanguageDialog() {
        // The two arrays run in parallel, with display labels in one and language tags in the
        // other. The same indices are removed from both so their positions still match.
        String[] tones = getResources().getStringArray(R.array.language_array);
        String[] tonesValue = getResources().getStringArray(R.array.language_value);

        ArrayList<String> toneList = new ArrayList<>(Arrays.asList(tones));
        ArrayList<String> toneValuesList = new ArrayList<>(Arrays.asList(tonesValue));

        final String[] toneVal;
        final String[] toneList1;

        if (getApplicationContext().getPackageName().equals("com.syrifen.cfak")) {
            // The higher index is removed first so the lower one does not shift. For example, from
            // [a, b, c, d, e], removing 3 and then 2 leaves [a, b, e], while removing 2 first
            // would drop d instead of c. One package drops entries 2 and 3, another drops 1 and 2,
            // and all others drop 1 and 3.
            toneList.remove(3);
            toneList.remove(2);

            toneValuesList.remove(3);
            toneValuesList.remove(2);


            toneVal = toneValuesList.toArray(new String[0]);
            toneList1 = toneList.toArray(new String[0]);

        } else if (getApplicationContext().getPackageName().equals("com.syrifen.am1660kradio")) {
            toneList.remove(2);
            toneList.remove(1);

            toneValuesList.remove(2);
            toneValuesList.remove(1);


            toneVal = toneValuesList.toArray(new String[0]);
            toneList1 = toneList.toArray(new String[0]);


        } else {

            toneList.remove(3);
            toneList.remove(1);

            toneValuesList.remove(3);
            toneValuesList.remove(1);

            toneVal = toneValuesList.toArray(new String[0]);
            toneList1 = toneList.toArray(new String[0]);
        }


        String lang_value = RealmManager.realmManager().getStringValue();

        // Preselects the saved language tag. If no entry matches, selectedItems keeps its earlier
        // value, which starts at 0.
        for (int i = 0; i < toneVal.length; i++) {
            if (toneVal[i].equals(lang_value)) {
                selectedItems = i;
                break;
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.language)
                .setPositiveButton(getString(R.string.save), (dialog1, which) -> {

                    // Saves the chosen tag and applies it as the app locale through
                    // AppCompatDelegate.
                    RealmManager.realmManager().saveLanguage(toneVal[selectedItems]);
                    LocaleListCompat appLocale = LocaleListCompat.forLanguageTags(toneVal[selectedItems]);
                    runOnUiThread(() -> AppCompatDelegate.setApplicationLocales(appLocale));

                    dialog1.dismiss();

                })
                .setNegativeButton(getString(R.string.cancel), (dialog12, which) -> dialog12.dismiss())
                .setSingleChoiceItems(toneList1, selectedItems, (dialog13, which) -> selectedItems = which);
        dialog.create().show();
    }

    private void autoPlay() {
        // The assignment stores the extra and tests it in one step. Playback also needs auto_play
        // to be true, a stored station id, and that id to be found in Realm.
        if (mIsFromLoadingScreen = getIntent().getBooleanExtra(FROM_LOADING_SCREEN, false)) {
            String primaryStationId = PreferencesManager.getSharedPreferences(this).getString("primary_station", null);
            if (PreferencesManager.getSharedPreferences(this).getBoolean("auto_play", false) && primaryStationId != null) {
                mPrimaryStation = RealmManager.realmManager().getStationById(primaryStationId);
                if (mPrimaryStation != null) {
                    setStation(mPrimaryStation);
                    startRadio();
                    mIsNeedPlayStation = true;
                }
            }
        }
        // Removed whatever the outcome, so later reads of this intent no longer trigger autoplay.
        getIntent().removeExtra(FROM_LOADING_SCREEN);
    }

    private void handleSearch() {
        // Picker mode already shows the search fragment from checkPrimaryStation, so the focus
        // listener that opens it is only needed in normal mode.
        if (!mIsChoosePrimaryStation) {
            //START SEARCH FRAGMENT WHEN USER CHANGE FOCUS TO SRC FIELD
            binding.appBarLayoutHome.searchSrcText.setOnFocusChangeListener((v, hasFocus) -> {
                // In normal mode, focusing the search field replaces the current content with the
                // search fragment and shows its cancel button.
                if (hasFocus) {            // Starting search fragment when edit field gained focus
                    mSearchFragment = NavigationManager.getInstance().showSearchFragment(mFragmentManager, mIsChoosePrimaryStation);
                    binding.appBarLayoutHome.cancelSearch.setVisibility(View.VISIBLE);
                }
            });
        }

        //Execute search
        binding.appBarLayoutHome.searchSrcText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Intentionally blank
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty()) {    // show X icon only while there is text
                    binding.appBarLayoutHome.clearSearch.setVisibility(View.VISIBLE);
                } else
                    binding.appBarLayoutHome.clearSearch.setVisibility(View.GONE);

                // Queries are forwarded only while the search fragment exists and is attached.
                // Typing at other times only toggles the clear icon.
                if (mSearchFragment != null && mSearchFragment.isAdded())
                    mSearchFragment.executeSearch(charSequence.toString());       // calling executeSearch()
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Intentionally blank
            }

        });
    }

    private void handleUser() {
        // A logged-in user sees the settings and logout items, their capitalised full name and
        // their avatar loaded by Glide. Otherwise these are hidden and the sign-in/sign-up block
        // is shown.
        if (RealmManager.realmManager().isUserLoggedIn()) {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.VISIBLE);
            ApiResponseActivateData user = RealmManager.realmManager().getUser();
            String firstName = Utils.capitalizeFirstLetter(user.getAttributes().getFirstName());
            String lastName = Utils.capitalizeFirstLetter(user.getAttributes().getLastName());
            binding.navHeader.userName.setText(firstName + " " + lastName);
            binding.navHeader.userName.setVisibility(View.VISIBLE);
            binding.navHeader.userImage.setVisibility(View.VISIBLE);
            binding.navHeader.logoutMenuItem.setVisibility(View.VISIBLE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.GONE);
            Glide.with(this)
                    .load(user.getAttributes().getAvatar())
                    .into(binding.navHeader.userImage);
        } else {

            binding.navHeader.accountSettingsMenuItem.setVisibility(View.GONE);
            binding.navHeader.logoutMenuItem.setVisibility(View.GONE);
            binding.navHeader.userName.setVisibility(View.GONE);
            binding.navHeader.userImage.setVisibility(View.GONE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Works like the no-argument cancelSearch, but rebuilds the tabs on the given tab and skips
     * the picker-mode finish.
     */
    private void cancelSearch(int tabIndex) {
        binding.appBarLayoutHome.cancelSearch.setVisibility(View.GONE);
        binding.appBarLayoutHome.searchSrcText.setText("");      //clearing text on X pressed
        binding.appBarLayoutHome.searchSrcText.clearFocus();                       // clearing focus from field
        Utils.hideKeyboard(binding.appBarLayoutHome.searchSrcText);                                                           // hide keyboard
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, tabIndex);   //switching to the given Tab stack
        mSearchFragment = null;                                                    // clearing reference to search fragment
    }

    private void showIconDialog() {
        // Removes any fragment already tagged "dialog" so that only one shortcut dialog is shown.
        // The back-stack entry lets back dismiss it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        new PrimaryStationShortcutDialogActivity().show(ft, "dialog");
    }

    private void setupMenuDrawer() {
        // Each toggle that is off hides its drawer item. Tab-type items stay visible otherwise.
        if (!mGlobalAppToggle.isFavTabEnabled())
            findViewById(R.id.favorites_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isInternationallyTabEnabled())
            findViewById(R.id.international_menu_item).setVisibility(View.GONE);

        if (!mGlobalAppToggle.isAutoPlayMenuItemEnabled())
            findViewById(R.id.auto_play_menu_item).setVisibility(View.GONE);
        if (!mGlobalAppToggle.isFollowMenuItemEnabled())
            findViewById(R.id.follow_menu_item).setVisibility(View.GONE);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.appBarLayoutHome.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Utils.hideKeyboard(drawerView);      // hiding keyboard
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The band from 0.5 to 0.6 hides the keyboard part way through the slide.
                // onDrawerOpened hides it again when the drawer is fully open.
                if (slideOffset > 0.5 && slideOffset < 0.6)           // hiding keyboard once the drawer is about half open
                    Utils.hideKeyboard(drawerView);      // hiding keyboard
            }
        };
        binding.drawerLayout.setDrawerListener(drawerToggle);    // seting up listener to open/close drawer
        // Navigation menu items are left unchecked and just close the drawer. Returning false
        // means no item stays highlighted.
        binding.navView.setNavigationItemSelectedListener(menuItem -> {   //seting up item selected listener
            menuItem.setChecked(false);
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return false;
        });
        drawerToggle.syncState();   // we need to sync toggle state
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
    }

    private void playStation(UsersMetadata usersMetadata) {
        // Delegates to the base class's playOrPauseRadio.
        playOrPauseRadio(usersMetadata);
    }

    /** A new primary station picked in the favourites list: offer its home-screen shortcut. */
    @Override
    public void updatePrimaryStation(String primaryStationId) {
        showIconDialog();
    }
}
