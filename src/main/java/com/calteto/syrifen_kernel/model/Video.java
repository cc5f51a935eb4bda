/*
 * Holds one video ad, read from the list in VideoAds and stored by Realm with the station. The
 * fields are read-only here and are null when their keys are missing.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// One video ad: the video URL, its analytics identifier and the link opened on tap.
public class Video extends RealmObject {
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("video_identifier")
    @Expose
    private String videoIdentifier;
    @SerializedName("link")
    @Expose
    private String link;

    public String getVideo() {
        return video;
    }

    public String getVideoIdentifier() {
        return videoIdentifier;
    }

    public String getLink() {
        return link;
    }
}
