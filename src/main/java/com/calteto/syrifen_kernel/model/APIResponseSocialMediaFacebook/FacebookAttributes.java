/*
 * Holds a Facebook post's creation time as the raw string sent, unparsed here. Its details sit in
 * FacebookMeta, which carries text, link, counts and attachments.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Attributes of a Facebook post.
public class FacebookAttributes {
    @SerializedName("created_time")
    @Expose
    private String createdTime;
    @SerializedName("meta")
    @Expose
    private FacebookMeta meta;

    public String getCreatedTime() {
        return createdTime;
    }

    public FacebookMeta getMeta() {
        return meta;
    }
}
