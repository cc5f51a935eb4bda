/*
 * Keeps each flag or value as one typed entry in a private SharedPreferences file, through static
 * methods that reopen the file by name on every call. Writes use apply(), so the new value can be
 * read at once in this process while the disk write finishes in the background. The notification
 * map is the only structured value, and it is stored as a Gson JSON string.
 */
package com.calteto.syrifen_kernel.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The app's flags and small values, in the package's default shared preferences (the file that
 * androidx's PreferenceManager.getDefaultSharedPreferences opens too).
 */
public class PreferencesManager {
    /**
     * These strings are the stored keys; renaming one orphans the value already saved under the
     * old name.
     */
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_NOTIFICATION_MAP = "notification_map";
    private static final String KEY_COMPLETED_TUTORIAL = "completed_tutorial";
    private static final String KEY_ALARM_ENABLED = "alarm_enabled";
    private static final String KEY_CHAT_FRAGMENT = "chat_fragment";
    private static final String KEY_PODCAST_PLAY_PAUSE = "podcast_play_pause";
    private static final String KEY_PROFANITY_FILTER = "profanity_filter";
    private static final String KEY_VIDEO_PLAY_COMPLETED = "video_play_completed";

    /**
     * Only static methods are offered, so no instances are made.
     */
    private PreferencesManager() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getFcmToken(Context context) {
        // null until a token has been saved.
        return getSharedPreferences(context).getString(KEY_FCM_TOKEN, null);
    }

    public static void setSaveFcmToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    /** Station name → push registration state ("0" not yet registered); null when never saved. */
    public static HashMap<String, String> getHashMap(Context context) {
        // Example: saving a map of "A" to "0" stores the text {"A":"0"}, which reads back as an
        // equal map.
        String json = getSharedPreferences(context).getString(KEY_NOTIFICATION_MAP, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (JsonParseException e) {
            // Text that Gson cannot parse reads as null, the same as a map that was never saved,
            // so callers must handle null in both cases.
            return null;
        }
    }

    public static void saveHashMap(Context context, HashMap<String, String> map) {
        // The whole map is rewritten each time; saving null stores the JSON text null, which reads
        // back as null.
        getSharedPreferences(context).edit().putString(KEY_NOTIFICATION_MAP, new Gson().toJson(map)).apply();
    }

    public static void setCompletedTutorial(Context context) {
        // Only sets the flag to true; nothing in this class clears it.
        getSharedPreferences(context).edit().putBoolean(KEY_COMPLETED_TUTORIAL, true).apply();
    }

    public static boolean isAlarmEnabled(Context context) {
        // Unset keys read as false, here and in the other boolean flags.
        return getSharedPreferences(context).getBoolean(KEY_ALARM_ENABLED, false);
    }

    public static void setAlarmEnable(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(KEY_ALARM_ENABLED, enabled).apply();
    }

    /** Set while sign-in was opened from the chat, so that it returns there instead of home. */
    public static boolean isChatFragment(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_CHAT_FRAGMENT, false);
    }

    public static boolean isPodcastPlayPause(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_PODCAST_PLAY_PAUSE, false);
    }

    public static void setPodcastPlayPause(Context context, boolean playing) {
        getSharedPreferences(context).edit().putBoolean(KEY_PODCAST_PLAY_PAUSE, playing).apply();
    }

    public static boolean isProfanityFilterSet(Context context) {
        // There is no setter in this class, so this reads false until the key is written.
        return getSharedPreferences(context).getBoolean(KEY_PROFANITY_FILTER, false);
    }

    public static boolean isVideoPlay(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_VIDEO_PLAY_COMPLETED, false);
    }

    public static void setVideoPlayCompleted(Context context, boolean completed) {
        getSharedPreferences(context).edit().putBoolean(KEY_VIDEO_PLAY_COMPLETED, completed).apply();
    }
}
