/*
 * Holds a post's share count. The count is 0 when its key is missing, while a missing shares key
 * leaves the Shares itself null.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Shares of a post: how many times it was shared.
public class Shares {
    @SerializedName("count")
    @Expose
    private int count;

    public int getCount() {
        return count;
    }
}
