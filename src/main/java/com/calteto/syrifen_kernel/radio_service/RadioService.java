/*
 * Runs radio and podcast playback as a media browser service. It exposes a media session with
 * transport controls, lists stored stations as playable browse items, and takes commands from
 * bound clients through a Messenger handler. Station fields arrive from a start intent, a bind
 * intent, a PLAY message map or a browse item's extras. play, resume and goToLive then request
 * audio focus, start RadioPlaybackManager and call the session's own playFromMediaId so the
 * session metadata follows the station. Status callbacks from the manager drive the foreground
 * notification and are rebroadcast as intents, and metadata callbacks feed both broadcasts and
 * session metadata. Listening time is reported through AnalyticsManager when the station changes
 * and when the service ends.
 */
package com.calteto.syrifen_kernel.radio_service;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.AnalyticsManager;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.ui.activities.RadioInteractorActivity;
import com.calteto.syrifen_kernel.ui.activities.SingleMainActivity;
import com.calteto.syrifen_kernel.ui.fragments.tabs.RadioInteractorFragment;
import com.calteto.syrifen_kernel.utils.EventReason;
import com.calteto.syrifen_kernel.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

/**
 * The service registers itself in onCreate as RadioPlaybackManager's callback and as its own audio
 * focus listener, so status, metadata, completion, error and focus events all return to the
 * methods below on this one object.
 */
public class RadioService extends MediaBrowserServiceCompat implements RadioPlaybackManager.RadioPlayerCallback, AudioManager.OnAudioFocusChangeListener {

    public static final String METADATA = "metadata";
    public static final String METADATA_ALBUM_ART = "metadata_album_art";
    /**
     * Built from the core's app id plus a fixed suffix. Song text and album art updates are both
     * broadcast under this single action and are told apart by their extra key, METADATA or
     * METADATA_ALBUM_ART.
     */
    public static final String METADATA_ACTION = LibCore.getCore().getAppId() + "metadata_action";
    /**
     * Return code of the latest requestAudioFocus call. play, resume, goToLive and
     * seekToPodcastTime read it right after requesting, and only AUDIOFOCUS_REQUEST_GRANTED lets
     * them start the stream.
     */
    int result;

