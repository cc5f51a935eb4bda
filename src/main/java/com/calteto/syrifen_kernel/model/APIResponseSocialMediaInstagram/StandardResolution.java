/*
 * Holds the URL of the standard rendition, the final step from InstagramMedia through
 * MediaResolutions.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The standard rendition.
public class StandardResolution {
    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
