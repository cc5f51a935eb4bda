/*
 * Holds one episode's audio URL, title and subtitle as Gson reads them from a channel's episodes
 * array. None of the fields is checked, so any of them is null when its key is absent.
 */
package com.calteto.syrifen_kernel.model.apipodcast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// One podcast episode.
public class PodcastEpisode extends RealmObject {
    @SerializedName("audio_url")
    @Expose
    private String audioUrl;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
