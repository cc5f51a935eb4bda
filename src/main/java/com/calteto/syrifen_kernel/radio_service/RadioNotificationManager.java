/*
 * Builds and posts RadioService's single media-style notification and, as a BroadcastReceiver,
 * turns its button taps back into service calls. Each createNotification call stores the state,
 * name, school and shown flag, then starts loading the station logo. When Glide delivers the
 * bitmap later, those stored values are used to rebuild and post the notification again with the
 * logo. hideNotification clears the shown flag so that a late logo does not bring back a cancelled
 * notification. Every post uses the same id, so each one replaces the last.
 */
package com.calteto.syrifen_kernel.radio_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.SingleMainActivity;
import com.calteto.syrifen_kernel.utils.EventReason;

/** The radio's foreground notification, and the receiver for its play and pause actions. */
public class RadioNotificationManager extends BroadcastReceiver {
    /**
     * Used both by createNotificationChannels and by every notification built here; the two must
     * match so that notifications land in the channel created there.
     */
    public static final String CHANNEL_ID = "radio_playback";
    /**
     * Actions of the broadcasts sent by the pause and play buttons, matched in onReceive.
     */
    public static final String ACTION_PAUSE = "com.example.radiostream.pause";
    public static final String ACTION_PLAY = "com.example.radiostream.play";

    private static final String TAG = "RadioNotification";
    private static final int NOTIFICATION_ID = 1101;

    /**
     * The service whose pause and resume the buttons call, and whose media session token the style
     * uses.
     */
    private final RadioService mService;
    /**
     * Chooses the activity a tap opens: SingleMainActivity when true, MainActivity otherwise.
     */
    private final boolean mIsSingleStation;
    /** The station logo shown as the large icon, loaded once per logo URL. */
    private String mLogoUrl;
    /**
     * Null while the logo for mLogoUrl is still loading or has failed; createNotification then
     * leaves out the large icon.
     */
    private Bitmap mLogoBitmap;
    /** What the notification shows now, so a logo that arrives later can be put in. */
    private boolean mIsShown;
    private RadioStatus mState;
    private String mStationName;
    private String mStationSchool;

    public RadioNotificationManager(RadioService service, boolean isSingleStation) {
        mService = service;
        mIsSingleStation = isSingleStation;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannels(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Radio", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    /**
     * The station's notification for the state: a pause action while it plays or connects, a play
     * action while it is paused; a tap opens the home screen.
     */
    public Notification createNotification(Context context, RadioStatus state, String stationName, String stationSchool, String stationLogo) {
        // Stored before building, so that the logo callback can rebuild this same notification
        // later.
        mIsShown = true;
        mState = state;
        mStationName = stationName;
        mStationSchool = stationSchool;
        // Starts a load only for a new, non-empty logo URL; a repeat call with the same URL
        // returns at once.
        loadLogo(context, stationLogo);

        // Every state except PAUSED counts as playing here, so CONNECTING, NONE, ERROR and
        // NO_INTERNET also get the pause action and an ongoing notification.
        boolean playing = state != RadioStatus.PAUSED;
        String text;
        // Example: CONNECTING shows the connecting string, PAUSED shows the paused string, and
        // PLAYING or RESUME show the station's school as the content text.
        if (state == RadioStatus.CONNECTING) {
            text = context.getString(R.string.radio_notification_connecting);
        } else if (state == RadioStatus.PAUSED) {
            text = context.getString(R.string.radio_notification_paused);
        } else {
            text = stationSchool;
        }

        Intent openIntent = new Intent(context, mIsSingleStation ? SingleMainActivity.class : MainActivity.class);
        // NEW_TASK lets the intent start from a non-activity context, and REORDER_TO_FRONT brings
        // a running instance forward instead of stacking another.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Exactly one action is added, which is why the compact view shows index 0.
        NotificationCompat.Action action = playing
                ? new NotificationCompat.Action(R.drawable.radio_notification_pause, context.getString(R.string.radio_notification_pause), actionIntent(context, ACTION_PAUSE))
                : new NotificationCompat.Action(R.drawable.radio_notification_play, context.getString(R.string.radio_notification_play), actionIntent(context, ACTION_PLAY));

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0);
        // The style is linked to a media session only when the service has one.
        if (mService.getSessionToken() != null) {
            style.setMediaSession(mService.getSessionToken());
        }

        // The title is the station name, or the school when the name is null or empty. Ongoing
        // only while playing, so the notification can be swiped away only when paused;
        // setOnlyAlertOnce keeps reposts from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.radio_notification_icon)
                .setContentTitle(TextUtils.isEmpty(stationName) ? stationSchool : stationName)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(action)
                .setStyle(style);
        // The cached bitmap is used only if it belongs to this logo URL. Example: after switching
        // from station A to station B, loadLogo has cleared A's bitmap and B's has not arrived
        // yet, so no icon shows until the callback posts again. An empty stationLogo leaves
        // mLogoUrl on the old URL, so the test fails and no icon shows.
        if (mLogoBitmap != null && TextUtils.equals(mLogoUrl, stationLogo)) {
            builder.setLargeIcon(mLogoBitmap);
        }
        return builder.build();
    }

    public void updateNotification(Context context, RadioStatus state, String stationName, String stationSchool, String stationLogo) {
        // Posts under the shared id, replacing any notification already showing.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, createNotification(context, state, stationName, stationSchool, stationLogo));
    }

    public void hideNotification() {
        // Cleared before the cancel, so a logo that arrives afterwards does not post the
        // notification again.
        mIsShown = false;
        NotificationManagerCompat.from(mService).cancel(NOTIFICATION_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PAUSE.equals(action)) {
            mService.pause(EventReason.NOTIFICATION_BUTTON);
        } else if (ACTION_PLAY.equals(action)) {
            mService.resume(false);
        }
    }

    private static PendingIntent actionIntent(Context context, String action) {
        // setPackage keeps the broadcast inside this app. Each action gets its own request code
        // from the hash of its string, and FLAG_IMMUTABLE delivers the intent exactly as it was
        // built.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void loadLogo(Context context, String stationLogo) {
        // Skipped for an empty URL or for the URL already loading or loaded, so the rebuild from
        // the callback does not start another load.
        if (TextUtils.isEmpty(stationLogo) || stationLogo.equals(mLogoUrl)) {
            return;
        }
        mLogoUrl = stationLogo;
        // Cleared so that the previous station's logo is never shown with the new URL.
        mLogoBitmap = null;
        // The application context ties the Glide request to the app rather than to a component
        // that may end sooner.
        final Context appContext = context.getApplicationContext();
        try {
            Glide.with(appContext).asBitmap().load(stationLogo).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Drops a bitmap whose URL has since been replaced by a newer load.
                    if (!stationLogo.equals(mLogoUrl)) {
                        return;
                    }
                    mLogoBitmap = resource;
                    if (mIsShown) {
                        // Rebuilds from the stored fields. The loadLogo call inside finds the same
                        // URL and returns, so this does not loop.
                        NotificationManagerCompat.from(appContext).notify(NOTIFICATION_ID,
                                createNotification(appContext, mState, mStationName, mStationSchool, stationLogo));
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            // A request that fails to start leaves mLogoUrl set and mLogoBitmap null, so this URL
            // is not tried again and the notification shows no logo.
            Log.w(TAG, "loadLogo: " + e.getMessage());
        }
    }
}
