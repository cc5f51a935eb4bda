/*
 * Wraps one post's FacebookAttributes under the "attributes" key. Gson drops any other key of the
 * post, since no field maps it.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// A Facebook post of a station.
public class FacebookDatum {
    @SerializedName("attributes")
    @Expose
    private FacebookAttributes attributes;

    public FacebookAttributes getAttributes() {
        return attributes;
    }
}
