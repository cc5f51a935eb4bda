/*
 * Holds a tweet's media list. The list is null when the media key is absent, so it must be checked
 * before iterating.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

// Entities of a tweet.
public class Entities {
    @SerializedName("media")
    @Expose
    private List<Medium> media;

    public List<Medium> getMedia() {
        return media;
    }
}
