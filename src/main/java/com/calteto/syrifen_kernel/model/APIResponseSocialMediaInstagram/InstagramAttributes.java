/*
 * Holds an Instagram post's author username, its creation time as an unparsed string, and
 * InstagramMeta, through which the media, likes, caption and picture or video are reached.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Attributes of an Instagram post.
public class InstagramAttributes {
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("created_time")
    @Expose
    private String createdTime;
    @SerializedName("meta")
    @Expose
    private InstagramMeta meta;

    public String getUsername() {
        return username;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public InstagramMeta getMeta() {
        return meta;
    }
}
