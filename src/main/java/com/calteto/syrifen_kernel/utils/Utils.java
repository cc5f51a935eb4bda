/*
 * Static helpers shared by the screens: formatting for songs, names, phone numbers and post times,
 * colouring of tweet text, and intents for the browser, the dialer and the soft keyboard. The
 * class also holds process-wide mutable state: flags for which chat APIs the open screen has
 * loaded, and the last reported song. setSocketAndOtherApiCallNull resets those flags together
 * with the chat socket held by HomeFragment. None of this state is synchronised.
 */
package com.calteto.syrifen_kernel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter.TwitterDatum;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";

    // Which chat-related APIs the open screen has already loaded; reset when memory is trimmed.
    public static boolean isChatApiImplemented = false;
    public static boolean isEventsApiImplemented = false;
    public static boolean isPollListImplemented = false;
    public static boolean isContestImplemented = false;
    public static boolean isPinnedMessageImplemented = false;

    /** The last song line and album art URL the radio reported, shared by the screens. */
    public static String songInfo;
    public static String songAlbumArt;

    /**
     * Group 1 matches an http or https link up to the next whitespace, and group 2 matches a # or
     * @ followed by word characters, so in "#news!" only "#news" is coloured.
     */
    private static final Pattern SOCIAL_TOKEN = Pattern.compile("(https?://\\S+)|([#@][\\w]+)");
    /**
     * One shared generator for the six-digit codes; SecureRandom can be used from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Forgets which chat APIs were loaded and drops the chat socket, so the next station screen
     * loads and connects afresh.
     */
    public static void setSocketAndOtherApiCallNull() {
        isChatApiImplemented = false;
        isEventsApiImplemented = false;
        isPollListImplemented = false;
        isContestImplemented = false;
        isPinnedMessageImplemented = false;
        // The socket is disconnected before its reference is dropped, so the old connection is
        // closed instead of being left open with nothing pointing at it.
        if (HomeFragment.mChatSocketHelper != null) {
            HomeFragment.mChatSocketHelper.disconnect();
            HomeFragment.mChatSocketHelper = null;
        }
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            // Null becomes an empty string and an empty string is returned as is, so callers never
            // get null back.
            return text == null ? "" : text;
        }
        // Only the first char is upper-cased, in the device locale, and the rest is kept as it is:
        // "rock and roll" gives "Rock and roll".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Stream metadata "Artist - Title" becomes "Artist : Title"; other text is only trimmed. */
    public static String getFormattedSongDetails(String metaData) {
        if (metaData == null) {
            return null;
        }
        String text = metaData.trim();
        int separator = text.indexOf(" - ");
        // Only the first " - " splits the text: "Artist - Song Title" gives "Artist : Song Title",
        // and "A - B - C" gives "A : B - C".
        if (separator > 0 && separator + 3 < text.length()) {
            return text.substring(0, separator).trim() + " : " + text.substring(separator + 3).trim();
        }
        return text;
    }

    /** The initials of the first two words ("JOHN SMITH" gives "JS"), or null when there are none. */
    public static String getInitialsText(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder initials = new StringBuilder();
        // The name is trimmed and split on runs of whitespace. An all-blank name yields one empty
        // word, which is skipped, so the result is null.
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                // Code points keep a first letter made of a surrogate pair whole. Case is not
                // changed, so "john smith" gives "js".
                initials.appendCodePoint(word.codePointAt(0));
            }
            // length() counts UTF-16 chars, so a first initial outside the Basic Multilingual
            // Plane ends the loop on its own.
            if (initials.length() >= 2) {
                break;
            }
        }
        return initials.length() == 0 ? null : initials.toString();
    }

    /** A phone number for display: "+1 (555) 123-4567" for North American numbers, else "+digits". */
    public static String getPrettyPhone(String phone) {
        // Example: "1-555-123-4567" gives 15551234567, the leading 1 is dropped, and the result is
        // "+1 (555) 123-4567". "+44 20 7946 0000" has 12 digits and gives "+442079460000". Null
        // input, or input with no digits, gives "".
        String digits = onlyDigits(phone);
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() == 10) {
            return "+1 (" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        return digits.isEmpty() ? "" : "+" + digits;
    }

    public static String onlyDigits(String text) {
        // \D strips every non-digit, including a leading plus.
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    /** A random six-digit number, zero padded. */
    public static String getRandomNumberString() {
        // The bound 1000000 keeps the value in 0..999999, and %06d pads it, so 42 becomes
        // "000042".
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }

    /** How long ago the date was ("5 minutes ago"); empty for no date. */
    public static String getTimeDifferenceString(Context context, Date date) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        // A future date is clamped to now, so it never reads as "in 5 minutes". The minimum
        // resolution is one minute, so seconds are never shown.
        return DateUtils.getRelativeTimeSpanString(Math.min(date.getTime(), now), now,
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Same for a post's creation time, given as ISO 8601 ("2018-10-10T20:19:24+0000") or as Unix
     * seconds. Short gives "5m", "3h", "2d" instead of the full phrase.
     */
    public static String getTimeDifferenceString(Context context, String createdTime, boolean isShort) {
        Date date = parsePostTime(createdTime);
        if (!isShort || date == null) {
            return getTimeDifferenceString(context, date);
        }
        // A negative difference from clock skew becomes 0. Integer division floors, so 125 minutes
        // gives "2h" and 1500 minutes gives "1d".
        long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / DateUtils.MINUTE_IN_MILLIS);
        if (minutes < 60) return minutes + "m";
        if (minutes < 60 * 24) return (minutes / 60) + "h";
        return (minutes / (60 * 24)) + "d";
    }

    private static Date parsePostTime(String createdTime) {
        if (createdTime == null || createdTime.trim().isEmpty()) {
            return null;
        }
        String text = createdTime.trim();
        // All-digit input is taken as Unix seconds and scaled to milliseconds, so "1539202764" is
        // never tried against the date patterns.
        if (text.matches("\\d+")) {
            return new Date(Long.parseLong(text) * 1000L);
        }
        // The patterns are tried in order: Z accepts "+0000", XXX accepts "+00:00" or "Z", and the
        // third also accepts milliseconds. A new SimpleDateFormat is made per try, so no formatter
        // instance is shared between threads.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
            } catch (ParseException ignored) {
            }
        }
        // When no pattern matches the result is null, and both forms of getTimeDifferenceString
        // then return "".
        return null;
    }

    /** A User-Agent for reports: "App/1.2 (Android 14; Pixel 8)". */
    public static String getUserAgent(Context context, String appName) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup fails or versionName is null, the version stays empty and the result
            // reads "App/ (Android ...)".
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getUserAgent: " + e.getMessage());
        }
        return appName + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The tweet's text with links made clickable and #tags, @names and links coloured in the
     * station's theme colour; null when the tweet has no text.
     */
    public static CharSequence prettySocialMediaMessage(Context context, TwitterDatum item, String themeColor) {
        if (item == null || item.getAttributes() == null || item.getAttributes().getMeta() == null
                || item.getAttributes().getMeta().getText() == null) {
            return null;
        }
        String text = item.getAttributes().getMeta().getText();
        int color;
        try {
            // Catching RuntimeException covers any failure of parseColor, whether the string is
            // malformed or missing.
            color = Color.parseColor(themeColor);
        } catch (RuntimeException e) {
            color = Color.BLUE;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = SOCIAL_TOKEN.matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A non-null group 1 means a link matched. It also gets a URLSpan, which opens it when
            // the TextView has link movement enabled; tags and mentions are only coloured.
            if (matcher.group(1) != null) {
                spannable.setSpan(new URLSpan(matcher.group(1)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static void sendToBrowser(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "sendToBrowser: no browser for " + url);
        }
    }

    /** Calls the number; the caller holds the CALL_PHONE permission. */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "callPhone: " + e.getMessage());
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Hiding uses the view's window token, so any view attached to the window works, whether
        // or not it has focus.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that holds input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
