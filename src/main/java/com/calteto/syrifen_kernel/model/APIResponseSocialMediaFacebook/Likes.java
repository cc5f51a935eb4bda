/*
 * Reads a post's likes as untyped data entries next to a Summary, which carries the total count as
 * a separate number. The summary is null when its key is absent.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

// Likes of a post: the entries and their summary.
public class Likes {
    @SerializedName("data")
    @Expose
    private List<Object> data;
    @SerializedName("summary")
    @Expose
    private Summary summary;

    public List<Object> getData() {
        return data;
    }

    public Summary getSummary() {
        return summary;
    }
}
