package com.calteto.syrifen_kernel.ui.activities;
import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.GravityCompat;

import com.bumptech.glide.Glide;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.syrifen_kernel.model.apiResponseMessage.Message;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.radio_service.RadioService;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.Utils;
import com.calteto.syrifen_kernel.wake_up_alarm.AlarmReceiver;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAlarmManager;
import com.calteto.syrifen_kernel.wake_up_alarm.RadioServiceAtopStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.inject.Inject;

public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {
    private int selectedItems = 0;
    private Handler mHandler;
    private UsersMetadata mStation;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    @Override
    public void onSocketError(@NonNull Object[] response) {
        // Posted to mHandler so the logout and presenter call run on that handler's thread rather
        // than the socket callback's thread. Nothing happens if no user metadata is stored.
        mHandler.post(() -> {

            if (RealmManager.realmManager().getUserMeta() != null) {
                // The JWT is read before the local logout so the presenter still receives the
                // token.
                String jwt = RealmManager.realmManager().getUserMeta().getJwt();
                RealmManager.realmManager().logout();
                AnalyticsHelper.trackUserLogOut(this);
                getPresenter().logout(this, jwt);
            }
        });
    }

    @Override
    public void onSocketError(String message) {

    }

    @Override
    public void onSocketDisconnect() {
    }

    @Override
    public void onMessagesFetched(ApiResponseMessages apiResponseMessages) {

    }

    @Override
    public void onNewMessagesFetched(ApiResponseMessages apiResponseMessages) {

    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage apiResponseLastPinMessage) {

    }

    @Override
    public void onNewMessageReceived(@NonNull Message message, boolean isUserMessage) {
        // Each guard exits early. Only "message" entries with media, sent by the stored logged-in
        // user, are saved locally. mStation must be set by then.
        if (!Utils.isChatApiImplemented) return;

        if (!message.getType().equals("message")) return;

        if (isFinishing()) return;

        if (message.getAttributes().getMedia().isEmpty()) return;

        if (RealmManager.realmManager().getUser() == null) return;

        String uid = RealmManager.realmManager().getUser().getId();

        if (uid == null) return;

        if (message.getAttributes().getUser().getId().equals(uid))
            runOnUiThread(() -> RealmManager.realmManager().saveSingleMessage(message, mStation.getAttributes().getStationChatId()));
    }

    @Override
    public void onResetChat() {

    }

    @Override
    public void onFailedToSendMessage() {

    }

    private void handleContest() {
        getPresenter().getContestData(this, mStation, null);
    }

    private void handleUser() {
        if (RealmManager.realmManager().isUserLoggedIn()) {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.VISIBLE);
            ApiResponseActivateData user = RealmManager.realmManager().getUser();

            // Assumes getUser() is non-null whenever isUserLoggedIn() is true.
            String userName = Utils.capitalizeFirstLetter(user.getAttributes().getFirstName()) + " " + Utils.capitalizeFirstLetter(user.getAttributes().getLastName());
            binding.navHeader.userName.setText(userName);
            binding.navHeader.userName.setVisibility(View.VISIBLE);
            binding.navHeader.userImage.setVisibility(View.VISIBLE);
            binding.navHeader.logoutMenuItem.setVisibility(View.VISIBLE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.GONE);

            Glide.with(this).load(user.getAttributes().getAvatar()).into(binding.navHeader.userImage);
        } else {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.GONE);
            binding.navHeader.logoutMenuItem.setVisibility(View.GONE);
            binding.navHeader.userName.setVisibility(View.GONE);
            binding.navHeader.userImage.setVisibility(View.GONE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.VISIBLE);
        }
    }

    private void languageMenuClicked() {

        showLanguageDialog();
        binding.drawerLayout.closeDrawer(GravityCompat.START);

    }

    private void showLanguageDialog() {
        String[] labels = getResources().getStringArray(R.array.language_array);
        String[] values = getResources().getStringArray(R.array.language_value);

        ArrayList<String> label = new ArrayList<>(Arrays.asList(labels));
        ArrayList<String> value = new ArrayList<>(Arrays.asList(values));

        if (getApplicationContext().getPackageName().equals("com.syrifen.cfak")) {
            // Indices are removed from highest to lowest so the second remove still points at the
            // original entry; removing 2 first would shift the old index 3 down. Both arrays need
            // at least four entries in matching order, and the same indices are removed from each.
            label.remove(3);
            label.remove(2);

            value.remove(3);
            value.remove(2);

            values = value.toArray(new String[0]);
            labels = label.toArray(new String[0]);

        } else if (getApplicationContext().getPackageName().equals("com.syrifen.am1660kradio")) {
            label.remove(2);
            label.remove(1);

            value.remove(2);
            value.remove(1);

            values = value.toArray(new String[0]);
            labels = label.toArray(new String[0]);

        } else {
            label.remove(3);
            label.remove(1);

            value.remove(3);
            value.remove(1);

            values = value.toArray(new String[0]);
            labels = label.toArray(new String[0]);

        }

        // Determine currently selected item
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(RealmManager.realmManager().getStringValue())) {
                selectedItems = i;
                break;
            }
        }

        String[] finalValues = values;
        // Use a ContextThemeWrapper
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle(R.string.language)
                .setPositiveButton(getString(R.string.save), (dialog, which) -> {
                    // selectedItems is a field, so it carries over between dialog openings. If the
                    // stored language is not in the filtered list, the loop above leaves it at its
                    // previous value, which starts at 0.
                    RealmManager.realmManager().saveLanguage(finalValues[selectedItems]);
                    LocaleListCompat appLocale = LocaleListCompat.forLanguageTags(finalValues[selectedItems]);

                    runOnUiThread(() -> AppCompatDelegate.setApplicationLocales(appLocale));

                    dialog.dismiss();

                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .setSingleChoiceItems(labels, selectedItems, (dialog, which) -> selectedItems = which);

        builder.create().show();
    }

    private void onclickLisner() {


        binding.navHeader.languageMenuItem.setOnClickListener(v -> languageMenuClicked());
        binding.navHeader.helpMenuItem.setOnClickListener(v -> helpClick());
        binding.navHeader.signIn.setOnClickListener(v -> signInClick());

        binding.navHeader.wakeMenuItem.setOnClickListener(v -> {
            // If an alarm is enabled, this item only offers to turn it off. Otherwise it asks for
            // notification permission before picking a time.
            if (PreferencesManager.isAlarmEnabled(this)) {
                showConfirmationDialog();
            } else {
                request_notification_permission();
            }
        });

        binding.navHeader.sleepMenuItem.setOnClickListener(v -> showTimePickerDialog(this));

        binding.navHeader.signUp.setOnClickListener(v -> signUpClick());
        binding.navHeader.logoutMenuItem.setOnClickListener(v -> logoutClick());
        binding.navHeader.accountSettingsMenuItem.setOnClickListener(v -> settingsClick());
        binding.navHeader.favoritesMenuItem.setOnClickListener(v -> favoritesClick());
        binding.navHeader.autoPlayMenuItem.setOnClickListener(v -> autoPlayClick());
        binding.navHeader.followMenuItem.setOnClickListener(v -> followClick());




    }

    public void showTimePickerDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.dialog_date_picker);

        // 1. Create Horizontal Layout for Number Pickers and Labels
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(40, 40, 40, 40);
        layout.setGravity(Gravity.CENTER); // Centers the contents

        // 2. Hour Number Picker
        NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        // Hour range 0..6 and minute range 0..59 keep the timer between 1 min and 6 h. Index i is
        // displayed zero-padded, for example 5 shows as "05".
        hourPicker.setMaxValue(6);
        String[] hourDisplayedValues = new String[7];
        for (int i = 0; i <= 6; i++) {
            hourDisplayedValues[i] = String.format("%02d", i);
        }
        hourPicker.setDisplayedValues(hourDisplayedValues);
        hourPicker.setValue(0);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hourPicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // Label for Hour
        TextView hourLabel = new TextView(context);
        hourLabel.setText("hr");
        hourLabel.setTextSize(18);
        hourLabel.setPadding(10, 0, 40, 0);
        hourLabel.setGravity(Gravity.CENTER_VERTICAL);

        // 3. Minute Number Picker
        NumberPicker minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        String[] minuteDisplayedValues = new String[60];
        for (int i = 0; i < 60; i++) {
            minuteDisplayedValues[i] = String.format("%02d", i);
        }
        minutePicker.setDisplayedValues(minuteDisplayedValues);
        // Defaults to 0 h 1 min so that pressing OK straight away gives a valid timer instead of
        // the 0:00 toast.
        minutePicker.setValue(1);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            minutePicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // Label for Minute
        TextView minuteLabel = new TextView(context);
        minuteLabel.setText("min");
        minuteLabel.setTextSize(18);
        minuteLabel.setPadding(10, 0, 0, 0);
        minuteLabel.setGravity(Gravity.CENTER_VERTICAL);

        // **Value Change Listeners to Swap Labels**
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {
                hourLabel.setText("hr");
            } else if (newVal == 6) {
                minutePicker.setValue(0);
                hourLabel.setText("hrs");
            } else {
                hourLabel.setText("hrs");
            }
        });

        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {
                minuteLabel.setText("min");
            } else {
                minuteLabel.setText("mins");
            }
        });

        // Add Views to Layout
        layout.addView(hourPicker);
        layout.addView(hourLabel);
        layout.addView(minutePicker);
        layout.addView(minuteLabel);

        // Set the Layout in AlertDialog
        alertDialogBuilder.setView(layout);

        // OK Button
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            int hours = hourPicker.getValue();
            int minutes = minutePicker.getValue();

            if (hours == 0 && minutes == 0) {
                Toast.makeText(context, "Choose between 1 to 6 hrs", Toast.LENGTH_LONG).show();
            } else {
                // Caps the sleep timer at exactly 6 h. The hour listener already resets minutes
                // when 6 is picked, but the minute picker can still be moved afterwards.
                if (hours == 6 && minutes > 0) {
                    minutes = 0;
                }

                String selected = PopupUtils.formatDuration(hours, minutes);
                // sleep timer selected
                AnalyticsHelper.setSleepTimeSelected(this, selected, mUsersMetadata.getId());

                long millis = getMillisFromSelection(hours, minutes);
                Intent intent = new Intent(context, RadioServiceAtopStream.class);
                intent.putExtra("STOP_AFTER", millis);
                // From API 26 a background start must go through startForegroundService, and the
                // service then has to call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
            }

        });

        // Cancel Button
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        // Show Dialog
        alertDialogBuilder.create().show();
    }





    private void helpClick() {
        NavigationManager.getInstance().sendToHelp(this);
    }

    private void signInClick() {
        NavigationManager.getInstance().sendToSignIn(this, "null");
    }

    private void signUpClick() {
        NavigationManager.getInstance().sendToSignUp(this);
    }

    private void logoutClick() {
        PopupUtils.showLogoutOption(this, getString(R.string.logout_message), (dialog, which) -> {
            // Same order as the socket error path: read the token, clear the local session, then
            // notify the presenter. handleUser() then hides the logged-in drawer items.
            String jwt = RealmManager.realmManager().getUserMeta().getJwt();
            RealmManager.realmManager().logout();
            AnalyticsHelper.trackUserLogOut(this);
            getPresenter().logout(this, jwt);
            handleUser();
        });
    }

    private void showConfirmationDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to turn off this Alarm?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Handle logic when "Yes" is clicked
                    PreferencesManager.setAlarmEnable(this, false);
                    binding.navHeader.wakeUpIconSwitch.setChecked(false);
                    cancelAlarm(this);
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();

                })
                .setCancelable(false)
                .show();
    }
    public void showWakeUpTimePicker() {
        int hour, minute;

        // Get current time as default
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // Create and show TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute1) -> {
            // Format time to 12-hour with AM/PM
            int hour12 = hourOfDay % 12;
            hour12 = (hour12 == 0) ? 12 : hour12; // Adjust 0 to 12 for midnight
            String amPm = (hourOfDay >= 12) ? "PM" : "AM";
            String selectedTime = hour12 + ":" + String.format("%02d", minute1) + " " + amPm;

            // Get current time in milliseconds
            Calendar currentTime = Calendar.getInstance();
            long currentMillis = currentTime.getTimeInMillis();

            // Get selected time in milliseconds for the next upcoming day if needed
            Calendar selectedTimeCalendar = (Calendar) currentTime.clone();
            selectedTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedTimeCalendar.set(Calendar.MINUTE, minute1);
            selectedTimeCalendar.set(Calendar.SECOND, 0);
            selectedTimeCalendar.set(Calendar.MILLISECOND, 0);

            // If selected time is before current time, move to the next day
            if (selectedTimeCalendar.before(currentTime)) {
                selectedTimeCalendar.add(Calendar.DAY_OF_MONTH, 1); // Set to the next day
            }

            long selectedMillis = selectedTimeCalendar.getTimeInMillis();

            // Calculate the difference between selected time and current time
            long difference = selectedMillis - currentMillis;

            AnalyticsHelper.setWakeUpAlarm(this, selectedTime, mStation.getId());

            scheduleAlarm(this, hourOfDay, minute1);

            // Pass the difference to showNotification
            showNotification(difference);

        }, hour, minute, false); // false means 12-hour format

        timePickerDialog.setTitle("Select Wake Up Time");
        timePickerDialog.show();
    }

    public void settingsClick() {
        NavigationManager.getInstance().sendToSettings(this);
    }


    private void showNotification(long millis) {

        Intent serviceIntent = new Intent(this, RadioServiceAlarmManager.class);
        serviceIntent.putExtra("duration",millis);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }

    public void scheduleAlarm(Context context, int hour, int minute) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id is fixed, so repeated calls reuse one channel. The hour and minute in the
            // name are not zero-padded, for example 7:5.
            NotificationChannel notificationChannel = new NotificationChannel("radio_fx_12", "Alarm Set at " + hour + ":" + minute, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // If the time has already passed today, schedule for the next day
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Create PendingIntent for the alarm
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, getIntent1(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The enabled flag and the switch are set only when an AlarmManager is available, so
            // they reflect whether an alarm was actually set.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            PreferencesManager.setAlarmEnable(this, true);

            binding.navHeader.wakeUpIconSwitch.setChecked(true);
        }
    }

    public void cancelAlarm(Context context) {
        // Create PendingIntent to identify the alarm to be canceled
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, getIntent1(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Get AlarmManager and cancel the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // Also stops the countdown service started by showNotification and removes notification id
        // 1, so no stale countdown remains.
        context.stopService(new Intent(context, RadioServiceAlarmManager.class));
        // Cancel the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
        PreferencesManager.setAlarmEnable(context, false);
    }






    private void favoritesClick() {
        NavigationManager.getInstance().sendToCalendarScreen(this,"com.calteto.syrifen_kernel.ACTION_FAV_SCREEN",mStation);
    }

    private long getMillisFromSelection(int hours, int minutes) {
        // The 1000L factor makes the result long. With hours at most 6, the int part stays small.
        // For example, 1 h 30 min = 3,600,000 + 1,800,000 = 5,400,000 ms.
        long hoursMillis = hours * 60 * 60 * 1000L;
        long minutesMillis = minutes * 60 * 1000L;
        return hoursMillis + minutesMillis;
    }

    private Intent getIntent1() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        // Bundle carries everything AlarmReceiver needs to start playback without this activity.
        // mStation and mGlobalAppToggle must be set before an alarm is scheduled or cancelled.
        bundle.putString(RadioService.STATION_URL, mStation.getAttributes().getStream());
        bundle.putBoolean(RadioService.STATION_TYPE, mGlobalAppToggle.isSingleStation());
        bundle.putString(RadioService.STATION_NAME, mStation.getAttributes().getStationName());
        bundle.putString(RadioService.STATION_SCHOOL, mStation.getAttributes().getStationSchool());
        bundle.putString(RadioService.STATION_LOGO, mStation.getAttributes().getStationLogo());
        bundle.putString(RadioService.STATION_ID, mStation.getId());
        bundle.putString(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());
        intent.putExtra(RadioService.STATION_BUNDLE_ID, bundle);

        return intent;
    }

    private void autoPlayClick() {
        // Flips the checkbox first, then stores its new state under "auto_play".
        binding.navHeader.autoPlayMenuItemCb.setChecked(!binding.navHeader.autoPlayMenuItemCb.isChecked());
        PreferencesManager.getSharedPreferences(this).edit().putBoolean("auto_play", binding.navHeader.autoPlayMenuItemCb.isChecked()).apply();
    }

    private void followClick() {
        if (RealmManager.realmManager().isUserLoggedIn()) {
            NavigationManager.getInstance().sendToCalendarScreen(this,"com.calteto.syrifen_kernel.ACTION_FOLLOW_SCREEN",mStation);
        } else {
            // Avoids building a dialog on a destroyed activity. The drawer closes either way.
            if (!isDestroyed()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));

                builder.setTitle(null)
                        .setMessage(R.string.sign_in_to_shows_following)
                        .setPositiveButton(R.string.sign_in, (dialog, which) -> NavigationManager.getInstance().sendToSignIn(this, "null"))
                        .setNegativeButton(R.string.sign_up, (dialog, which) -> NavigationManager.getInstance().sendToSignUp(this));
                builder.show();
            }
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void request_notification_permission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the picker
        // opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted, request it

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);

            } else {
                // Permission already granted
                showWakeUpTimePicker();
            }
        } else {
            // For devices below Android 13, notification permission isn't required
            showWakeUpTimePicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull ComponentCaller caller) {
        super.onActivityResult(requestCode, resultCode, data, caller);
        // 22 is the request code used in request_notification_permission.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                showWakeUpTimePicker();
            }
        }
    }
}
