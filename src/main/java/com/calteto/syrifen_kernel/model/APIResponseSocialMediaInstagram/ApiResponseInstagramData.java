/*
 * Wraps one Instagram post's InstagramAttributes, which lead on to the author, meta and media.
 * Gson drops the post's other keys.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// An Instagram post of a station.
public class ApiResponseInstagramData {
    @SerializedName("attributes")
    @Expose
    private InstagramAttributes attributes;

    public InstagramAttributes getAttributes() {
        return attributes;
    }
}
