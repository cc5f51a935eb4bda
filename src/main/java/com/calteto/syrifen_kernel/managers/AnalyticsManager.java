/*
 * Tracks one listening session at a time in instance fields: which station is open, milliseconds
 * already played, when the current playing stretch began and when a pause began. logSessionStarted
 * opens or continues a session, addEventWithReason moves time between playing and paused,
 * recordSessionOrAddEvent decides on resume whether to close and reopen, and recordListeningTime
 * sends the total and clears every field. Each event goes to Firebase Analytics and to logcat; the
 * session start and total time are also passed to AnalyticsHelper.
 */
package com.calteto.syrifen_kernel.managers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calteto.syrifen_kernel.radio_service.AudioEventType;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.EventReason;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.joda.time.DateTime;

import java.util.Date;

/**
 * Listening analytics of RadioService. A session is one station listened to: it opens when the
 * station starts, counts the time it plays (pauses excluded) and is recorded, with the reason it
 * ended, when the station changes, the app closes or a pause outlasts SESSION_EXPIRY_MS.
 */
public class AnalyticsManager {

    public static final String SESSION_STARTED_EVENT = "Session_Started";
    public static final String LISTENING_TIME_EVENT = "Listening_Time";
    public static final String PLAYBACK_PAUSED_EVENT = "Playback_Paused";
    /** A session paused longer than this is closed when playback comes back. */
    static final long SESSION_EXPIRY_MS = 30 * 60 * 1000L;

    private final Context mContext;
    private String mSessionStationId;
    private String mSessionStationGroup;
    private long mListenedMs;
    /** Start of the current playing stretch, or -1 while paused. */
    private long mPlayingSince = -1;
    /**
     * Time the current pause began, or -1; only recordSessionOrAddEvent reads it, for the expiry
     * check.
     */
    private long mPausedAt = -1;

    public AnalyticsManager(Context context) {
        // Keeps the application context, so the manager does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Logs the start of playback of a station. A session still open for the same station goes
     * on (a replay); one open for another station is recorded first.
     */
    public void logSessionStarted(String stationId, String stationGroup) {
        long now = System.currentTimeMillis();
        // Closing the other station's session clears mSessionStationId, so the next check opens a
        // fresh one for stationId; for the same station nothing is reset and mListenedMs keeps
        // growing.
        if (mSessionStationId != null && !mSessionStationId.equals(stationId)) {
            recordListeningTime(mSessionStationId, mSessionStationGroup, EventReason.CHANGED_STATION);
        }
        if (mSessionStationId == null) {
            mSessionStationId = stationId;
            mSessionStationGroup = stationGroup;
            mListenedMs = 0;
        }
        // A start while already playing keeps the earlier stretch start, so repeated starts don't
        // drop the time already running.
        if (mPlayingSince < 0) {
            mPlayingSince = now;
        }
        mPausedAt = -1;

        Bundle bundle = AnalyticsHelper.getCommonBundleForId(stationId);
        bundle.putString("stationGroup", stationGroup);
        bundle.putString("startedAt", new DateTime(now).toDateTimeISO().toString());
        logEvent(SESSION_STARTED_EVENT, bundle);
        AnalyticsHelper.formEventSessStartWithTime(SESSION_STARTED_EVENT, new DateTime(now).toDateTimeISO().toString());
    }

    /** Records the open session's listening time and closes it. */
    public void recordListeningTime(String stationId, String stationGroup, EventReason reason) {
        if (mSessionStationId == null) {
            return;
        }
        if (!mSessionStationId.equals(stationId)) {
            Log.w(AnalyticsHelper.TAG, "recordListeningTime: open session is " + mSessionStationId + ", not " + stationId);
            reason = EventReason.INCORRECT_SESSION_DATA;
        }
        // Adds the running stretch if playing: 90,000 ms stored plus 30,000 ms since mPlayingSince
        // gives 120,000 ms, sent as 120 seconds and 2 minutes; 119 seconds would send 1 minute, as
        // both divisions truncate.
        long listenedMs = mListenedMs;
        if (mPlayingSince >= 0) {
            listenedMs += System.currentTimeMillis() - mPlayingSince;
        }
        int seconds = (int) (listenedMs / 1000);
        Bundle bundle = AnalyticsHelper.getCommonBundleForIdTime(mSessionStationId, seconds);
        bundle.putString("stationGroup", mSessionStationGroup != null ? mSessionStationGroup : stationGroup);
        bundle.putString("reason", reason.name());
        logEvent(LISTENING_TIME_EVENT, bundle);
        AnalyticsHelper.formEventTotalLisTime(AnalyticsHelper.AVERAGE_LISTEN_TIME_EVENT, seconds / 60);

        mSessionStationId = null;
        mSessionStationGroup = null;
        mListenedMs = 0;
        mPlayingSince = -1;
        mPausedAt = -1;
    }

    /**
     * Playback comes back (resume or go live): a new session when the station changed, none is
     * open or the pause expired it; otherwise a play event in the open one.
     */
    public void recordSessionOrAddEvent(String stationId, String stationGroup, boolean changedStation) {
        // A pause that began more than 1,800,000 ms ago closes the session with only the time
        // played before it, since mPlayingSince is -1 while paused; a new session then starts
        // below.
        if (mSessionStationId != null && mPausedAt >= 0 && System.currentTimeMillis() - mPausedAt > SESSION_EXPIRY_MS) {
            recordListeningTime(mSessionStationId, mSessionStationGroup, EventReason.EXPIRED_AFTER_PAUSE);
        }
        if (mSessionStationId != null && (changedStation || !mSessionStationId.equals(stationId))) {
            recordListeningTime(mSessionStationId, mSessionStationGroup, EventReason.CHANGED_STATION);
        }
        if (mSessionStationId == null) {
            logSessionStarted(stationId, stationGroup);
        } else {
            addEventWithReason(AudioEventType.play, stationId, new Date(), null);
        }
    }

    /** A play or pause at the given time; a pause is logged with its reason. */
    public void addEventWithReason(AudioEventType type, String stationId, Date date, EventReason reason) {
        long time = date.getTime();
        if (type == AudioEventType.pause) {
            if (mSessionStationId != null && mPlayingSince >= 0) {
                // Math.max keeps a pause dated before the stretch start from subtracting time.
                mListenedMs += Math.max(0, time - mPlayingSince);
                mPlayingSince = -1;
                mPausedAt = time;
            }
            Bundle bundle = AnalyticsHelper.getCommonBundleForId(stationId);
            if (reason != null) {
                bundle.putString("reason", reason.name());
            }
            // The pause event is logged whether or not a session is open or was already paused.
            logEvent(PLAYBACK_PAUSED_EVENT, bundle);
        } else if (mSessionStationId != null && mPlayingSince < 0) {
            mPlayingSince = time;
            mPausedAt = -1;
        }
    }

    private void logEvent(String event, Bundle bundle) {
        FirebaseAnalytics.getInstance(mContext).logEvent(event, bundle);
        Log.i(AnalyticsHelper.TAG, event + " " + bundle);
    }
}
