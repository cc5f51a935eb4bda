/*
 * Wraps a station's video ads in a Realm list under video_list. An empty list and a missing key
 * differ: a missing key leaves the list null.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

// A station's video ads.
public class VideoAds extends RealmObject {
    @SerializedName("video_list")
    @Expose
    private RealmList<Video> videoList;

    public RealmList<Video> getVideoList() {
        return videoList;
    }
}
