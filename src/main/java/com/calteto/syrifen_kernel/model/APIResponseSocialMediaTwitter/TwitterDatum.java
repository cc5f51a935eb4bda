/*
 * Wraps one tweet's TwitterAttributes under the "attributes" key. The path to the media runs
 * attributes, meta, entities, media.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// A tweet of a station.
public class TwitterDatum {
    @SerializedName("attributes")
    @Expose
    private TwitterAttributes attributes;

    public TwitterAttributes getAttributes() {
        return attributes;
    }
}
