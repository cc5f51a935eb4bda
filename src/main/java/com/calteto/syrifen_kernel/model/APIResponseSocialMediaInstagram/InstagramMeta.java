/*
 * Wraps an Instagram post's InstagramMedia under the "media" key. The media is null when the key
 * is missing.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Details of an Instagram post.
public class InstagramMeta {
    @SerializedName("media")
    @Expose
    private InstagramMedia media;

    public InstagramMedia getMedia() {
        return media;
    }
}
