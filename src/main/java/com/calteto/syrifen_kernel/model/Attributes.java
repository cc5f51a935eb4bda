/*
 * Holds what is kept about one station, mapped by Gson from the server's station attributes and
 * stored by Realm. It covers the name and contact text, the stream and its format, the logo and
 * theme, flags for contests, polls, chat, video ads and podcasts, and the nested ads, video ads
 * and social accounts. The accessors read and write fields directly with no checks, and the nested
 * objects are Realm objects saved together with this one.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

// Station attributes (the "attributes" of a UsersMetadata).
public class Attributes extends RealmObject {
    @SerializedName("station_name")
    @Expose
    private String stationName;
    @SerializedName("station_school")
    @Expose
    private String stationSchool;
    @SerializedName("station_description")
    @Expose
    private String stationDescription;
    /**
     * The stream address. streamType and bitrate arrive beside it as separate keys, and nothing
     * here checks them against it.
     */
    @SerializedName("stream")
    @Expose
    private String stream;
    @SerializedName("stream_type")
    @Expose
    private String streamType;
    /**
     * An int, so a missing bitrate key reads as 0, the same as a sent zero; there is no null case.
     */
    @SerializedName("bitrate")
    @Expose
    private int bitrate;
    @SerializedName("station_logo")
    @Expose
    private String stationLogo;
    @SerializedName("station_theme")
    @Expose
    private String stationTheme;
    /**
     * Kept as a String, the same type as the chatId key under which PinMessageResponse stores a
     * pinned message.
     */
    @SerializedName("station_chat_id")
    @Expose
    private String stationChatId;
    @SerializedName("alias")
    @Expose
    private String alias;
    @SerializedName("station_phone")
    @Expose
    private String stationPhone;
    @SerializedName("station_info_phone")
    @Expose
    private String stationInfoPhone;
    @SerializedName("station_email")
    @Expose
    private String stationEmail;
    @SerializedName("station_website")
    @Expose
    private String stationWebsite;
    /**
     * The time zone as the raw string sent; nothing here parses or validates it.
     */
    @SerializedName("station_timezone")
    @Expose
    private String stationTimezone;
    @SerializedName("province")
    @Expose
    private String province;
    /**
     * country and stationCountry are separate keys and are stored separately; neither is filled
     * from the other.
     */
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("station_country")
    @Expose
    private String stationCountry;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Stored as a float, which keeps whole numbers exact only up to 16,777,216 (2^24). Above that,
     * nearby values collapse: for example, 16,777,217 reads back as 16,777,216.
     */
    @SerializedName("created")
    @Expose
    private float created;
    /**
     * These boolean flags read false whenever their key is missing, so an absent flag and an
     * explicit false look the same.
     */
    @SerializedName("has_active_contest")
    @Expose
    private boolean hasActiveContest;
    @SerializedName("has_active_poll")
    @Expose
    private boolean hasActivePoll;
    @SerializedName("has_chat_sticky")
    @Expose
    private boolean hasChatSticky;
    /**
     * enableVideoAds and enablePodcast have getters but no setters, so they change only when the
     * object is filled from JSON or through Realm.
     */
    @SerializedName("enable_video_ads")
    @Expose
    private boolean enableVideoAds;
    @SerializedName("enable_podcast")
    @Expose
    private boolean enablePodcast;
    /**
     * The video ads with their Video list. This is null when the key is missing, and that must be
     * handled before reading the list.
     */
    @SerializedName("video")
    @Expose
    private VideoAds video;
    /**
     * Banner ads as a Realm list; Realm saves the Banner entries as linked objects together with
     * this station.
     */
    @SerializedName("ads")
    @Expose
    private RealmList<Banner> ads;
    /**
     * One SocialAccount per network. Each is null when the JSON has no entry for that network,
     * independently of the others.
     */
    @SerializedName("twitter")
    @Expose
    private SocialAccount twitter;
    @SerializedName("instagram")
    @Expose
    private SocialAccount instagram;
    @SerializedName("facebook")
    @Expose
    private SocialAccount facebook;
    // Kept on the device: the user's favourite mark, not sent by the server.
    private boolean favorite;

    public String getStationName() {
        return stationName;
    }

    /**
     * Each setter assigns the field directly. On a Realm-managed instance it must run inside a
     * write transaction, while on an unmanaged instance it changes only that object.
     */
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationSchool() {
        return stationSchool;
    }

    public void setStationSchool(String stationSchool) {
        this.stationSchool = stationSchool;
    }

    public String getStationDescription() {
        return stationDescription;
    }

    public void setStationDescription(String stationDescription) {
        this.stationDescription = stationDescription;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getStationLogo() {
        return stationLogo;
    }

    public void setStationLogo(String stationLogo) {
        this.stationLogo = stationLogo;
    }

    public String getStationTheme() {
        return stationTheme;
    }

    public void setStationTheme(String stationTheme) {
        this.stationTheme = stationTheme;
    }

    public String getStationChatId() {
        return stationChatId;
    }

    public void setStationChatId(String stationChatId) {
        this.stationChatId = stationChatId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getStationPhone() {
        return stationPhone;
    }

    public void setStationPhone(String stationPhone) {
        this.stationPhone = stationPhone;
    }

    public String getStationInfoPhone() {
        return stationInfoPhone;
    }

    public void setStationInfoPhone(String stationInfoPhone) {
        this.stationInfoPhone = stationInfoPhone;
    }

    public String getStationEmail() {
        return stationEmail;
    }

    public void setStationEmail(String stationEmail) {
        this.stationEmail = stationEmail;
    }

    public String getStationWebsite() {
        return stationWebsite;
    }

    public void setStationWebsite(String stationWebsite) {
        this.stationWebsite = stationWebsite;
    }

    public String getStationTimezone() {
        return stationTimezone;
    }

    public void setStationTimezone(String stationTimezone) {
        this.stationTimezone = stationTimezone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStationCountry() {
        return stationCountry;
    }

    public void setStationCountry(String stationCountry) {
        this.stationCountry = stationCountry;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public float getCreated() {
        return created;
    }

    public void setCreated(float created) {
        this.created = created;
    }

    public boolean isHasActiveContest() {
        return hasActiveContest;
    }

    public void setHasActiveContest(boolean hasActiveContest) {
        this.hasActiveContest = hasActiveContest;
    }

    public boolean isHasActivePoll() {
        return hasActivePoll;
    }

    public void setHasActivePoll(boolean hasActivePoll) {
        this.hasActivePoll = hasActivePoll;
    }

    public boolean isHasChatSticky() {
        return hasChatSticky;
    }

    public void setHasChatSticky(boolean hasChatSticky) {
        this.hasChatSticky = hasChatSticky;
    }

    public boolean isEnableVideoAds() {
        return enableVideoAds;
    }

    public boolean isEnablePodcast() {
        return enablePodcast;
    }

    public VideoAds getVideo() {
        return video;
    }

    public void setVideo(VideoAds video) {
        this.video = video;
    }

    /**
     * Returns the list held by this station, not a copy, so adding or removing entries through it
     * changes this station's ads.
     */
    public RealmList<Banner> getAds() {
        return ads;
    }

    /**
     * Replaces the list reference as a whole rather than merging with the current entries.
     */
    public void setAds(RealmList<Banner> ads) {
        this.ads = ads;
    }

    public SocialAccount getTwitter() {
        return twitter;
    }

    public void setTwitter(SocialAccount twitter) {
        this.twitter = twitter;
    }

    public SocialAccount getInstagram() {
        return instagram;
    }

    public void setInstagram(SocialAccount instagram) {
        this.instagram = instagram;
    }

    public SocialAccount getFacebook() {
        return facebook;
    }

    public void setFacebook(SocialAccount facebook) {
        this.facebook = facebook;
    }

    /**
     * Because favorite has no JSON key, an instance built only from JSON reads false here until
     * setFavorite is called.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
