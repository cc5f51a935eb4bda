/*
 * Loads the feature flags once from a raw resource in Java properties format and answers each
 * feature query by looking up one key in that table. A missing resource or a read error becomes an
 * IllegalStateException. As a result, a build without the file fails when this object is created
 * instead of running with every feature off. Getters parse the stored text on every call. The few
 * setters overwrite a key in memory only and never write back to the resource, so a change lasts
 * only as long as this instance.
 */
package com.calteto.syrifen_kernel.toggles;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The feature switches of this build, read from a raw resource of {@code name=true|false} lines.
 * A flag that the file does not name is off.
 */
public class GlobalAppToggle {
    /**
     * Stores keys and values as strings; Properties is a Hashtable, so each get and set is a
     * synchronized call on it.
     */
    private final Properties flags = new Properties();

    public GlobalAppToggle(Context context, int rawResId) {
        // try-with-resources closes the stream whether load succeeds or throws.
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            // load accepts = or : as separators and skips # comment lines; if a key appears twice,
            // its last value wins.
            flags.load(in);
        } catch (IOException | Resources.NotFoundException e) {
            // Resources.NotFoundException is unchecked and is caught here so that a wrong resource
            // id fails with the same message as a read error.
            throw new IllegalStateException("Cannot read the app toggles", e);
        }
    }

    private boolean flag(String name) {
        // A missing key falls back to "false". trim removes the trailing spaces that load keeps on
        // a value, so "true " still reads as on. parseBoolean ignores case and returns false for
        // anything but true, so "TRUE" is on while "yes" and "1" are off.
        return Boolean.parseBoolean(flags.getProperty(name, "false").trim());
    }

    private void set(String name, boolean value) {
        // String.valueOf writes "true" or "false", which flag reads back unchanged.
        flags.setProperty(name, String.valueOf(value));
    }

    /**
     * Each getter maps to exactly one key, and the resource must contain that key string rather
     * than the method name; for example, isAgregator reads "agregator".
     */
    public boolean isSingleStation() { return flag("single_station"); }
    public boolean isAgregator() { return flag("agregator"); }
    public boolean isAutoPlayMenuItemEnabled() { return flag("auto_play_menu_item"); }
    public boolean isFollowMenuItemEnabled() { return flag("follow_menu_item"); }
    public boolean isFavTabEnabled() { return flag("fav_tab"); }
    public boolean isInternationallyTabEnabled() { return flag("internationally_tab"); }
    public boolean isBlogEnabled() { return flag("blog"); }
    public boolean isCalendarEnabled() { return flag("calendar"); }
    public boolean isChatEnabled() { return flag("chat"); }
    public boolean isFacebookEnabled() { return flag("facebook"); }
    public boolean isInfoEnabled() { return flag("info"); }
    public boolean isInstagramEnabled() { return flag("instagram"); }
    public boolean isNewsEnabled() { return flag("news"); }
    public boolean isPhoneEnabled() { return flag("phone"); }
    public boolean isPlayerEnabled() { return flag("player"); }
    public boolean isPodcastsEnabled() { return flag("podcasts"); }
    public boolean isRadioEnabled() { return flag("radio"); }
    public boolean isShopEnabled() { return flag("shop"); }
    public boolean isStreamEnabled() { return flag("stream"); }
    public boolean isTrafficEnabled() { return flag("traffic"); }
    public boolean isTwitterEnabled() { return flag("twitter"); }
    public boolean isWeatherEnabled() { return flag("weather"); }
    public boolean isWhatsappEnable() { return flag("whatsapp"); }
    public boolean isWineCalendarEnabled() { return flag("wine_calendar"); }
    public boolean isYoutubeEnabled() { return flag("youtube"); }
    /**
     * The ismIs getters read short keys, for example ismIsNimbusBannerAdsEnable reads
     * "nimbus_banner_ads" and ismIsAdsEnable reads "ads".
     */
    public boolean ismIsAdsEnable() { return flag("ads"); }
    public boolean ismIsAlbumArtToggle() { return flag("album_art"); }
    public boolean ismIsBobEnabled() { return flag("bob"); }
    public boolean ismIsCornToggle() { return flag("corn"); }
    public boolean ismIsDealsEnable() { return flag("deals"); }
    public boolean ismIsDonationEnable() { return flag("donation"); }
    public boolean ismIsEntertainmentToggle() { return flag("entertainment"); }
    public boolean ismIsMetaToggle() { return flag("meta"); }
    public boolean ismIsNimbusAdsMobEnable() { return flag("nimbus_ads_mob"); }
    public boolean ismIsNimbusBannerAdsEnable() { return flag("nimbus_banner_ads"); }
    public boolean ismIsNimbusVideoAdsEnable() { return flag("nimbus_video_ads"); }
    public boolean ismIsSportsEnable() { return flag("sports"); }

    /**
     * Only these five keys can change at run time. A change affects every later getter call on
     * this instance and is gone when a new instance reloads the resource.
     */
    public void setIsTwitterEnabled(boolean enabled) { set("twitter", enabled); }
    public void setIsWhatsappEnable(boolean enabled) { set("whatsapp", enabled); }
    public void setmIsInstagramEnabled(boolean enabled) { set("instagram", enabled); }
    public void setmIsNimbusVideoAdsEnable(boolean enabled) { set("nimbus_video_ads", enabled); }
    public void setmIsYoutubeEnabled(boolean enabled) { set("youtube", enabled); }
}
