/*
 * Maps one attachment of a Facebook post: its link in url, a type string that tells its kind, and
 * media, which leads through AttachmentMedia to AttachmentImage's src.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// One attachment of a post (type "photo", "video_share_youtube", ...).
public class Attachment {
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("media")
    @Expose
    private AttachmentMedia media;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public AttachmentMedia getMedia() {
        return media;
    }
}
