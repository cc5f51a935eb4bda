/*
 * Holds the total_count of a likes list. It reads 0 when the key is absent, the same as a true
 * zero.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Summary of a count list.
public class Summary {
    @SerializedName("total_count")
    @Expose
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
