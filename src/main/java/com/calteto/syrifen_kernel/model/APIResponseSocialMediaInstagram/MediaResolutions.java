/*
 * Holds the standard-resolution rendition of an Instagram picture or video. Other renditions in
 * the JSON are skipped, since only standard_resolution is mapped.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Renditions of a picture or video.
public class MediaResolutions {
    @SerializedName("standard_resolution")
    @Expose
    private StandardResolution standardResolution;

    public StandardResolution getStandardResolution() {
        return standardResolution;
    }
}