    /**
     * Static, so other classes can read it. It is set to true in onCompletion and nothing in this
     * class sets it back to false.
     */
    public static boolean checkCompletion = false;
    /**
     * These keys are shared by the start intent extras, the bind intent extras, the PLAY message
     * map and the browse item extras, so every path that sets station fields reads the same names.
     */
    public static String STATION_URL = "station_url";
    public static String STATION_TYPE = "station_type";
    public static String STATION_AD_URL = "station_ad_url";
    public static String STATION_NAME = "station_name";
    public static String STATION_SCHOOL = "station_school";
    public static String STATION_LOGO = "station_logo";
    public static String STATION_ID = "station_id";
    public static String STATION_BUNDLE_ID = "station_extras";
    public static String STATION_GROUP = "station_group";
    /**
     * Url of the last podcast chosen through a NEXT or PLAY_PODCAST message. Before a switch, and
     * in onDestroy, the current playback position is saved in Realm under this url.
     */
    String podcast_url;
    /**
     * One builder is reused for every update, so song text, art uri and station fields add up
     * across calls. A key set earlier stays in the published metadata until something overwrites
     * it.
     */
    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Set when a transient focus loss paused live playback. onAudioFocusChange resumes on the next
     * AUDIOFOCUS_GAIN only while this is true, then clears it.
     */
    private boolean isAudioFocusLost;
    private AudioManager mAudioManager;
    private AudioAttributes playbackAttributes;
    private RadioPlaybackManager mRadioManager;
    private RadioNotificationManager mRadioNotificationManager;
    /**
     * The binder handed to every bind that is not a media browser bind. Its handler is created
     * along with the service, so incoming messages run on that thread's looper.
     */
    final Messenger mMessenger = new Messenger(new RadioCommandHandler());
    /**
     * True once startForeground has been called. It decides whether updateNotification starts the
     * foreground notification or only refreshes the one that is already shown.
     */
    private boolean isForegroundNotificationStarted;
    /**
     * Guards the notification receiver so it is registered only once across repeated plays, and
     * unregistered at most once between onUnbind and onDestroy.
     */
    private boolean isNotificationReceiverRegistered;
    private String mCurrentStationUrl;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    private String mStationLogoUrl;
    /**
     * Station the current request is about. sCurrentStationId below holds the station whose
     * listening session was last logged, and play and seekToPodcastTime compare the two to detect
     * a station change.
     */
    private String mStationId;
    private String mStationAdsUrl;
    private String sCurrentStationId;
    private String sCurrentStationGroup;
    private String mStationGroup;
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    private AnalyticsManager mAnalyticsManager;
    /**
     * Set to true when a start intent carries station extras. Nothing in this class reads it.
     */
    private boolean isCalledOutside = false;
    private static final String SESSION_TAG = "MY_MEDIA_SESSION";
    private static final String MY_MEDIA_ROOT_ID = "my_media_root_id";
    /**
     * Extra of the service's own playFromMediaId calls, made once it has started the stream and set
     * the station fields itself.
     */
    private static final String STARTED_HERE = "started_here";
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Rebuilt on every onLoadChildren call and searched by getMediaById. It stays null until a
     * browser client has loaded the root, so a browse lookup made before that finds nothing.
     */
    private List<MediaBrowserCompat.MediaItem> mediaItems;
    private List<MediaBrowserCompat.MediaItem> mediaItems2;
    /**
     * Broadcast after a station is played from the browse list, with UPDATED_STATION_ID carrying
     * the new station id so listeners can follow the change.
     */
    public static final String STATION_CHANGE_ACTION = "station_change_action";
    public static final String UPDATED_STATION_ID = "updated_station_id";
    /**
     * Starts false, so a transient focus loss before anything has played marks nothing for resume.
     */
    private boolean playing = false;
    /**
     * Becomes true after the first setMediaSessionMetadata. Until then, updateSongInfo and the
     * album art update only store values in the builder and do not publish metadata that lacks the
     * station title.
     */
    private boolean nameUpdated = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A "COMMAND" extra equal to "PLAY" pauses playback with the stop-service reason. Any
        // other COMMAND value does nothing.
        if (intent != null && intent.hasExtra("COMMAND")) {
            if (Objects.requireNonNull(intent.getStringExtra("COMMAND")).equals("PLAY")) {
                pause(EventReason.STOP_SERVICE_BUTTON);
            }
        } else if (intent != null) {
            Log.e("onStartCommand", "onStartCommand: " + playing + "STATION_URL" + mCurrentStationUrl + "mCurrentStationName" + mCurrentStationName);
            // Without a command, the intent's extras replace every station field; an extra that is
            // missing sets its field to null. The stream then starts at once.
            mCurrentStationUrl = intent.getStringExtra(STATION_URL);
            mStationAdsUrl = intent.getStringExtra(STATION_AD_URL);
            mCurrentStationName = intent.getStringExtra(STATION_NAME);
            mCurrentStationSchool = intent.getStringExtra(STATION_SCHOOL);
            mStationLogoUrl = intent.getStringExtra(STATION_LOGO);
            mStationId = intent.getStringExtra(STATION_ID);
            mStationGroup = intent.getStringExtra(STATION_GROUP);
            // Plays the plain stream with isAd false, even when an ad url was passed; that ad url
            // is only stored.
            play(mCurrentStationUrl, false);
            isCalledOutside = true;
            // Starting playback from an intent turns the stored alarm preference off.
            PreferencesManager.setAlarmEnable(getApplicationContext(), false);
        }
        // After the system recreates a sticky service the intent is null, so neither branch runs
        // and playback does not start again by itself.
        return START_STICKY; // Restart the service if the system kills it
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The session is built before the callback and token below, because the browser clients
        // and the controller both attach to it.
        mediaSession = new MediaSessionCompat(this, SESSION_TAG);
        // Set the flags that indicate the session handles both media buttons and transport controls
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Set the initial playback state
        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);
        mediaSession.setPlaybackState(playbackStateBuilder.build());

        // Injection has to happen before the callbacks run, since onPlayFromMediaId reads
        // mGlobalAppToggle.
        DaggerCore.getComponent().inject(this);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // Reached from session buttons and from resume and goToLive after the manager has
                // already resumed. It requests focus, resumes the manager again, activates the
                // session and marks the service as playing.
                super.onPlay();
                requestAudioFocus();
                mRadioManager.resume();
                mediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                playing = true;
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
            }

            @Override
            public void onPause() {
                super.onPause();
                // Reached from pause() through transportControls.pause(), after pause() has
                // already paused the manager, and also from external session buttons.
                mRadioManager.pause();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                playing = false;
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                // The search query is ignored; the current stream is resumed and the session is
                // shown as playing.
                super.onPlayFromSearch(query, extras);
                mRadioManager.resume();
                mediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

            }

            // Plays a station chosen from the browse list. The item's extras replace all station
            // fields, and the stream comes from the item's media URI. The service's own calls,
            // marked STARTED_HERE, keep its fields and stream and only publish the station.
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
                playing = true;
                try {
                    // getMediaById returns null when the browse list was never loaded or has no
                    // such id. The next line then throws, the catch below logs it, and nothing is
                    // played or broadcast.
                    MediaBrowserCompat.MediaItem mediaItem = getMediaById(mediaId);
                    MediaDescriptionCompat description = mediaItem.getDescription();
                    Bundle bundle = description.getExtras();
                    boolean startedHere = extras != null && extras.getBoolean(STARTED_HERE);
                    if (!startedHere) {
                        mCurrentStationUrl = bundle.getString(STATION_URL);
                        mStationAdsUrl = bundle.getString(STATION_AD_URL);
                        mCurrentStationName = bundle.getString(STATION_NAME);
                        mCurrentStationSchool = bundle.getString(STATION_SCHOOL);
                        mStationLogoUrl = bundle.getString(STATION_LOGO);
                        mStationId = bundle.getString(STATION_ID);
                        mStationGroup = bundle.getString(STATION_GROUP);
                    }
                    mediaSession.setActive(true);
                    if (!startedHere) {
                        // The stream comes from the item's media uri, while the ad flag is set
                        // from whether an ad url is stored.
                        mRadioManager.play(String.valueOf(description.getMediaUri()), mStationAdsUrl != null, mStationId, mGlobalAppToggle.ismIsAlbumArtToggle());
                    }
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    setMediaSessionMetadata(mediaItem);
                    Intent intent = new Intent(STATION_CHANGE_ACTION);
                    intent.putExtra(UPDATED_STATION_ID, mStationId);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                // Stops the manager and shows the stopped state. No focus or notification work
                // happens here.
                super.onStop();
                mRadioManager.stop();
                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }

        });
        // Publishing the token is what lets media browser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());

        // A controller attached to the service's own session gives transportControls, which play,
        // resume and pause use to route through the callback above, so the session state and
        // metadata stay in step with the manager.
        MediaControllerCompat mediaController = new MediaControllerCompat(this, mediaSession);
        transportControls = mediaController.getTransportControls();

        DaggerCore.getComponent().inject(this);

        // The attributes must exist before requestAudioFocus, since the request on newer API
        // levels is built from them.
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // Focus is requested as soon as the service is created, before any stream has started.
        requestAudioFocus();

        // The manager gets the application context. Setting the service as callback connects
        // status, metadata, completion and error events back to this class.
        mRadioManager = new RadioPlaybackManager(getApplicationContext());
        mRadioManager.setRadioPlayerCallback(this);
        // The notification manager also serves as the broadcast receiver for the notification's
        // play and pause actions, which play registers.
        mRadioNotificationManager = new RadioNotificationManager(this, mGlobalAppToggle.isSingleStation());
        mAnalyticsManager = new AnalyticsManager(this);

    }

    /**
     * On API 26 and above a fresh request accepting delayed gain is built on each call. A delayed
     * result is not AUDIOFOCUS_REQUEST_GRANTED, so callers do not start, and a later gain arrives
     * through onAudioFocusChange, which resumes only when isAudioFocusLost is set.
     */
    public void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = mAudioManager.requestAudioFocus(mAudioFocusRequest);
        } else {
            // Older API levels use the listener form on the music stream.
            result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

    }

    /**
     * Builds the extras that mark a playFromMediaId call as made by the service itself, so the
     * callback keeps the fields and stream that are already set.
     */
    private static Bundle startedHere() {
        Bundle extras = new Bundle();
        extras.putBoolean(STARTED_HERE, true);
        return extras;
    }

    /**
     * Looks up the item's index in mediaItems and returns the id one place after it. For example,
     * an item at index 2 yields the id at index 3.
     */
    private String getNextMediaId(String mediaId) {
        MediaBrowserCompat.MediaItem mediaItem = getMediaById(mediaId);
        int currentIndex = mediaItems.indexOf(mediaItem);
        int nextIndex = currentIndex + 1;
        return mediaItems.get(nextIndex).getMediaId();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Browser clients bind with SERVICE_INTERFACE and get the browser binder. Any other bind
        // copies the intent's station extras into the fields without playing and returns the
        // Messenger binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        mCurrentStationUrl = intent.getStringExtra(STATION_URL);
        mStationAdsUrl = intent.getStringExtra(STATION_AD_URL);
        mCurrentStationName = intent.getStringExtra(STATION_NAME);
        mCurrentStationSchool = intent.getStringExtra(STATION_SCHOOL);
        mStationLogoUrl = intent.getStringExtra(STATION_LOGO);
        mStationId = intent.getStringExtra(STATION_ID);
        mStationGroup = intent.getStringExtra(STATION_GROUP);
        return mMessenger.getBinder();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // A transient loss pauses with the audio-source reason, which keeps focus. The resume
            // mark is set only if playing was true when checked, so a loss while already paused
            // does not start playback later.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pause(EventReason.AUDIO_SOURCE_WAS_CHANGED);
                if (playing) {
                    isAudioFocusLost = true;
                }
                break;
            // A permanent loss pauses with the main pause reason, which also gives up focus, and
            // leaves the resume mark unset, so a later gain does not resume.
            case AudioManager.AUDIOFOCUS_LOSS:
                pause(EventReason.MAIN_PAUSE_BUTTON);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Gain resumes only after a marked transient loss, with changedStation false, and
                // then clears the mark.
                if (isAudioFocusLost) {
                    resume(false);
                    isAudioFocusLost = false;
                }
                break;
        }
    }

    @Override
    public void onPlaybackStatusChanged(RadioStatus state) {

        // The notification is updated first, using the current station fields, before listeners
        // hear about the change.
        updateNotification(state, mCurrentStationName, mCurrentStationSchool, mStationLogoUrl);

        String internalState = null;
        // Maps each status to a broadcast action. NONE and NO_INTERNET use constants from the
        // fragment, the rest from the activity. Any status not listed here, such as CONNECTING,
        // leaves the action null and nothing is broadcast.
        switch (state) {
            case NONE:
                internalState = RadioInteractorFragment.ACTION_PLAYBACK_NONE;
                break;
            case PAUSED:
                internalState = RadioInteractorActivity.ACTION_PLAYBACK_PAUSED;
                break;
            case PLAYING:
                internalState = RadioInteractorActivity.ACTION_PLAYBACK_STARTED;
                break;
            case RESUME:
                internalState = RadioInteractorActivity.ACTION_PLAYBACK_RESUME;
                break;
            case ERROR:
                internalState = RadioInteractorActivity.ACTION_PLAYBACK_ERROR;
                break;
            case NO_INTERNET:
                internalState = RadioInteractorFragment.ACTION_PLAYBACK_NO_INTERNET;
                break;
        }

        if (internalState != null) {
            Intent mIntent = new Intent(internalState);
            sendBroadcast(mIntent);
        }
    }


    @Override
    public void onError(String error) {
        // Errors from the manager are only shown as a short toast; playback state is not changed
        // here.
        Toast.makeText(this, "Stop Because :  " + error, Toast.LENGTH_SHORT).show();
    }


    /**
     * The stream ended, so the current station is started again, with the advertising id.
     */
    @Override
    public void onCompletion() {
        // Replays the current station with isAd false, going through the same analytics, focus and
        // session steps as any other play.
        checkCompletion = true;
        play(withAdId(mCurrentStationUrl), false);
    }

    /**
     * The stream URL with the advertising id added once, joined with "&" to a URL that has a query.
     * LoadingActivity.getAdId must be non-null, because isEmpty() is called on it.
     */
    private static String withAdId(String url) {
        if (url == null || LoadingActivity.getAdId.isEmpty() || url.contains("lsid=gaid:")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "lsid=gaid:" + LoadingActivity.getAdId;
    }

    @Override
    public void onMetadataUpdated(String metaData) {
        Intent metaDataIntent = new Intent(METADATA_ACTION);
        // Missing or very short text is replaced with "school : name" of the current station. For
        // example, "ABC" with 3 characters is replaced, while "Artist - Song" is kept.
        if ((metaData != null && metaData.length() <= 5) || (metaData == null)) {
            metaData = mCurrentStationSchool + " : " + mCurrentStationName;
        }
        // With the meta toggle off, the text goes through Utils.getFormattedSongDetails before it
        // is broadcast and stored. With it on, the raw text is used for both.
        if (!mGlobalAppToggle.ismIsMetaToggle()) {
            metaDataIntent.putExtra(METADATA, Utils.getFormattedSongDetails(metaData));
            sendBroadcast(metaDataIntent);
            updateSongInfo(Utils.getFormattedSongDetails(metaData));
        } else {
            metaDataIntent.putExtra(METADATA, metaData);
            sendBroadcast(metaDataIntent);
            updateSongInfo(metaData);
        }
    }
    @Override
    public void onMetadataAlbumArtUpdate(String metaDataAlbumArt) {
        Intent metaDataAlbumArtIntent = new Intent(METADATA_ACTION);
        // Album art is handled only when the album art toggle is on. A null art url falls back to
        // the station logo url for both the broadcast and the session art uri.
        if (mGlobalAppToggle.ismIsAlbumArtToggle()) {
            if (metaDataAlbumArt != null) {
                metaDataAlbumArtIntent.putExtra(METADATA_ALBUM_ART, metaDataAlbumArt);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.parse(metaDataAlbumArt).toString());
            } else {
                metaDataAlbumArtIntent.putExtra(METADATA_ALBUM_ART, mStationLogoUrl);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.parse(mStationLogoUrl).toString());
            }
            // The session metadata is published only once a station title has been set; before
            // that the art uri only waits in the builder.
            if(nameUpdated){
                mediaSession.setMetadata(metadataBuilder.build());
            }
            sendBroadcast(metaDataAlbumArtIntent);
        }
    }

    @Override
    public void onDestroy() {
        // When the podcast play/pause preference is set, the current position is saved under the
        // podcast url before the manager is stopped below.
        if (PreferencesManager.isPodcastPlayPause(this)) {
            RealmManager.realmManager().saveOrUpdateValueData(podcast_url, getPodcastTime());
        }

        super.onDestroy();

        // All teardown steps share one try block, so an exception in any step skips the ones after
        // it, including the receiver unregistration, and is only logged.
        try {
            mediaSession.setActive(false);
            mediaSession.release();
            mRadioManager.stop();
            mAnalyticsManager.recordListeningTime(mStationId, mStationGroup, EventReason.APP_WAS_CLOSED);
            // A service started by intent may be destroyed without an unbind.
            if (isNotificationReceiverRegistered) {
                mAudioManager.abandonAudioFocus(this);
                unregisterReceiver(mRadioNotificationManager);
                isNotificationReceiverRegistered = false;
            }
        }catch (Exception e){
            Log.e("TAG,", "onDestroy:sss " + e.getMessage());
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs the same session, stream and analytics teardown as onDestroy, without the focus and
        // receiver steps, and then leaves the foreground state with the notification removed.
        super.onTaskRemoved(rootIntent);
        try {
            mediaSession.setActive(false);
            mediaSession.release();
            mRadioManager.stop();
            mAnalyticsManager.recordListeningTime(mStationId, mStationGroup, EventReason.APP_WAS_CLOSED);
        }catch (Exception e){
            Log.e("TAG,", "onDestroy:sss " + e.getMessage());
        }
        stopForeground(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Gives up focus, hides the notification and unregisters the receiver, but only if play
        // had registered it. The flag then keeps onDestroy from unregistering it a second time.
        if (isNotificationReceiverRegistered) {
            mAudioManager.abandonAudioFocus(this);
            mRadioNotificationManager.hideNotification();
            unregisterReceiver(mRadioNotificationManager);
            isNotificationReceiverRegistered = false;
        }
        return super.onUnbind(intent);
    }

    private void play(String stationUrl, boolean isAd) {

        // The first play only records the station. A later play for a different station first
        // reports the listening time of the previous one under CHANGED_STATION.
        if (sCurrentStationId == null) {
            sCurrentStationId = mStationId;
            sCurrentStationGroup = mStationGroup;
        } else if (!sCurrentStationId.equals(mStationId)) {
            mAnalyticsManager.recordListeningTime(sCurrentStationId, sCurrentStationGroup, EventReason.CHANGED_STATION);
        }
        // A session start is logged on every call, even for the same station and even if focus is
        // refused below.
        mAnalyticsManager.logSessionStarted(mStationId, mStationGroup);

        sCurrentStationId = mStationId;
        sCurrentStationGroup = mStationGroup;
        // Focus is requested on every play. A refused or delayed grant leaves the stream
        // unstarted, while the analytics above have already run.
        requestAudioFocus();

        if (stationUrl != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The receiver is registered once, exported, for the notification's pause and play
            // actions. It stays registered until onUnbind or onDestroy.
            if (!isNotificationReceiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(RadioNotificationManager.ACTION_PAUSE);
                intentFilter.addAction(RadioNotificationManager.ACTION_PLAY);
                ContextCompat.registerReceiver(this, mRadioNotificationManager, intentFilter, ContextCompat.RECEIVER_EXPORTED);
                isNotificationReceiverRegistered = true;
            }
            // The manager gets the url, the ad flag, the station id and the album art toggle, so
            // it knows whether to look for art.
            mRadioManager.play(stationUrl, isAd, mStationId, mGlobalAppToggle.ismIsAlbumArtToggle());
            // Handle play
            if (mStationId != null && !mStationId.isEmpty()) {
                transportControls.playFromMediaId(mStationId, startedHere());
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        }
    }

    public void resume(boolean changedStation) {
        // changedStation is passed on to analytics, which decides whether to record a new session
        // or only add an event.
        mAnalyticsManager.recordSessionOrAddEvent(mStationId, mStationGroup, changedStation);
        requestAudioFocus();
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // When the manager cannot resume, the current station is played from scratch, with the
            // ad flag set when an ad url is stored. Otherwise the session is moved to playing
            // through transportControls.play().
            if(!mRadioManager.resume()){
                mRadioManager.play(mCurrentStationUrl, mStationAdsUrl == null ? false : true, mStationId, mGlobalAppToggle.ismIsAlbumArtToggle());
                // Handle play
                if (mStationId != null && !mStationId.isEmpty()) {
                    transportControls.playFromMediaId(mStationId, startedHere());
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                }
            }else {
                transportControls.play();
            }
        }
    }

    public void goToLive() {
        // Same flow as resume, but asks the manager to jump to the live point; changedStation is
        // always false here.
        mAnalyticsManager.recordSessionOrAddEvent(mStationId, mStationGroup,false);
        requestAudioFocus();
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if(!mRadioManager.goToLive()){
                mRadioManager.play(mCurrentStationUrl, mStationAdsUrl != null, mStationId, mGlobalAppToggle.ismIsAlbumArtToggle());
                // Handle play
                if (mStationId != null && !mStationId.isEmpty()) {
                    transportControls.playFromMediaId(mStationId, startedHere());
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                }
            }else {
                transportControls.play();
            }

        }
    }

    public void seekForward() {
        // Forward and reverse seeking are left entirely to the manager; the session state is not
        // touched.
        mRadioManager.forward();
    }

    //podcast set
    public void seekToPodcastTime(String stationUrl, long time) {
        // Same station-change bookkeeping and receiver registration as play, but without logging a
        // session start, and the manager seeks to the given time instead of starting from the
        // beginning.
        if (sCurrentStationId == null) {
            sCurrentStationId = mStationId;
            sCurrentStationGroup = mStationGroup;
        } else if (!sCurrentStationId.equals(mStationId)) {
            mAnalyticsManager.recordListeningTime(sCurrentStationId, sCurrentStationGroup, EventReason.CHANGED_STATION);
        }

        sCurrentStationId = mStationId;
        sCurrentStationGroup = mStationGroup;
        requestAudioFocus();

        if (stationUrl != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (!isNotificationReceiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(RadioNotificationManager.ACTION_PAUSE);
                intentFilter.addAction(RadioNotificationManager.ACTION_PLAY);
                ContextCompat.registerReceiver(this, mRadioNotificationManager, intentFilter, ContextCompat.RECEIVER_EXPORTED);
                isNotificationReceiverRegistered = true;
            }
            // isAd is always false for podcast seeks.
            mRadioManager.seekToLastTime(stationUrl, time, false);
            if (mStationId != null && !mStationId.isEmpty()) {
                transportControls.playFromMediaId(mStationId, startedHere());
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        }
    }

    public long getPodcastTime() {
        // Reads the position from the manager; onDestroy and the NEXT and PLAY_PODCAST commands
        // save this value under podcast_url.
        return mRadioManager.getPodcastCurrentDuration();
    }

    public void seekReverse() {
        mRadioManager.reverse();
    }

    public void pause(EventReason reason) {
        // The pause event is logged with the current time and the given reason before the manager
        // is paused.
        mAnalyticsManager.addEventWithReason(AudioEventType.pause, mStationId, new Date(), reason);
        mRadioManager.pause();

        // Going through transportControls makes the session's onPause run, so the session shows
        // the paused state and playing is cleared.
        transportControls.pause();

        // Only the main pause button gives up focus. Other reasons keep it, so a later gain can
        // still reach the resume path.
        if (reason == EventReason.MAIN_PAUSE_BUTTON) {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    public void updateSongInfo(String songInfo) {
        // Song text is stored under the album key, so it shows as the second line beside the
        // station title.
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, songInfo);
        if(nameUpdated){
            mediaSession.setMetadata(metadataBuilder.build());
        }
    }

    private void updateNotification(RadioStatus state, String stationName, String stationSchool, String stationLogo) {
        // An active state either starts the foreground notification once or refreshes it. Any
        // other state, such as NONE, ERROR or NO_INTERNET, leaves foreground but keeps the
        // notification, and clears the flag so the next active state starts foreground again.
        if (state == RadioStatus.PLAYING ||
                state == RadioStatus.CONNECTING ||
                state == RadioStatus.PAUSED ||
                state == RadioStatus.RESUME) {
            if (!isForegroundNotificationStarted) {
                Notification notification = mRadioNotificationManager.createNotification(
                        RadioService.this, state, stationName, stationSchool, stationLogo
                );
                // On API 26 and above the foreground start declares the media playback type
                // through ServiceCompat; older levels use the plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceCompat.startForeground(
                            RadioService.this,
                            RadioNotificationManager.getNotificationId(),
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    );
                    isForegroundNotificationStarted = true;
                } else {
                    startForeground(RadioNotificationManager.getNotificationId(), notification);
                    isForegroundNotificationStarted = true;
                }
            } else {
                // Refreshing the notification that is already shown is skipped when
                // POST_NOTIFICATIONS is not granted, while the first foreground start above does
                // not check it.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    mRadioNotificationManager.updateNotification(this, state, stationName, stationSchool, stationLogo);
                }
            }
        } else if (isForegroundNotificationStarted) {
            stopForeground(false);
            isForegroundNotificationStarted = false;
        }
    }

    /**
     * A linear search of the browse list. Objects.equals lets a null id match an item whose id is
     * null, and the first match wins.
     */
    private MediaBrowserCompat.MediaItem getMediaById(String mediaId) {
        if (mediaItems == null) {
            return null;
        }
        for (MediaBrowserCompat.MediaItem item : mediaItems) {
            if (Objects.equals(item.getMediaId(), mediaId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Chooses the session icon for a fixed set of station titles, subtitles and media ids, which
     * onLoadChildren builds with bitmap icons, and uses the item's icon uri as the art uri for the
     * rest. The common fields follow, then the metadata is published.
     */
    private void setMediaSessionMetadata(MediaBrowserCompat.MediaItem mediaItem) {

        if (mediaItem.getDescription().getSubtitle().equals("La Mera Mera") || mediaItem.getDescription().getSubtitle().equals("WMWV FM") || mediaItem.getDescription().getSubtitle().equals("WMWV FM") || mediaItem.getDescription().getSubtitle().equals("SF State Radio") || mediaItem.getDescription().getTitle().equals("Classic Hits Einstine Radio") || mediaItem.getDescription().getTitle().equals("102.3FM - WGRT") || mediaItem.getDescription().getSubtitle().equals("KSTV-FM")) {
            Bitmap iconBitmap = mediaItem.getDescription().getIconBitmap();

            // The item's own bitmap is used when present, otherwise a drawable found by name is
            // decoded.
            if (iconBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, iconBitmap);
            } else {
                int resId = 0;
                if (mediaItem.getDescription().getSubtitle().equals("WMWV FM")) {
                    // getIdentifier looks the drawable up by name at run time, so renaming the
                    // resource changes the result without a compile error.
                    resId = getResources().getIdentifier("wmwv_logo", "drawable", getPackageName());
                } else {
                    resId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                }


                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
            }

        }
        else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Opry 100 Radio")) {
            int resId = getResources().getIdentifier("opry_logo", "drawable", getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (mediaItem.getDescription().getTitle().equals("WSM Radio")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Hometown 1") || Objects.equals(mediaItem.getDescription().getMediaId(), "Hometown 3") || Objects.equals(mediaItem.getDescription().getMediaId(), "Hometown 2")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Route 650")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Legends of Country Radio")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "TDUCK")) {

            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "TAVN Free-Form")) {

            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT ROCK")) {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rock);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT EASY")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT GOLD")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT CLUB")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "KHKA Honolulu, HI")) {
            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT TREFFERS")) {

            Bitmap bitmap = mediaItem.getDescription().getIconBitmap();
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        } else {
            // The default branch matches onLoadChildren's default branch, which sets an icon uri
            // instead of a bitmap.
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mediaItem.getDescription().getIconUri().toString());
        }
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(mediaItem.getDescription().getMediaId()));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaItem.getDescription().getTitle().toString());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaItem.getDescription().getSubtitle().toString());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaItem.getDescription().getMediaUri().toString());
        // A duration of -1 is stored instead of a real length.
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L);
        mediaSession.setMetadata(metadataBuilder.build());
        // From here on, song text and album art updates publish metadata immediately.
        nameUpdated = true;
    }

    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        // While playing, the actions offer pause; in any other state they offer play. Skip and
        // play-pause are offered in both cases.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        } else {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE);

        }
        // Each state is published with the same fixed position value and speed 1.0.
        playbackStateBuilder.setState(state, 3L, 1.0f);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Returns the same root, with no extras, for every caller.
        return new BrowserRoot(MY_MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

        // The list is replaced on every call. A parent id other than the root yields an empty
        // result and also leaves mediaItems empty for later lookups.
        mediaItems = new ArrayList<>();
        if (MY_MEDIA_ROOT_ID.equals(parentId)) {
            // The stations come from the Realm store, so the browse list shows what was saved
            // there.
            List<UsersMetadata> stationList = RealmManager.realmManager().getAllStations();
            for (UsersMetadata station : stationList) {
                Attributes attributes = station.getAttributes();
                // The ad url is not put in the extras, so a browse play clears mStationAdsUrl and
                // plays without an ad.
                Bundle extras = new Bundle();
                extras.putString(STATION_URL, attributes.getStream());
                extras.putString(STATION_NAME, attributes.getStationName());
                extras.putString(STATION_SCHOOL, attributes.getStationSchool());
                extras.putString(STATION_LOGO, attributes.getStationLogo());
                extras.putString(STATION_ID, station.getId());
                extras.putString(STATION_GROUP, LibCore.getCore().getStationGroup());
                // Create a MediaDescriptionCompat object with station information
                if (attributes.getStationLogo() != null && attributes.getStream() != null) {
                    extras.putString(STATION_GROUP, LibCore.getCore().getStationGroup());
                    MediaDescriptionCompat description;
                    // A fixed set of stations gets bitmap icons decoded from drawables, and most
                    // of them get the station id as title and subtitle, which
                    // setMediaSessionMetadata compares against. Every other station falls to the
                    // last branch and gets its logo as an icon uri.
                    if (attributes.getStationName().equals("La Mera Mera") || attributes.getStationName().equals("SF State Radio") || attributes.getStationName().equals("KSTV-FM") || attributes.getStationSchool().equals("Classic Hits Einstine Radio") || attributes.getStationSchool().equals("102.3FM - WGRT")) {
                        // The decoded logo is kept in a static field of SingleMainActivity and
                        // decoded only when that field is still null, so every station in this
                        // branch shares one bitmap.
                        if (SingleMainActivity.bitMapLogo == null) {
                            int resId = 0;
                            if (attributes.getStationName().equals("WMWV FM")) {
                                resId = getResources().getIdentifier("wmwv_logo", "drawable", getPackageName());
                            } else {
                                resId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                            }
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                            SingleMainActivity.bitMapLogo = bitmap;
                        }
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(SingleMainActivity.bitMapLogo)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();

                    } else if (station.getId().equals("Route 650")) {
                        int resId = getResources().getIdentifier("route", "drawable", getPackageName());

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    } else if (station.getId().equals("Legends of Country Radio")) {
                        int resId = getResources().getIdentifier("legends_of_country", "drawable", getPackageName());

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    } else if (station.getId().equals("TDUCK")) {
                        int resId = getResources().getIdentifier("tduck_logo", "drawable", getPackageName());
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle("Taylor Duck Athletics")
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    } else if (station.getId().equals("WSM Radio") ) {
                        int resId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(attributes.getStationSchool())
                                .setSubtitle(attributes.getStationName())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("Hometown 1") || station.getId().equals("Hometown 2") || station.getId().equals("Hometown 3")) {

                        int resId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("Opry 100 Radio")) {
                        int resId = getResources().getIdentifier("opry_logo", "drawable", getPackageName());

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }
                    else if (station.getId().equals("HOT ROCK")){

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rock);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("TAVN Free-Form")){
                        int resId = getResources().getIdentifier("tavn_free_form", "drawable", getPackageName());

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("HOT EASY")){
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.easy);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("HOT TREFFERS")){
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.funk);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("HOT CLUB")){
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.club);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("HOT GOLD")){
                        int resId = getResources().getIdentifier("gold", "drawable", getPackageName());

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(station.getId())
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }else if (station.getId().equals("KHKA Honolulu, HI")){
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cbs_logo);

                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle("CBS 1500")
                                .setSubtitle(station.getId())
                                .setIconBitmap(bitmap)
                                .setDescription(attributes.getStationDescription())
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }
                    else {
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId(station.getId())
                                .setTitle(attributes.getStationSchool())
                                .setSubtitle(attributes.getStationName())
                                .setDescription(attributes.getStationDescription())
                                .setIconUri(Uri.parse(attributes.getStationLogo()))
                                .setMediaUri(Uri.parse(attributes.getStream()))
                                .setExtras(extras)
                                .build();
                    }

                    // Create a MediaItem for each station
                    MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                    mediaItems.add(mediaItem);
                }

            }
        }

        // Return the list of MediaItems to the client
        result.sendResult(mediaItems);
    }


    /**
     * Commands are matched by RadioCommands ordinals, so reordering that enum changes what each
     * message number means to clients that send them.
     */
    class RadioCommandHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RadioCommands.UPDATE_STATE.ordinal()) {
                mRadioManager.changeState();
            } else if (msg.what == RadioCommands.PLAY.ordinal()) {
                // A PLAY message carrying a map replaces every station field first, and a key
                // missing from the map sets its field to null. Without a map, the stored station
                // is played again.
                if (msg.obj != null) {
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    mCurrentStationUrl = map.get(STATION_URL);
                    mStationAdsUrl = map.get(STATION_AD_URL);
                    mCurrentStationName = map.get(STATION_NAME);
                    mCurrentStationSchool = map.get(STATION_SCHOOL);
                    mStationLogoUrl = map.get(STATION_LOGO);
                    mStationId = map.get(STATION_ID);
                    mStationGroup = map.get(STATION_GROUP);
                }
                // A stored ad url is played first whether or not an advertising id exists. Only
                // the plain stream gets the advertising id added, and the changed url is kept, so
                // onCompletion finds the marker and adds nothing more.
                if (LoadingActivity.getAdId.isEmpty()) {
                    if (mStationAdsUrl != null) {
                        play(mStationAdsUrl, true);
                    } else {
                        play(mCurrentStationUrl, false);
                    }
                } else {
                    if (mStationAdsUrl != null) {
                        play(mStationAdsUrl, true);
                    } else {
                        // Append the advertising id to the stream url
                        mCurrentStationUrl = withAdId(mCurrentStationUrl);
                        play(mCurrentStationUrl, false);
                    }
                }
            } else if (msg.what == RadioCommands.GO_LIVE.ordinal()) {
                goToLive();
            } else if (msg.what == RadioCommands.FORWARD.ordinal()) {
                seekForward();
            } else if (msg.what == RadioCommands.NEXT.ordinal()) {

                // The position of the previous podcast is saved under its url before podcast_url
                // is replaced. A time of zero or less then starts the new podcast from the
                // beginning, and a positive time seeks to it.
                RealmManager.realmManager().saveOrUpdateValueData(podcast_url, getPodcastTime());

                podcast_url = msg.getData().getString("PODCAST_URL");
                long serTime = msg.getData().getLong("PODCAST_TIME");
                if (serTime <= 0) {
                    play(podcast_url, false);
                } else
                    seekToPodcastTime(podcast_url, serTime);
            } else if (msg.what == RadioCommands.REVERSE.ordinal()) {
                seekReverse();
            } else if (msg.what == RadioCommands.PLAY_PODCAST.ordinal()) {
                // Here a time of -1 saves the previous position first. Only 0 plays from the
                // beginning; any other value, -1 included, goes to seekToPodcastTime.
                long serTime = msg.getData().getLong("PODCAST_TIME");

                if (serTime == -1) {
                    RealmManager.realmManager().saveOrUpdateValueData(podcast_url, getPodcastTime());
                }

                podcast_url = msg.getData().getString("PODCAST_URL");

                if (serTime == 0) {
                    play(podcast_url, false);
                } else
                    seekToPodcastTime(podcast_url, serTime);
            } else if (msg.what == RadioCommands.RESUME.ordinal()) {
                // Resumes with changedStation false, the same as a focus regain.
                resume(false);
            } else {
                // Any message number not matched above pauses with the main pause reason, which
                // also gives up audio focus.
                pause(EventReason.MAIN_PAUSE_BUTTON);
            }
        }
    }
}
