/*
 * Holds a channel's episodes as Gson reads them. getEpisodes returns the field's own list, not a
 * copy.
 */
package com.calteto.syrifen_kernel.model.apipodcast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

// A podcast channel and its episodes.
public class PodcastChannel extends RealmObject {
    @SerializedName("episodes")
    @Expose
    private RealmList<PodcastEpisode> episodes;

    public RealmList<PodcastEpisode> getEpisodes() {
        return episodes;
    }
}
