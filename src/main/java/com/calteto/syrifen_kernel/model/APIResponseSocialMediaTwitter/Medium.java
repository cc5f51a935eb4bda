/*
 * Holds one tweet media item: its type string, which tells a photo from other kinds, and
 * media_url, the address of the media file.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// A media item of a tweet (type "photo", ...).
public class Medium {
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("media_url")
    @Expose
    private String mediaUrl;

    public String getType() {
        return type;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
