/*
 * Wraps one lazily built ExoPlayer and turns its callbacks into RadioStatus values for a single
 * RadioPlayerCallback. Both play and seekToLastTime go through start, which resets the per-stream
 * fields and reports CONNECTING. The player listener then moves the status to PLAYING on the first
 * ready, RESUME on later ones, PAUSED on pause, NONE at the end, or ERROR or NO_INTERNET on
 * failure. A main-looper Handler runs a delayed slow-network check while buffering, and song
 * titles come from IcyMetadataParser each time playing is reported. stop releases the player, and
 * the next start builds a new one.
 */
package com.calteto.syrifen_kernel.radio_service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calteto.syrifen_kernel.utils.IcyMetadataParser;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays one stream or episode at a time with ExoPlayer and reports its state, errors, end and
 * the stream's song title and album art to a RadioPlayerCallback. Used from the main thread.
 */
public class RadioPlaybackManager {

    /**
     * Status calls pass through setStatus, which drops repeats; only changeState sends the current
     * status again on demand.
     */
    public interface RadioPlayerCallback {
        void onPlaybackStatusChanged(RadioStatus state);

        void onError(String error);

        void onCompletion();

        void onMetadataUpdated(String metaData);

        void onMetadataAlbumArtUpdate(String metaDataAlbumArt);
    }

    private static final String TAG = "RadioPlaybackManager";
    /** Step of forward() and reverse(). */
    static final long SEEK_STEP_MS = 15000;
    /** Buffering this long while playing counts as a slow or lost connection. */
    static final long SLOW_NETWORK_DELAY_MS = 10000;

    private final Context mContext;
    /**
     * On the main looper, the thread the class is used from, so the slow-network check runs where
     * the listener posts and cancels it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ExoPlayer mPlayer;
    private RadioPlayerCallback mCallback;
    /**
     * The last status reported; setStatus compares against it to drop repeats.
     */
    private RadioStatus mStatus = RadioStatus.NONE;
    /** False from play() until the first PLAYING of that stream is reported. */
    private boolean mPlayReported;
    private String mUrl;
    private String mStationId;
    /**
     * When false, album art is never passed to the callback, only titles.
     */
    private boolean mAlbumArtToggle;
    /**
     * The last title and art sent, reset by start; used to skip a repeated title and to send both
     * again from changeState.
     */
    private String mLastTitle;
    private String mLastAlbumArt;

    /**
     * Example: the status is PLAYING and buffering starts at 0 s. If the player is still buffering
     * with play-when-ready at 10 s, the status becomes NO_INTERNET; a READY at 4 s cancels the
     * check instead. A later READY turns NO_INTERNET into RESUME through reportPlaying.
     */
    private final Runnable mSlowNetworkCheck = () -> {
        if (mPlayer != null && mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
            setStatus(RadioStatus.NO_INTERNET);
        }
    };

    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY:
                    mHandler.removeCallbacks(mSlowNetworkCheck);
                    // Ready but not set to play reports nothing; onPlayWhenReadyChanged covers
                    // that case once play is requested.
                    if (mPlayer.getPlayWhenReady()) {
                        reportPlaying();
                    }
                    break;
                case Player.STATE_BUFFERING:
                    // Armed only while already playing, so buffering during CONNECTING is not
                    // timed. Removing the check first restarts the 10 s window on each new
                    // buffering.
                    if (mStatus == RadioStatus.PLAYING || mStatus == RadioStatus.RESUME) {
                        mHandler.removeCallbacks(mSlowNetworkCheck);
                        mHandler.postDelayed(mSlowNetworkCheck, SLOW_NETWORK_DELAY_MS);
                    }
                    break;
                case Player.STATE_ENDED:
                    mHandler.removeCallbacks(mSlowNetworkCheck);
                    // Titles stop because the stream is over. NONE is set before onCompletion, so
                    // the callback already sees the final state.
                    IcyMetadataParser.stopRetrieving();
                    setStatus(RadioStatus.NONE);
                    if (mCallback != null) {
                        mCallback.onCompletion();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Any pause, whether from pause(), a noisy-audio event or the player itself, cancels
            // the check and stops titles. NONE and ERROR are left as they are, so a pause after a
            // failure is not reported as PAUSED.
            if (!playWhenReady) {
                mHandler.removeCallbacks(mSlowNetworkCheck);
                IcyMetadataParser.stopRetrieving();
                if (mStatus == RadioStatus.PLAYING || mStatus == RadioStatus.RESUME
                        || mStatus == RadioStatus.CONNECTING || mStatus == RadioStatus.NO_INTERNET) {
                    setStatus(RadioStatus.PAUSED);
                }
            } else if (mPlayer.getPlaybackState() == Player.STATE_READY) {
                reportPlaying();
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Log.e(TAG, "onPlayerError: " + mUrl + " " + error.getErrorCodeName(), error);
            mHandler.removeCallbacks(mSlowNetworkCheck);
            IcyMetadataParser.stopRetrieving();
            // Example: a connection timeout with no active network gives NO_INTERNET; the same
            // timeout with a network up, or any other error, gives ERROR. In both cases onError
            // receives the error code name.
            boolean networkError = error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                    || error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
            setStatus(networkError && !isNetworkConnected() ? RadioStatus.NO_INTERNET : RadioStatus.ERROR);
            if (mCallback != null) {
                mCallback.onError(error.getErrorCodeName());
            }
        }
    };

