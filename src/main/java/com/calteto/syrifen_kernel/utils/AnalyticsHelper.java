/*
 * Sends app events to Firebase Analytics, and for some events also writes a line to logcat. The
 * public track*, banner and video methods each pick a fixed event name and pass it to a few form*
 * methods. Those methods build a Bundle and send it through
 * FirebaseAnalytics.getInstance(context).logEvent. Light bundles hold only the login flag, as a
 * string, plus an optional station id. Rich bundles add a version number, ISO timestamps, the
 * station group from LibCore and, for a logged-in user from RealmManager, gender, age and
 * username. The private JSON builders and the value-taking form* methods only shape JSON or write
 * to logcat.
 */
package com.calteto.syrifen_kernel.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateAttributes;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    /**
     * Logcat tag for every Log.i line written by this class.
     */
    public static final String TAG = "Analytics";

    /**
     * Key shared by the JSON objects and the Bundles, so the station id has the same name in both.
     */
    public static final String STATION_ID = "stationId";
    public static final String STATION_FAV = "Station favorited";
    public static final String FAVORITE_SHOW_EVENT = "Station Favorite";
    public static final String FAVORITE_SHOW = "Station favorited";
    public static final String TOTAL_ACTIVITY_EVENT = "Total Activity";
    /**
     * The trailing space is part of the value. reportEventWithMin compares against this exact
     * string, so text without the space does not add the "Total User" entry.
     */
    public static final String AVERAGE_LISTEN_TIME_EVENT = "Average Listen Time ";
    public static final String ENGAGED_LISTENERS_EVENT = "Engaged Listeners";
    public static final String TOTAL_MESSAGES_EVENT = "Total Messages";
    public static final String LOGGED_IN_EVENT = "Logged In";
    public static final String POSTED_ON_EVENT = "Posted On";
    public static final String LOGINS_COUNT = "Total logins";
    public static final String MESSAGES_COUNT = "Messages count";
    /**
     * Sent as "version" only in the rich bundles (banner, video, audio ad, alarm, timer). The
     * light common bundles carry no version.
     */
    private static int CURRENT_VERSION = 3;

    /**
     * Wraps a station id in a one-key JSON object. The key is a non-null constant, so the empty
     * catch is not expected to run.
     */
    private static JSONObject loadJson(String stationId) {
        JSONObject eventValue = new JSONObject();
        try {
            // A null stationId leaves the object empty, because org.json's put with a null value
            // removes the key instead of storing null.
            eventValue.put(STATION_ID, stationId);
        } catch (JSONException e) {
        }
        return eventValue;
    }
    /**
     * Maps an age in years to one label under "Age".
     */
    private static JSONObject loadJsonWithAge(int age) {
        JSONObject eventValue = new JSONObject();
        try {
            // Buckets are 0–19, then five-year bands from 20–24 to 55–59, and ages above 59 become
            // "60+". For example, 27 matches the 25–29 test and stores "25 - 29", and 60 fails
            // every test and stores "60+".
            if (age >= 0 && age <= 19) {
                eventValue.put("Age", "0 - 19");
            } else if (age >= 20 && age <= 24) {
                eventValue.put("Age", "20 - 24");
            } else if (age >= 25 && age <= 29) {
                eventValue.put("Age", "25 - 29");
            } else if (age >= 30 && age <= 34) {
                eventValue.put("Age", "30 - 34");
            } else if (age >= 35 && age <= 39) {
                eventValue.put("Age", "35 - 39");
            } else if (age >= 40 && age <= 44) {
                eventValue.put("Age", "40 - 44");
            } else if (age >= 45 && age <= 49) {
                eventValue.put("Age", "45 - 49");
            } else if (age >= 50 && age <= 54) {
                eventValue.put("Age", "50 - 54");
            } else if (age >= 55 && age <= 59) {
                eventValue.put("Age", "55 - 59");
            } else {
                eventValue.put("Age", "60+");
            }
        } catch (JSONException e) {
        }
        return eventValue;
    }
    /** The API's birthday, yyyyMMdd (as SingleMainActivity reads it); null is read as today. */
    private static LocalDate birthDate(String birthday) {
        // The pattern has no separators, so the text must be eight digits with the year first. Any
        // other layout makes LocalDate.parse throw IllegalArgumentException, and none of the
        // bundle builders here catches it.
        return birthday == null ? new LocalDate() : LocalDate.parse(birthday, DateTimeFormat.forPattern("yyyyMMdd"));
    }

    /**
     * One-key JSON with the given text stored under "Hour" unchanged.
     */
    private static JSONObject reportEventWithTime(String time) {
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put("Hour", time);
        } catch (JSONException e) {
        }
        return eventValue;
    }

    /**
     * One-key JSON with the text stored under "Sub Event".
     */
    private static JSONObject loadJsonEvent(String subEvent) {
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put("Sub Event", subEvent);
        } catch (JSONException e) {
        }
        return eventValue;
    }

    /**
     * General one-key form in which the caller picks both the key and the value.
     */
    private static JSONObject loadJsonEventNSubEvent(String key, String value) {
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put(key, value);
        } catch (JSONException e) {
        }
        return eventValue;
    }

    /**
     * Buckets a minute count into steps of 20 under "Minutes". For example, 45 gives "40 - 59",
     * 119 gives "100 - 119", and 120 or more gives "120+".
     */
    private static JSONObject reportEventWithMin(int counts, String key) {
        JSONObject eventValue = new JSONObject();
        try {
            if (counts >= 0 && counts <= 19) {
                eventValue.put("Minutes", "0 - 19");
            } else if (counts >= 20 && counts <= 39) {
                eventValue.put("Minutes", "20 - 39");
            } else if (counts >= 40 && counts <= 59) {
                eventValue.put("Minutes", "40 - 59");
            } else if (counts >= 60 && counts <= 79) {
                eventValue.put("Minutes", "60 - 79");
            } else if (counts >= 80 && counts <= 99) {
                eventValue.put("Minutes", "80 - 99");
            } else if (counts >= 100 && counts <= 119) {
                eventValue.put("Minutes", "100 - 119");
            } else {
                eventValue.put("Minutes", "120+");
            }
            // key must be non-null because equals is called on it. Only the average-listen-time
            // key adds the second entry.
            if (key.equals(AnalyticsHelper.AVERAGE_LISTEN_TIME_EVENT)) {
                eventValue.put("Total User", "Counts");
            }
        } catch (JSONException e) {
        }
        return eventValue;
    }

    /**
     * Unlike reportEventWithMin, the duration is stored as the raw number and not as a bucket
     * label.
     */
    public static JSONObject reportEventWithTimeNId(String id, int time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(STATION_ID, id);
            jsonObject.put("duration", time);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Builds the rich banner bundle and sends it under the caller's event name. Unlike formEvent,
     * it writes nothing to logcat.
     */
    public static void formEventIdWithForBanner(Context context, String stationId, String event, String bannerIdentifier) {

        Bundle bundle = getBundleForBanner(stationId, bannerIdentifier);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, bundle);
    }

    public static void formEventIdWithForAudioAds(Context context, String stationId, String event, String audioIdentifier) {
        // A null identifier drops the event completely: no bundle is built and nothing reaches
        // Firebase.
        if (audioIdentifier != null) {
            Bundle bundle = getBundleForAudioAds(stationId, audioIdentifier);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Always sent under "set_alarm", with the caller's time text stored unchanged as event_time.
     */
    public static void setWakeUpAlarm(Context context, String time, String stationId) {
        Bundle bundle = getBundleForAlarm(time, stationId);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("set_alarm", bundle);
    }

    /**
     * Always sent under "set_timer", with the caller's time text stored as timer_length.
     */
    public static void setSleepTimeSelected(Context context, String time, String stationId) {
        Bundle bundle = getBundleSetTimer(time, stationId);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("set_timer", bundle);
    }

    /**
     * Rich bundle for audio ads. The identifier key is spelled "audio_Identifier", unlike the
     * banner and video keys, so reports must filter on that exact spelling.
     */
    public static Bundle getBundleForAudioAds(String stationId, String audioIdentifier) {
        RealmManager realmManager = RealmManager.realmManager();
        Bundle params = new Bundle();
        params.putString(STATION_ID, stationId);
        params.putString("audio_Identifier", audioIdentifier);
        params.putInt("version", CURRENT_VERSION);
        params.putString("reportedAt", new DateTime(new java.util.Date()).toDateTimeISO().toString());
        // userLoggedIn is stored here as a real boolean. In the light common bundles the same key
        // holds the string "true" or "false".
        params.putBoolean("userLoggedIn", realmManager.isUserLoggedIn());
        // The station group is read from LibCore.getCore() each time a bundle is built, so it
        // reflects the current value.
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        // Logged-out users get the same three profile keys, with empty strings and age 0, so every
        // event of this kind carries the same set of keys.
        if (realmManager.isUserLoggedIn()) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            LocalDate birthday = birthDate(attributes.getBirthday());
            LocalDate now = new LocalDate();
            // yearsBetween counts only whole years, so a birthday still ahead this year gives one
            // less than the difference of the calendar years. A null birthday means today, which
            // gives 0, the same as the logged-out value.
            Years years = Years.yearsBetween(birthday, now);
            params.putString("gender", attributes.getGender());
            params.putInt("age", years.getYears());
            params.putString("userName", attributes.getUsername());
        } else {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }

        return params;
    }


    /**
     * Builds the rich video bundle and sends it under the caller's event name, without writing to
     * logcat.
     */
    public static void formEventIdWithForVideo(Context context, String stationId, String event, String videoIdentifier) {
        Bundle bundle = getBundleForVideo(stationId, videoIdentifier);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Sends the light bundle, which holds only the login flag as a string, then writes the event
     * name and the bundle contents to logcat at INFO level.
     */
    public static void formEvent(Context context, String event) {
        Bundle bundle = getCommonBundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, bundle);
        Log.i(TAG, event + " " + bundle.toString());
    }

    /**
     * Same as formEvent, but the bundle also carries the station id.
     */
    public static void formEventWithId(Context context, String event, String stationId) {
        Bundle bundle = getCommonBundleForId(stationId);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, bundle);
        Log.i(TAG, event + " " + bundle.toString());
    }

    /**
     * Builds and sends exactly the same bundle as formEventWithId.
     */
    public static void formEventWithIdAlarm(Context context, String event, String stationId) {
        Bundle bundle = getCommonBundleForId(stationId);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, bundle);
        Log.i(TAG, event + " " + bundle.toString());
    }

    /**
     * This method and the value-taking form* methods after it, up to formEventTotalLisTime, only
     * write to logcat under TAG. None of them calls Firebase.
     */
    public static void formEventWithAge(String event, int age) {
        Log.i(TAG, event + "Age: " + age);
    }
    public static void formEventEngUser(String event, String value) {
        Log.i(TAG, event );
    }

    public static void formEventEngUserSubEvent(String event, String subEvent, String value) {
        Log.i(TAG, event );
    }

    public static void formEventTotalActvity(String event, String value) {
        Log.i(TAG, event );
    }

    public static void formEventSessStartWithTime(String event, String value) {
        Log.i(TAG, event + " " + value);
    }
    public static void formEventTotalLisTime(String event, int value) {
        Log.i(TAG, event + " " + value);
    }

    /**
     * The user and main-screen track* methods send a fixed name with the light bundle through
     * formEvent, so they carry no station id.
     */
    public static void trackUserLogIn(Context context) {
        formEvent(context, "User_Log_In");
    }

    public static void trackUserSignUp(Context context) {
        formEvent(context, "User_Sign_Up");
    }

    public static void trackUserLogOut(Context context) {
        formEvent(context, "User_Log_Out");
    }

    public static void trackUserActivate(Context context) {
        formEvent(context, "User_Activate");
    }

    public static void trackUserFacebookSignUp(Context context) {
        formEvent(context, "User_Facebook_Sign_Up");
    }

    public static void trackUserFacebookSignIn(Context context) {
        formEvent(context, "User_Facebook_Sign_In");
    }

    public static void trackStationPlayPause(Context context) {
        formEvent(context, "Station_Radio_Stall");
    }

    /**
     * The wheel, station, poll, chat and contest track* methods go through formEventWithId, so
     * each of their events carries the station id next to the login flag.
     */
    public static void trackWheelInstagram(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Instagram", stationId);
    }

    public static void trackWheelFacebook(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Facebook", stationId);
    }

    public static void trackWheelTwitter(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Twitter", stationId);
    }

    public static void trackWheelChat(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Chat", stationId);
    }

    public static void trackWheelBlog(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Blog", stationId);
    }

    public static void trackWheelNews(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_News", stationId);
    }

    public static void trackWheelFootball(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Football", stationId);
    }

    public static void trackWheelVideo(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Video", stationId);
    }

    public static void trackWheelStream(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Stream", stationId);
    }

    public static void trackWheelTraffic(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Traffic", stationId);
    }

    public static void trackWheelSchedule(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Schedule", stationId);
    }

    public static void trackWheelInfo(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Info", stationId);
    }

    public static void trackWheelPhone(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Phone", stationId);
    }

    public static void trackWheelPodcast(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Podcasts", stationId);
    }

    public static void trackWheelRadioChart(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Radio_Charts", stationId);
    }

    public static void trackWheelWeather(Context context, String stationId) {
        formEventWithId(context, "Wheel_Open_Weather", stationId);
    }

    public static void trackStationShowWheel(Context context, String stationId) {
        formEventWithId(context, "Station_Show_Wheel", stationId);
    }

    public static void trackStationHideWheel(Context context, String stationId) {
        formEventWithId(context, "Station_Hide_Wheel", stationId);
    }

    public static void trackStationStartPlayback(Context context, String stationId) {
        formEventWithId(context, "Station_Start_Playback", stationId);
    }

    public static void trackStationStopPlayback(Context context, String stationId) {
        formEventWithId(context, "Station_Stop_Playback", stationId);
    }

    public static void trackStationAddToFavorites(Context context, String stationId) {
        formEventWithId(context, "Station_Add_to_Favorites", stationId);
    }

    public static void trackStationRemoveFromFavorites(Context context, String stationId) {
        formEventWithId(context, "Station_Remove_from_Favorites", stationId);
    }

    public static void trackStationShowShare(Context context, String stationId) {
        formEventWithId(context, "Station_Show_Share", stationId);
    }

    /**
     * Unlike the other track methods, this one builds its Bundle inline. Firebase receives only
     * the birthday and gender strings, while the station id goes into the JSON object and the
     * logcat line.
     */
    public static void trackMainOpenStation(Context context, String stationId, String gender, String birthday) {
        JSONObject eventValue = new JSONObject();
        Bundle params = new Bundle();
        try {
            eventValue.put(AnalyticsHelper.STATION_ID, stationId);
            // Missing values are left out of the bundle and are not sent as empty strings, so
            // either key may be absent.
            if (birthday != null) {
                eventValue.put("userBirthday", birthday);
                params.putString("userBirthday", birthday);
            }
            if (gender != null) {
                params.putString("userGender", gender);
                eventValue.put("userGender", gender);
            }
            // The Firebase call sits inside the try, so a JSONException from an earlier put skips
            // the send. The logcat line below still runs in that case.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("Main_Open_Station", params);
        } catch (JSONException e) {
        }
        Log.i(TAG, "Main - Open Station" + stationId + " : " + gender + " : " + birthday);
    }

    public static void trackMainShowAllStations(Context context) {
        formEvent(context, "Main_Show_All_Stations");
    }

    public static void trackMainShowBrowser(Context context) {
        formEvent(context, "Main_Show_Browser");
    }

    public static void trackMainShowFavorites(Context context) {
        formEvent(context, "Main_Show_Favorites");
    }

    public static void trackPollExpandResults(Context context, String stationId) {
        formEventWithId(context, "Poll_Expand_Results", stationId);
    }

    public static void trackPollExpandVoting(Context context, String stationId) {
        formEventWithId(context, "Poll_Expand_Voting", stationId);
    }

    public static void trackPollCollapse(Context context, String stationId) {
        formEventWithId(context, "Poll_Collapse", stationId);
    }

    public static void trackPollVote(Context context, String stationId) {
        formEventWithId(context, "Poll_Vote", stationId);
    }

    public static void trackChatSendMessage(Context context, String stationId) {
        formEventWithId(context, "Chat_Send_Message", stationId);
    }

    public static void trackContestExpandResults(Context context, String stationId) {
        formEventWithId(context, "Contest_Expand_Results", stationId);
    }

    public static void trackContestExpandVoting(Context context, String stationId) {
        formEventWithId(context, "Contest_Expand_Voting", stationId);
    }

    public static void trackContestCollapse(Context context, String stationId) {
        formEventWithId(context, "Contest_Collapse", stationId);
    }

    public static void trackContestVote(Context context, String stationId) {
        formEventWithId(context, "Contest_Vote", stationId);
    }

    /**
     * Click and view send the same rich banner bundle and differ only in the event name.
     */
    public static void bannerClick(Context context, String stationId, String bannerIdentifier) {
        formEventIdWithForBanner(context, stationId, "Banner_Click", bannerIdentifier);
    }

    public static void bannerDisplay(Context context, String stationId, String bannerIdentifier) {
        formEventIdWithForBanner(context, stationId, "Banner_View", bannerIdentifier);
    }

    /**
     * Display and click send the same rich video bundle and differ only in the event name.
     */
    public static void videoDisplay(Context context, String stationId, String videoIdentifier) {
        formEventIdWithForVideo(context, stationId, "Video_View", videoIdentifier);
    }

    public static void videoClick(Context context, String stationId, String videoIdentifier) {
        formEventIdWithForVideo(context, stationId, "Video_Click", videoIdentifier);
    }

    /**
     * Key order is station id, identifier, version, timestamp, login flag, station group, then
     * profile. Bundle lookups are by key, so the order has no effect on the event.
     */
    public static Bundle getBundleForBanner(String stationId, String bannerIdentifier) {
        RealmManager realmManager = RealmManager.realmManager();
        Bundle params = new Bundle();
        params.putString(STATION_ID, stationId);
        params.putString("bannerIdentifier", bannerIdentifier);
        params.putInt("version", CURRENT_VERSION);
        // The timestamp is the current instant in ISO-8601 form with the device's default zone
        // offset.
        params.putString("reportedAt", new DateTime(new java.util.Date()).toDateTimeISO().toString());
        params.putBoolean("userLoggedIn", realmManager.isUserLoggedIn());
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (realmManager.isUserLoggedIn()) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            LocalDate birthday = birthDate(attributes.getBirthday());
            LocalDate now = new LocalDate();
            Years years = Years.yearsBetween(birthday, now);
            params.putString("gender", attributes.getGender());
            params.putInt("age", years.getYears());
            params.putString("userName", attributes.getUsername());
        } else {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }
        return params;
    }

    public static Bundle getBundleForVideo(String stationId, String videoIdentifier) {
        RealmManager realmManager = RealmManager.realmManager();
        Bundle params = new Bundle();
        // The key is spelled "VideoIdentifier", with a capital V, unlike "bannerIdentifier", so
        // reports must match this exact spelling.
        params.putString("VideoIdentifier", videoIdentifier);
        params.putString(STATION_ID, stationId);
        params.putInt("version", CURRENT_VERSION);
        params.putString("reportedAt", new DateTime(new java.util.Date()).toDateTimeISO().toString());
        params.putBoolean("userLoggedIn", realmManager.isUserLoggedIn());
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (realmManager.isUserLoggedIn()) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            LocalDate birthday = birthDate(attributes.getBirthday());
            LocalDate now = new LocalDate();
            Years years = Years.yearsBetween(birthday, now);
            params.putString("gender", attributes.getGender());
            params.putInt("age", years.getYears());
            params.putString("userName", attributes.getUsername());
        } else {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }
        return params;
    }

    /**
     * Light bundle with only the login flag, stored as a String. The rich bundles store the same
     * key as a boolean, so its type depends on which builder made the event.
     */
    public static Bundle getCommonBundle() {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", String.valueOf(RealmManager.realmManager().isUserLoggedIn()));
        return params;
    }

    /**
     * Same as getCommonBundle plus the station id, stored as a String.
     */
    public static Bundle getCommonBundleForId(String stationId) {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", String.valueOf(RealmManager.realmManager().isUserLoggedIn()));
        params.putString(STATION_ID, stationId);
        return params;
    }

    /**
     * timer_date and reportedAt come from two separate DateTime objects made one after the other,
     * so they can differ by a few milliseconds.
     */
    public static Bundle getBundleSetTimer(String timer_length, String stationId) {
        RealmManager realmManager = RealmManager.realmManager();
        Bundle params = new Bundle();
        params.putString(STATION_ID, stationId);
        params.putString("timer_date", new DateTime(new java.util.Date()).toDateTimeISO().toString());
        params.putInt("version", CURRENT_VERSION);
        params.putString("timer_length", timer_length);
        params.putString("reportedAt", new DateTime(new java.util.Date()).toDateTimeISO().toString());
        params.putBoolean("userLoggedIn", realmManager.isUserLoggedIn());
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (realmManager.isUserLoggedIn()) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            LocalDate birthday = birthDate(attributes.getBirthday());
            LocalDate now = new LocalDate();
            Years years = Years.yearsBetween(birthday, now);
            params.putString("gender", attributes.getGender());
            params.putInt("age", years.getYears());
            params.putString("userName", attributes.getUsername());
        } else {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }
        return params;
    }

    public static Bundle getBundleForAlarm(String time, String stationId) {
        RealmManager realmManager = RealmManager.realmManager();
        Bundle params = new Bundle();
        params.putString(STATION_ID, stationId);
        // event_date and reportedAt are taken separately, so like the timer bundle they can differ
        // slightly.
        params.putString("event_date", new DateTime(new java.util.Date()).toDateTimeISO().toString());
        params.putInt("version", CURRENT_VERSION);
        params.putString("event_time", time);
        params.putString("reportedAt", new DateTime(new java.util.Date()).toDateTimeISO().toString());
        params.putBoolean("userLoggedIn", realmManager.isUserLoggedIn());
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (realmManager.isUserLoggedIn()) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            LocalDate birthday = birthDate(attributes.getBirthday());
            LocalDate now = new LocalDate();
            Years years = Years.yearsBetween(birthday, now);
            params.putString("gender", attributes.getGender());
            params.putInt("age", years.getYears());
            params.putString("userName", attributes.getUsername());
        } else {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }
        return params;
    }

    /**
     * Produces the same keys and values as getCommonBundleForId.
     */
    public static Bundle getCommonDataForBanners(String stationId) {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", String.valueOf(RealmManager.realmManager().isUserLoggedIn()));
        params.putString(STATION_ID, stationId);
        return params;
    }

    /**
     * Light station bundle plus the duration, stored as an int and not as a string.
     */
    public static Bundle getCommonBundleForIdTime(String stationId, int duration) {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", String.valueOf(RealmManager.realmManager().isUserLoggedIn()));
        params.putString(STATION_ID, stationId);
        params.putInt("duration", duration);
        return params;
    }

}
