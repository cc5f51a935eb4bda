/*
 * Holds the post_text of a caption. A missing caption key leaves InstagramMedia's caption null
 * rather than an empty Caption.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Caption of an Instagram post.
public class Caption {
    @SerializedName("post_text")
    @Expose
    private String postText;

    public String getPostText() {
        return postText;
    }
}