    public RadioPlaybackManager(Context context) {
        // The application context keeps the manager and its player from holding on to an activity.
        mContext = context.getApplicationContext();
    }

    public void setRadioPlayerCallback(RadioPlayerCallback callback) {
        mCallback = callback;
    }

    /** Starts the URL from its beginning (a live stream: from now). */
    public void play(String url, boolean isAd, String stationId, boolean albumArtToggle) {
        start(url, isAd, stationId, albumArtToggle, C.TIME_UNSET);
    }

    /** Starts an episode at the given position in ms; 0 or less starts it from the beginning. */
    public void seekToLastTime(String url, long time, boolean isAd) {
        // Keeps the station id and album-art flag of the last play(). Example: 90000 starts at
        // 1:30, while 0 or -1 starts at the default position.
        start(url, isAd, mStationId, mAlbumArtToggle, time > 0 ? time : C.TIME_UNSET);
    }

    /** Resumes the loaded stream; false when there is none to resume (never loaded, failed or ended). */
    public boolean resume() {
        // IDLE follows stop or an error, and ENDED follows the end of an episode; both need a new
        // start, which the caller has to make.
        if (mPlayer == null || mPlayer.getCurrentMediaItem() == null
                || mPlayer.getPlaybackState() == Player.STATE_IDLE || mPlayer.getPlaybackState() == Player.STATE_ENDED) {
            return false;
        }
        mPlayer.setPlayWhenReady(true);
        return true;
    }

