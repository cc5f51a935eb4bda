/*
 * Runs the main screen for a single station: it reads the stored user metadata, colours the
 * toolbar and either plays one video ad or goes straight to the home screen with its drawer and
 * tab fragment. While the ad plays, the player listener, a countdown timer and the lifecycle
 * callbacks share the player, the timer and the milliseconds left; releasing the ad marks it as
 * played and then builds the home screen. The drawer menu covers sign-in, logout, language,
 * accessibility and following. It also has a sleep timer that starts a stop-after service, and a
 * wake-up alarm that AlarmManager delivers as a broadcast carrying the station details. Event
 * detail and reminder callbacks from the event fragments swap fragments or save and delete
 * reminders and their alarms.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.GravityCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityMainBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.Video;
import com.calteto.syrifen_kernel.model.VideoAds;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;
import com.calteto.syrifen_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;
import com.calteto.syrifen_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.MainActivityView;
import com.calteto.syrifen_kernel.utils.AlarmHelper;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.Utils;
import com.calteto.syrifen_kernel.wake_up_alarm.AlarmReceiver;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAlarmManager;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAtopStream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;

public class SingleMainActivity extends BaseActivity<NowPlayingPresenter, ActivityMainBinding>
        implements MainActivityView,
        ShowsFollowingFragment.FollowingEventsFragmentInteractionListener,
        EventDetailFragment
        .OnFragmentInteractionListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Static, so every instance shares it. onStart sets it only for some station names and
     * schools, and otherwise leaves whatever an earlier call stored.
     */
    public static Bitmap bitMapLogo;
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * Kept so walletClick can switch tabs on the existing fragment. followClick and
     * languageMenuClicked clear it, so the next wallet click shows the tab fragment again.
     */
    private TabsFragment mTabsFragment;
    private UsersMetadata mUsersMetadata;
    private AudioManager audioManager;
    /**
     * Index of the chosen language. It survives between openings of the language dialog and is
     * reset only when a stored value matches an entry.
     */
    private int selectedItems = 0;
    /**
     * Resumes an ad that onPause paused and rebuilds its countdown, because the old timer was
     * cancelled. The drawer header is refreshed since the login state may have changed while the
     * activity was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (player != null) {
            player.play();
            restartCountdownTimer();

        }
        handleUser();

    }
    /**
     * Starts a new timer from remainingSeconds, which holds milliseconds left as saved by the last
     * tick before onPause. A CountDownTimer cannot be resumed after cancel, so a new one is made
     * each time. Unlike playLocalAds, the tick does not check player for null.
     */
    private void restartCountdownTimer() {
        countDownTimer = new CountDownTimer(remainingSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds = millisUntilFinished;
                // The cast binds before the division, so milliseconds become an int and then whole
                // seconds. For example, 125400 ms gives 125 s.
                seconds = (int) millisUntilFinished / 1000;
                // The close button appears only for ads longer than 21 s, once 10 s have played.
                // For a 30000 ms ad the player reports 30 s, so the button shows when 20 s remain.
                if (player.getDuration() > 21000 && seconds == player.getDuration() / 1000 - 10) {
                    binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                }
                // Whole seconds are shown as mm:ss. For example, 125 s gives 02 minutes and 05
                // seconds.
                String timeText = String.format(Locale.US, "%02d:%02d", (seconds / 60), (seconds % 60));
                binding.videoLayout.timerText.setText(timeText);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }
    /**
     * Stays null unless initializePlayer ran. releaseAdsView and onDestroy set it back to null,
     * and the lifecycle, focus and timer code test for null before using it.
     */
    private ExoPlayer player = null;
    CountDownTimer countDownTimer;
    /**
     * The Remaining seconds.
     */
    long remainingSeconds;
    /**
     * Holds the outcome of the audio focus request. requestAudioFocus overwrites it with each
     * request, so initializePlayer sees only the last one.
     */
    int result;
    /**
     * The Seconds.
     */
    int seconds;
    /**
     * Links playback state to the ad overlay. Being ready starts the countdown, ending tears the
     * ad down and leads to the home screen, and an error reveals the close button so the user can
     * still leave.
     */
    Player.Listener playbackStateListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Log.d("onPlaybackStateChanged", "onPlaybackStateChanged: " + playbackState);

            // 3 = STATE_READY, 4 = STATE_ENDED
            switch (playbackState) {
                // READY can fire again after buffering, but playLocalAds starts its timer only
                // while the timer text is still hidden, so the countdown is not restarted.
                case Player.STATE_READY:
                    playLocalAds();
                    break;

                case Player.STATE_ENDED:
                    releaseAdsView();
                    break;

            }

        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
            // Without this the user could stay on a failed ad, because the countdown that normally
            // shows the button may never start.
            if (binding.videoLayout.closeVideoAd.getVisibility() == View.GONE) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
            }

        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Injection must come before setUpData, because setUpData and the home screen setup read
        // mGlobalAppToggle.
        DaggerCore.getComponent().inject(SingleMainActivity.this);

        // setUpData picks between the ad and the home screen. The click listeners are attached
        // after it, whichever path was taken.
        setUpData();
        onclickLisner();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 717 opens the followed shows after a successful result, and request 718 opens
        // the tab fragment at index 2. Both do so only when the app is not in single-station mode.
        if (requestCode == 717 && resultCode == RESULT_OK) {
            if (!mGlobalAppToggle.isSingleStation())
                NavigationManager.getInstance().sendToShowsFollowing(this);
        }
        if (requestCode == 718 && resultCode == RESULT_OK) {
            if (!mGlobalAppToggle.isSingleStation())
                NavigationManager.getInstance().showTabsFragment(mFragmentManager, 2);

        }
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        // Frees the ad player if the activity goes away while the ad is still showing.
        super.onDestroy();
        if (player != null) {
            player.release();
            player.stop();
            player = null;
        }
    }


    /**
     * Relaunches this activity with its own intent so the screen is rebuilt in the logged-out
     * state. handleUser still updates the header of the instance that is finishing.
     */
    @Override
    public void handleSuccessfulLogout() {
        Utils.setSocketAndOtherApiCallNull();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        handleUser();
    }

    /**
     * Called only from setUpData, after it has checked that the metadata holds a non-empty video
     * list. The player is built in any case, but media is loaded and shown only when audio focus
     * was granted; otherwise the home screen opens without the ad.
     */
    private void initializePlayer() {

        // Focus is requested before the player is built, because only a granted result (not a
        // delayed or failed one) loads and shows the ad.
        requestAudioFocus();

        player = new ExoPlayer.Builder(this).build();
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The first video in the list is played. setUpData has already made sure the list is
            // not empty.
            MediaItem mediaItem = MediaItem.fromUri(Objects.requireNonNull(mUsersMetadata.getAttributes().getVideo().getVideoList().get(0)).getVideo());
            player.addListener(playbackStateListener);
            // Set the media item to be played.
            player.setMediaItem(mediaItem);
            // Prepare the player.
            player.prepare();
            // Start the playback.
            player.setPlayWhenReady(true);
            player.play();

            binding.videoLayout.adsView.setVisibility(View.VISIBLE);
            binding.videoLayout.videoPlayingScreen.setPlayer(player);
            // Controls are hidden, so the user can only wait, tap through to the link or use the
            // close button.
            binding.videoLayout.videoPlayingScreen.setUseController(false);
            // Resolves the first video's identifier through null-tolerant steps, with an empty
            // string when any step is missing. Both the display and the click analytics events use
            // it.
            String videoIdentifier = Optional.ofNullable(mUsersMetadata)
                    .map(UsersMetadata::getAttributes)
                    .map(Attributes::getVideo)
                    .map(VideoAds::getVideoList)
                    .filter(list -> !list.isEmpty())
                    .map(list -> list.get(0))
                    .map(Video::getVideoIdentifier)
                    .orElse("");
            AnalyticsHelper.videoDisplay(this, mUsersMetadata != null ? mUsersMetadata.getId() : "", videoIdentifier);
            binding.videoLayout.videoPlayingScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    Optional.ofNullable(mUsersMetadata)
                            .map(UsersMetadata::getAttributes)
                            .map(Attributes::getVideo)
                            .map(VideoAds::getVideoList)
                            .filter(list -> !list.isEmpty())
                            .map(list -> list.get(0))
                            .map(Video::getLink)
                            .filter(Objects::nonNull)
                            .ifPresent(link -> {
                                String urlString = link;
                                // Check if the URL already contains "http://" or "https://"
                                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                    urlString = "https://" + link;
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                startActivity(browserIntent);
                            });
                    AnalyticsHelper.videoClick(SingleMainActivity.this, mUsersMetadata != null ? mUsersMetadata.getId() : "", videoIdentifier
                    );

                    // Returning false leaves the touch unconsumed, so each touch event in a
                    // gesture can fire the link and the click event again.
                    return false;
                }
            });

        } else {
            sendToHomeScreen();
        }


    }

    @Override
    public void showEventDetails(EventWrapper eventWrapper, UsersMetadata usersMetadata) {
        // Added to the back stack so Back returns to the list that opened the detail.
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, EventDetailFragment.getInstance(eventWrapper, usersMetadata))
                .addToBackStack(null).commit();
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata usersMetadata) {
        Event event = eventWrapper.getEvent();
        String eventName = event.getAttributes().getTitle();
        // The event time is shown as day.month and a 12-hour clock with AM/PM, in the device's
        // current zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM hh:mm aa", Locale.ENGLISH);
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        String eventDate = sdf.format(eventWrapper.getEventDate().getTime());
        // The popup reports the lead time and a repeat flag. A lead time of 0 means the reminder
        // should be removed, and any other value saves or replaces it.
        PopupUtils.showReminderDialog(this, eventName, eventDate, (inAdvance, onRepeat) -> {
            // The station name is stored with the reminder, with the literal NONE when no metadata
            // is loaded.
            String stationName = usersMetadata != null ? usersMetadata.getAttributes().getStationName() : "NONE";
            if (inAdvance != 0) { // save/update reminder
                GregorianCalendar eventDate1 = eventWrapper.getEventDate();
                eventDate1.setTimeZone(Calendar.getInstance().getTimeZone());
                EventReminder eventReminder = new EventReminder.Builder().atTime(eventDate1)
                        .inAdvance(inAdvance)
                        .withEvent(event)
                        .shouldRepeat(onRepeat != 0)
                        .forStation(stationName)
                        .build();
                // The reminder is saved to the database and its alarm is set in the same step, so
                // the two stay in step. The delete branch removes both by the event id.
                RealmManager.realmManager().saveEventReminder(eventReminder);
                AlarmHelper.setAlarm(this, eventReminder);
            } else { //delete reminder
                String eventId = String.valueOf(event.getId());
                RealmManager.realmManager().deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(this, eventId);
            }
        });
    }



    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press first, and only a closed drawer lets Back leave the
        // screen.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void onclickLisner() {
        binding.navHeader.signIn.setOnClickListener(view -> signInClick());
        binding.appBarLayoutHome.clearSearch.setOnClickListener(view -> clearSearch());
        binding.videoLayout.closeVideoAd.setOnClickListener(view -> mCloseVideoAd());
        binding.navHeader.logoutMenuItem.setOnClickListener(view -> logoutClick());
        binding.navHeader.accessibilityToggleLayout.setOnClickListener(view -> accessibilityToggleClicked());
        binding.navHeader.signUp.setOnClickListener(view -> signUpClick());
        binding.appBarLayoutHome.nowPlayingAnimIcon.setOnClickListener(view -> {
            nowPlayingAnimOnClick();
        });
        binding.navHeader.helpMenuItem.setOnClickListener(view -> helpClick());
        binding.navHeader.accountSettingsMenuItem.setOnClickListener(view -> settingsClick());
        binding.navHeader.smartTonesWalletMenuItem.setOnClickListener(view -> walletClick());
        binding.navHeader.followMenuItem.setOnClickListener(view -> followClick());
        binding.navHeader.languageMenuItem.setOnClickListener(view -> languageMenuClicked());

        // The wake item toggles: with an alarm already on, it asks before cancelling; otherwise it
        // goes through the notification permission check before the time picker.
        binding.navHeader.wakeMenuItem.setOnClickListener(view -> {
            if (PreferencesManager.isAlarmEnabled(SingleMainActivity.this)) {
                showConfirmationDialog();

            } else {
                request_notification_permission_Alarm();
            }
        });
        binding.navHeader.sleepMenuItem.setOnClickListener(view -> showTimePickerDialog(this));
    }



    /**
     * Builds a sleep timer dialog from two number pickers. Hours run from 0 to 6 and minutes from
     * 0 to 59, with minutes starting at 1. The chosen length is sent to the stop-after service.
     */
    public void showTimePickerDialog(Context context) {
        // Create a dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog_date_picker);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(40, 40, 40, 40);
        layout.setGravity(Gravity.CENTER);

        // Hours picker
        NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(6);

        // Format the displayed values for hours as two digits
        String[] hours = new String[7];
        for (int i = 0; i <= 6; i++) {
            hours[i] = String.format("%02d", i);
        }
        // setDisplayedValues needs one label per value from min to max, which is why there are 7
        // hour labels and 60 minute labels.
        hourPicker.setDisplayedValues(hours);
        hourPicker.setValue(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hourPicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        TextView hourText = new TextView(context);
        hourText.setText("hr");
        hourText.setTextSize(18);
        hourText.setPadding(10, 0, 40, 0);
        hourText.setGravity(Gravity.CENTER_VERTICAL);

        // Minutes picker
        NumberPicker minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        // Format the displayed values for minutes as two digits
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = String.format("%02d", i);
        }
        minutePicker.setDisplayedValues(minutes);
        minutePicker.setValue(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            minutePicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        TextView minText = new TextView(context);
        minText.setText("min");
        minText.setTextSize(18);
        minText.setPadding(10, 0, 0, 0);
        minText.setGravity(Gravity.CENTER_VERTICAL);


        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {  // Singular unit for 0 or 1 hours
                hourText.setText("hr");
            } else if (newVal == 6) {

                minutePicker.setValue(0);
                hourText.setText("hrs");

            } else {
                hourText.setText("hrs");

            }
        });

        // Switch the minute unit between singular and plural
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {  // Singular unit for 0 or 1 minutes
                minText.setText("min");
            } else {
                minText.setText("mins");
            }
        });

        layout.addView(hourPicker);
        layout.addView(hourText);
        layout.addView(minutePicker);
        layout.addView(minText);


        builder.setView(layout);

        // Set positive button (OK)
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            int selectedHours = hourPicker.getValue();
            int selectedMinutes = minutePicker.getValue();
            // A zero length is refused with a toast, and the dialog still closes without starting
            // anything.
            if (selectedHours == 0 && selectedMinutes == 0) {
                Toast.makeText(context, "Choose between 1 to 6 hrs", Toast.LENGTH_LONG).show();

            } else {
                // Caps the total at six hours. For example, 6 h 15 min becomes exactly 6 h.
                if (selectedHours == 6 && selectedMinutes > 0) {
                    selectedMinutes = 0;
                }
                // For example, 1 h 30 min gives 3600000 plus 1800000, which is 5400000 ms.
                long duration = getMillisFromSelection(selectedHours, selectedMinutes);
                String formattedTime = PopupUtils.formatDuration(selectedHours, selectedMinutes);
                // Needs loaded metadata, because the station id is read directly.
                AnalyticsHelper.setSleepTimeSelected(SingleMainActivity.this, formattedTime, mUsersMetadata.getId());

                Intent serviceIntent = new Intent(context, RadioServiceAtopStream.class);
                serviceIntent.putExtra(RadioServiceAtopStream.STOP_AFTER, duration);


                // From Android O a started service in the background must be a foreground service,
                // so the compat call is used there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }

            }
        });

        // Set negative button (Cancel)
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            // When cancel is clicked, just dismiss the dialog
            dialogInterface.dismiss();
        });

        // Show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void signInClick() {

        // The literal string null is passed as the sign-in argument.
        NavigationManager.getInstance().sendToSignIn(this, "null");
    }

    private void showConfirmationDialog() {
        // Not cancelable, so the user must answer. Yes clears the stored flag, unchecks the switch
        // and cancels the scheduled alarm.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to turn off this Alarm?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // User clicked Yes, so proceed with the action
                    PreferencesManager.setAlarmEnable(SingleMainActivity.this, false);
                    binding.navHeader.wakeUpIconSwitch.setChecked(false);
                    cancelAlarm(SingleMainActivity.this);

                })
                .setNegativeButton("No", (dialog, which) -> {
                    // User clicked No, so dismiss the dialog
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Rebuilds the PendingIntent with request code 0 and the same receiver component used by
     * scheduleAlarm. Intent matching ignores extras, so this finds the scheduled alarm and cancels
     * it. It then stops the alarm countdown service and removes notification id 1.
     */
    public void cancelAlarm(Context context) {
        // Create the same PendingIntent used when setting the alarm
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
               0,
                getAlarmIntent(),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Get the AlarmManager system service
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // Cancel the alarm
            alarmManager.cancel(pendingIntent);
        }
        context.stopService(new Intent(context, RadioServiceAlarmManager.class));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1); // Cancel the notification
        }

        PreferencesManager.setAlarmEnable(context, false);

    }

    /**
     * Builds the broadcast the wake-up alarm delivers. The station stream, name, school, logo, id
     * and group are packed into one bundle under STATION_BUNDLE_ID. It needs mUsersMetadata to be
     * loaded.
     */
    private Intent getAlarmIntent() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString(RadioService.STATION_URL, mUsersMetadata.getAttributes().getStream());
        bundle.putString(RadioService.STATION_NAME, mUsersMetadata.getAttributes().getStationName());
        bundle.putString(RadioService.STATION_SCHOOL, mUsersMetadata.getAttributes().getStationSchool());
        bundle.putString(RadioService.STATION_LOGO, mUsersMetadata.getAttributes().getStationLogo());
        bundle.putString(RadioService.STATION_ID, mUsersMetadata.getId());
        bundle.putString(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());
        intent.putExtra(RadioService.STATION_BUNDLE_ID, bundle);
        return intent;
    }

    public void clearSearch() {
        binding.appBarLayoutHome.searchSrcText.setText("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Metadata is read again on every start, so a change saved elsewhere is picked up before
        // the logo check below.
        mUsersMetadata = RealmManager.realmManager().getUserMetaData();
        if (mUsersMetadata != null) {

            if (mUsersMetadata.getAttributes().getStationName().equals("La Mera Mera") || mUsersMetadata.getAttributes().getStationName().equals("SF State Radio")) {
                // The drawable is looked up by name at run time, and the decoded bitmap is stored
                // in the shared static field.
                int iconId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                bitMapLogo = BitmapFactory.decodeResource(getResources(), iconId);
            }
            if (mUsersMetadata.getAttributes().getStationName().equals("WMWV FM")) {
                int iconId = getResources().getIdentifier("wmwv_logo", "drawable", getPackageName());
                bitMapLogo = BitmapFactory.decodeResource(getResources(), iconId);
            }
            // Checks station school as well as station name, so a station can be matched by either
            // value.
            if (mUsersMetadata.getAttributes().getStationSchool().equals("Classic Hits Einstine Radio") || mUsersMetadata.getAttributes().getStationSchool().equals("102.3FM - WGRT") || mUsersMetadata.getAttributes().getStationName().equals("KSTV-FM")) {
                int iconId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                bitMapLogo = BitmapFactory.decodeResource(getResources(), iconId);
            }


        }


    }

    private void setUpData() {
        // The station theme string must be a colour that Color.parseColor accepts, or it throws.
        mUsersMetadata = RealmManager.realmManager().getUserMetaData();
        if (mUsersMetadata != null && mUsersMetadata.getAttributes() != null) {


            binding.appBarLayoutHome.toolbar.setBackgroundColor(Color.parseColor(mUsersMetadata.getAttributes().getStationTheme()));
            binding.appBarLayoutHome.toolbarContainerOuter.setBackgroundColor(Color.parseColor(mUsersMetadata.getAttributes().getStationTheme()));

            binding.appBarLayoutHome.textTitle.setText(mUsersMetadata.getAttributes().getStationSchool());
            binding.appBarLayoutHome.textName.setText(mUsersMetadata.getAttributes().getStationName());

        }


        Intent intent = getIntent();
        // A DeepLink extra is handed on at once as a VIEW intent, before the ad or home screen
        // decision.
        if (intent.hasExtra("DeepLink")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("DeepLink"))));
        }
        handleUser();
        // The ad is played only when video ads are enabled, the video list is non-empty and the
        // stored flag says it has not yet been played. Every other case goes straight to the home
        // screen.
        if (mUsersMetadata != null) {

            if (mUsersMetadata.getAttributes().isEnableVideoAds()) {

                if (mUsersMetadata.getAttributes().getVideo() != null && !mUsersMetadata.getAttributes().getVideo().getVideoList().isEmpty()) {
                    if (!PreferencesManager.isVideoPlay(this)) {
                        initializePlayer();
                    } else {
                        sendToHomeScreen();
                    }
                } else {
                    sendToHomeScreen();
                }
            } else {
                sendToHomeScreen();
            }
        } else {
            sendToHomeScreen();
        }

    }

    /**
     * Shared by the ended state and the close button. The home screen is built only when a player
     * still exists, so a second call only hides the view again and cancels the timer.
     */
    private void releaseAdsView() {
        binding.videoLayout.adsView.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            // Gives audio focus back once the ad stops, so other audio can resume.
            audioManager.abandonAudioFocus(this);
            if (mGlobalAppToggle.ismIsNimbusVideoAdsEnable()) {
                mGlobalAppToggle.setmIsNimbusVideoAdsEnable(false);
            }
            // This flag is what setUpData checks, so after this point later launches skip the ad.
            PreferencesManager.setVideoPlayCompleted(this, true);
            sendToHomeScreen();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled together with the player. remainingSeconds keeps the last tick's
        // value so onRestart can carry on from it.
        if (player != null) {
            player.pause();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    /**
     * configureViews must run first, because it installs the toolbar as the support action bar.
     * Without it getSupportActionBar would return null and requireNonNull would throw. The tab
     * fragment opens at index 0.
     */
    private void sendToHomeScreen() {

        toggleAdView();

        request_notification_permission();
        sendAnalytics();
        configureViews();
        setupMenuDrawer();
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
        mTabsFragment = NavigationManager
                .getInstance().showTabsFragment(mFragmentManager, 0);
    }

    public void mCloseVideoAd() {
        releaseAdsView();
    }

    /**
     * Runs only the first time the player is ready, with the timer text's visibility acting as the
     * guard. The countdown starts from the player's duration in milliseconds.
     */
    private void playLocalAds() {
        if (binding.videoLayout.timerText.getVisibility() != View.VISIBLE) {
            binding.videoLayout.timerText.setVisibility(View.VISIBLE);
            remainingSeconds = player.getDuration();
            // The player reports a negative duration when it is unknown. The close button is then
            // shown at once and the timer text is left blank.
            if (remainingSeconds < -1) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                binding.videoLayout.timerText.setText("");
            }

            countDownTimer = new CountDownTimer(remainingSeconds, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The null check covers ticks that arrive after releaseAdsView has dropped the
                    // player but before the cancel takes effect.
                    if (player != null) {
                        remainingSeconds = millisUntilFinished;
                        seconds = (int) millisUntilFinished / 1000;
                        if (player.getDuration() > 21000 && seconds == player.getDuration() / 1000 - 10) {
                            binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                        }
                        String timeText = String.format(Locale.US, "%02d:%02d", (seconds / 60), (seconds % 60));
                        binding.videoLayout.timerText.setText(timeText);
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    /**
     * The token is read before the local logout clears the stored user, because the presenter's
     * logout call needs it.
     */
    public void logoutClick() {
        PopupUtils.showLogoutOption(this, getString(R.string.logout_message),
                (dialog, which) -> {
                    String jwt = RealmManager.realmManager().getUserMeta().getJwt();
                    RealmManager.realmManager().logout();
                    AnalyticsHelper.trackUserLogOut(this);
                    getPresenter().logout(this, jwt);
                    handleSuccessfulLogout();
                });
    }

    public void accessibilityToggleClicked() {
        // The switch is flipped first so its new state is what gets saved. The tab fragment is
        // then shown again at index 0.
        binding.navHeader.accessibilityToggle.toggle();
        SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(this);
        sharedPreferences.edit().putBoolean("accessibility preference",
                binding.navHeader.accessibilityToggle.isChecked()).apply();
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
    }

    public void signUpClick() {
        NavigationManager.getInstance().sendToSignUp(this);
    }

    public void nowPlayingAnimOnClick() {

        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
        binding.drawerLayout.closeDrawer(GravityCompat.START);

    }

    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void helpClick() {
        NavigationManager.getInstance().sendToHelp(this);

    }

    public void settingsClick() {
        NavigationManager.getInstance().sendToSettings(this);

    }

    public void walletClick() {
        // Reuses the held tab fragment when there is one. Otherwise it opens the fragment straight
        // at tab 2.
        if (mTabsFragment == null) {
            mTabsFragment = NavigationManager
                    .getInstance().showTabsFragment(mFragmentManager, 2);
        } else {
            mTabsFragment.selectTab(2);
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void followClick() {
        mTabsFragment = null;
        NavigationManager.getInstance().sendToShowsFollowing(this);
        binding.drawerLayout.closeDrawer(GravityCompat.START);

    }

    public void languageMenuClicked() {
        mTabsFragment = null;

        showLanguageDialog();
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Reads parallel arrays of labels and language tags, then removes two entries depending on the
     * package name. The higher index is removed first so the lower one has not moved. For example,
     * removing 3 and then 2 drops the original third and fourth items.
     */
    private void showLanguageDialog() {
        String[] languageList = getResources().getStringArray(R.array.language_array);
        String[] languageValueList = getResources().getStringArray(R.array.language_value);

        ArrayList<String> language = new ArrayList<>(Arrays.asList(languageList));
        ArrayList<String> languageValue = new ArrayList<>(Arrays.asList(languageValueList));
        String[] values;
        String[] languages;
        String packageName = getApplicationContext().getPackageName();
        if (packageName.equals("com.syrifen.cfak")) {
            language.remove(3);
            language.remove(2);
            languageValue.remove(3);
            languageValue.remove(2);
            values = languageValue.toArray(new String[0]);

            languages = language.toArray(new String[0]);
        } else if (packageName.equals("com.syrifen.am1660kradio")) {
            language.remove(2);
            language.remove(1);
            languageValue.remove(2);
            languageValue.remove(1);
            values = languageValue.toArray(new String[0]);

            languages = language.toArray(new String[0]);
        } else {
            language.remove(3);
            language.remove(1);
            languageValue.remove(3);
            languageValue.remove(1);
            values = languageValue.toArray(new String[0]);

            languages = language.toArray(new String[0]);
        }


        // Preselects the stored language. If nothing matches, the previous selectedItems value,
        // initially 0, is kept.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(RealmManager.realmManager().getStringValue())) {
                selectedItems = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.language)
                .setPositiveButton(getString(R.string.save), (dialog, which) -> {

                    // The chosen tag is saved and then applied as the app locale. AppCompat may
                    // recreate the activity when the locale changes.
                    RealmManager.realmManager().saveLanguage(values[selectedItems]);
                    LocaleListCompat appLocale = LocaleListCompat.forLanguageTags(values[selectedItems]);
                    runOnUiThread(() -> AppCompatDelegate.setApplicationLocales(appLocale));
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .setSingleChoiceItems(languages, selectedItems, (dialog, which) -> selectedItems = which);
        builder.create().show();
    }

    /**
     * Year difference, minus one if this year's day-of-year has not reached the birthday's. For
     * example, born on day 200 of 1990 and today being day 150 of 2020 gives 30 minus 1, which is
     * 29.
     */
    private Integer getAge(@NonNull Calendar birthDayCalendar) {
        Calendar now = Calendar.getInstance();
        int diff = now.get(Calendar.YEAR) - birthDayCalendar.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birthDayCalendar.get(Calendar.DAY_OF_YEAR)) diff--;
        return diff;
    }

    private void configureViews() {
        Toolbar toolbar = binding.appBarLayoutHome.toolbar;
        setSupportActionBar(toolbar);
        binding.appBarLayoutHome.textTitle.setVisibility(View.VISIBLE);
        binding.appBarLayoutHome.textName.setVisibility(View.VISIBLE);
        binding.navHeader.autoPlayMenuItem.setVisibility(View.GONE);
        // The search bar and the auto-play item are hidden on this screen.
        findViewById(R.id.search_bar_container).setVisibility(View.GONE);

    }

    private void sendAnalytics() {
        String birthday = null;
        String gender = null;

        // Birthday and gender are read only for a logged-in user and stay null otherwise. A
        // birthday that fails to parse as yyyyMMdd is ignored, and the raw strings are sent either
        // way.
        if (RealmManager.realmManager().isUserLoggedIn()) {
            birthday = RealmManager.realmManager().getUser().getAttributes().getBirthday();
            gender = RealmManager.realmManager().getUser().getAttributes().getGender();
            AnalyticsHelper.trackUserActivate(this);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(Objects.requireNonNull(sdf.parse(birthday)));
            } catch (Exception ignored) {
            }
        }

        AnalyticsHelper.trackMainOpenStation(this,"", gender, birthday);

    }

    private void setupMenuDrawer() {
        binding.navHeader.accessibilityToggleLayout.setVisibility(View.VISIBLE);
        binding.navHeader.accessibilityToggle.setChecked(PreferencesManager.getSharedPreferences(this)
                .getBoolean("accessibility preference", false));

        // Each drawer item whose toggle is off is hidden.
        if (!mGlobalAppToggle.isFavTabEnabled()) {
            findViewById(R.id.favorites_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isInternationallyTabEnabled()) {
            findViewById(R.id.international_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isAutoPlayMenuItemEnabled()) {
            findViewById(R.id.auto_play_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isFollowMenuItemEnabled()) {
            findViewById(R.id.follow_menu_item).setVisibility(View.GONE);
        }

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                binding.drawerLayout,
                binding.appBarLayoutHome.toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Utils.hideKeyboard(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Hiding the keyboard halfway through the slide, as well as on open, keeps it from
                // covering the drawer while it moves.
                if (slideOffset > 0.5 && slideOffset < 0.6) {
                    Utils.hideKeyboard(drawerView);
                }
            }
        };

        binding.drawerLayout.setDrawerListener(drawerToggle);
        // Returning false leaves tapped navigation items unselected. The drawer only closes.
        binding.navView.setNavigationItemSelectedListener(item -> {
            item.setChecked(false);
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return false;
        });
        drawerToggle.syncState();
    }

    /**
     * Switches the header between the signed-in items (name, avatar, settings, logout) and the
     * sign-in/sign-up item. The stored user is read only when logged in.
     */
    public void handleUser() {
        if (RealmManager.realmManager().isUserLoggedIn()) {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.VISIBLE);
            binding.navHeader.userName.setVisibility(View.VISIBLE);
            binding.navHeader.userImage.setVisibility(View.VISIBLE);
            binding.navHeader.logoutMenuItem.setVisibility(View.VISIBLE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.GONE);

            ApiResponseActivateData apiResponseActivateData = RealmManager.realmManager().getUser();
            Glide.with(this)
                    .load(apiResponseActivateData.getAttributes().getAvatar())
                    .into(binding.navHeader.userImage);
            // The first and last names are capitalised separately and joined with one space.
            String fullName = Utils.capitalizeFirstLetter(apiResponseActivateData.getAttributes().getFirstName())
                    + " " + Utils.capitalizeFirstLetter(apiResponseActivateData.getAttributes().getLastName());
            binding.navHeader.userName.setText(fullName);
        } else {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.GONE);
            binding.navHeader.logoutMenuItem.setVisibility(View.GONE);
            binding.navHeader.userName.setVisibility(View.GONE);
            binding.navHeader.userImage.setVisibility(View.GONE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.VISIBLE);
        }

    }

    private void request_notification_permission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (this.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request code 22 is also used by the alarm path below.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        22);
            }
        }

    }

    /**
     * Below Android 13 no runtime permission is needed, so the picker opens at once. On 13 or
     * later without the permission, this method only asks for it and does not open the picker.
     */
    private void request_notification_permission_Alarm() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (this.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        22);
            } else {
                showWakeUpTimePicker(this);
            }

        } else {
            showWakeUpTimePicker(this);

        }
    }

    /**
     * The picker opens at the current time in 12-hour mode. On confirmation it logs the chosen
     * time, schedules the alarm and starts the countdown service with the time left.
     */
    public void showWakeUpTimePicker(Context context) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute1) -> {
            // Converts to a 12-hour label. For example, 0 gives 12 AM and 13 gives 1 PM.
            int selectedHour = hourOfDay % 12;
            String amPm = (hourOfDay >= 12) ? "PM" : "AM";
            int displayHour = (selectedHour == 0) ? 12 : selectedHour;

            // Format the time string
            String timeString = displayHour + ":" + String.format("%02d", minute1) + " " + amPm;

            Calendar currentTime = Calendar.getInstance();

            Calendar alarmTime = (Calendar) currentTime.clone();
            alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            alarmTime.set(Calendar.MINUTE, minute1);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            // A time already past today moves to tomorrow. For example, at 22:00 a pick of 06:30
            // is 8.5 h away, which is 30600000 ms.
            if (alarmTime.before(currentTime)) {
                alarmTime.add(Calendar.DATE, 1);
            }

            long timeRemaining = alarmTime.getTimeInMillis() - currentTime.getTimeInMillis();
            // Needs loaded metadata, because the station id is read directly.
            AnalyticsHelper.setWakeUpAlarm(SingleMainActivity.this, timeString, mUsersMetadata.getId());
            scheduleAlarm(this, hourOfDay, minute1);
            showNotification(timeRemaining);

        }, hour, minute, false);

        timePickerDialog.setTitle("Select Wake Up Time");
        timePickerDialog.show();
    }

    private void showNotification(long timeRemaining) {
        Intent serviceIntent = new Intent(this, RadioServiceAlarmManager.class);
        serviceIntent.putExtra(RadioServiceAlarmManager.DURATION, timeRemaining);


        // From Android O a service started in the background must be started as a foreground
        // service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }


    }

    /**
     * Rolls the chosen clock time forward a day if it is not in the future, then sets an exact
     * wake-up alarm that still fires in doze. The stored flag and the switch are set only when
     * AlarmManager is available.
     */
    public void scheduleAlarm(Context context, int hours, int minutes) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. The id is fixed and the visible name carries the
        // chosen time, without zero padding.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Create a Notification channel
            NotificationChannel notificationChannel = new NotificationChannel("radio_fx_12", "Alarm Set at " + hours + ":" + minutes, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);

        // If the time is before the current time, set it for the next day
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Request code 0 and the same receiver intent are what cancelAlarm rebuilds to find this
        // alarm. FLAG_UPDATE_CURRENT refreshes the station extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                getAlarmIntent(),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {


            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,  // Wake the device up when the alarm goes off
                    calendar.getTimeInMillis(),
                    pendingIntent
            );

            PreferencesManager.setAlarmEnable(this, true);
            binding.navHeader.wakeUpIconSwitch.setChecked(true);
        }

    }

    /**
     * Asks for lasting focus: first with the stream-based call, then with a focus request on
     * Android O and later. Because delayed gain is accepted there, result can come back as delayed
     * rather than granted.
     */
    public void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);


        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        AudioFocusRequest focusRequest;
        // request audio focus for playback
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();
            result = audioManager.requestAudioFocus(focusRequest);

        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only full loss and gain are handled. Transient losses and ducking leave the ad playing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (player != null) {
                player.pause();
            }

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) {
                player.play();
            }
        }
    }

    private long getMillisFromSelection(int hours, int minutes) {
        // The L suffix makes the multiplication long. For example, 6 hours gives 21600000 ms.
        long hourInMillis = hours * 60 * 60 * 1000L;

        long minutesInMillis = minutes * 60 * 1000L;

        return hourInMillis + minutesInMillis;
    }

}
