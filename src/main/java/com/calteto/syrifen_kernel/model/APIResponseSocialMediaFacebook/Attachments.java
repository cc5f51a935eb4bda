/*
 * Wraps the "data" array of a post's attachments. The list is null, not empty, when the key is
 * absent.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

// Attachments of a post.
public class Attachments {
    @SerializedName("data")
    @Expose
    private List<Attachment> data;

    public List<Attachment> getData() {
        return data;
    }
}
