/*
 * Holds a post's like count. It is 0 when count is missing, and this object is null when likes is.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Like count of an Instagram post.
public class InstagramLikes {
    @SerializedName("count")
    @Expose
    private int count;

    public int getCount() {
        return count;
    }
}