    public void pause() {
        if (mPlayer != null) {
            // The status becomes PAUSED through onPlayWhenReadyChanged, not here; without a player
            // this does nothing.
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Jumps to the live edge of a stream with a live window; false otherwise, and the caller then
     * reconnects to the stream.
     */
    public boolean goToLive() {
        // Only items the player marks live qualify, and for them seekToDefaultPosition lands on
        // the live edge.
        if (mPlayer == null || mPlayer.getPlaybackState() == Player.STATE_IDLE || !mPlayer.isCurrentMediaItemLive()) {
            return false;
        }
        mPlayer.seekToDefaultPosition();
        mPlayer.setPlayWhenReady(true);
        return true;
    }

    public void forward() {
        seekBy(SEEK_STEP_MS);
    }

    public void reverse() {
        seekBy(-SEEK_STEP_MS);
    }

    /** Position in the current episode or stream, in ms. */
    public long getPodcastCurrentDuration() {
        // Returns 0 when there is no player, for example after stop().
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    /** Reports the current state, and the last song title and art, again. */
    public void changeState() {
        // Brings a new listener up to date: the status is sent even if unchanged, and the art is
        // sent only with a title and only when the toggle is on.
        if (mCallback == null) {
            return;
        }
        mCallback.onPlaybackStatusChanged(mStatus);
        if (mLastTitle != null) {
            mCallback.onMetadataUpdated(mLastTitle);
            if (mAlbumArtToggle) {
                mCallback.onMetadataAlbumArtUpdate(mLastAlbumArt);
            }
        }
    }

    /** Stops and releases the player; a later play() builds a new one. */
    public void stop() {
        // The check and titles are stopped first so neither acts on a released player, and the
        // listener is removed before release so no late callback changes the status.
        mHandler.removeCallbacks(mSlowNetworkCheck);
        IcyMetadataParser.stopRetrieving();
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
            mPlayer.release();
            mPlayer = null;
        }
        // NONE is reported unless the status was already NONE.
        setStatus(RadioStatus.NONE);
    }

    private void start(String url, boolean isAd, String stationId, boolean albumArtToggle, long startPositionMs) {
        // A null URL does nothing: the old stream keeps playing and no status is sent.
        if (url == null) {
            return;
        }
        mHandler.removeCallbacks(mSlowNetworkCheck);
        IcyMetadataParser.stopRetrieving();
        mUrl = url;
        mStationId = stationId;
        mAlbumArtToggle = albumArtToggle;
        // Reset so a new stream never reports the previous stream's title, and so its first ready
        // gives PLAYING rather than RESUME.
        mLastTitle = null;
        mLastAlbumArt = null;
        mPlayReported = false;
        Log.d(TAG, "play: " + url + " station " + stationId + (isAd ? " (ad stream)" : ""));

        ExoPlayer player = getPlayer();
        // Stops the previous item before the new one is set; the same player object is reused.
        player.stop();
        // CONNECTING is sent before prepare, so the callback sees it ahead of any ready or error
        // for the new item.
        setStatus(RadioStatus.CONNECTING);
        MediaItem mediaItem = MediaItem.fromUri(url);
        // TIME_UNSET keeps the item's default start; any other value starts at that position in
        // ms.
        if (startPositionMs == C.TIME_UNSET) {
            player.setMediaItem(mediaItem);
        } else {
            player.setMediaItem(mediaItem, startPositionMs);
        }
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private ExoPlayer getPlayer() {
        // Built once and reused across streams until stop() releases it, so the listener is added
        // only once per player.
        if (mPlayer == null) {
            // Cross-protocol redirects let a stream URL redirect between http and https; the user
            // agent carries the package name.
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(mContext, mContext.getPackageName()))
                    .setAllowCrossProtocolRedirects(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build();
            // RadioService owns audio focus, so the player does not request it.
            mPlayer = new ExoPlayer.Builder(mContext)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                    .setAudioAttributes(audioAttributes, false)
                    .setHandleAudioBecomingNoisy(true)
                    .setWakeMode(C.WAKE_MODE_NETWORK)
                    .build();
            mPlayer.addListener(mPlayerListener);
        }
        return mPlayer;
    }

    private void reportPlaying() {
        // Example: play() and then the first READY with play-when-ready give PLAYING; a pause
        // gives PAUSED; resuming gives RESUME; another READY while already PLAYING or RESUME sends
        // nothing new.
        if (!mPlayReported) {
            mPlayReported = true;
            setStatus(RadioStatus.PLAYING);
        } else if (mStatus != RadioStatus.PLAYING && mStatus != RadioStatus.RESUME) {
            setStatus(RadioStatus.RESUME);
        }
        // Called on every report, so titles start again after each pause or error that stopped
        // them.
        startMetadataRetrieval();
    }

    private void startMetadataRetrieval() {
        // The URL at start time, which the callback compares against the current one.
        final String url = mUrl;
        IcyMetadataParser.startRetrieving(url, (title, artworkUrl) -> {
            // Results of an earlier stream, or of a paused one, are dropped.
            if (mCallback == null || !url.equals(mUrl) || title == null) {
                return;
            }
            // The same title as last time sends nothing, even if the art has changed.
            if (title.equals(mLastTitle)) {
                return;
            }
            mLastTitle = title;
            mLastAlbumArt = artworkUrl;
            mCallback.onMetadataUpdated(title);
            if (mAlbumArtToggle) {
                mCallback.onMetadataAlbumArtUpdate(artworkUrl);
            }
        });
    }

    private void seekBy(long deltaMs) {
        // Steps are ignored when there is no player or the current item is not seekable.
        if (mPlayer == null || !mPlayer.isCurrentMediaItemSeekable()) {
            return;
        }
        // Example with 15 s steps: reverse at 10 s gives -5 s, clamped to 0; forward at 170 s of a
        // 180 s episode gives 185 s, clamped to 180 s. An unknown duration leaves only the lower
        // bound.
        long position = Math.max(0, mPlayer.getCurrentPosition() + deltaMs);
        long duration = mPlayer.getDuration();
        if (duration != C.TIME_UNSET) {
            position = Math.min(position, duration);
        }
        mPlayer.seekTo(position);
    }

    private void setStatus(RadioStatus status) {
        // Repeats are dropped, so the callback hears of each state once per change.
        if (status == mStatus) {
            return;
        }
        mStatus = status;
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(status);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // Without the service the network counts as connected, so network errors are then
            // reported as ERROR.
            return true;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return info != null && info.isConnected();
    }
}
