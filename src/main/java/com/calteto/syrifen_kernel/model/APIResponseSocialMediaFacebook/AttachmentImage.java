/*
 * Holds the image source URL of an attachment, the last step from Attachment through media and
 * image to src.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Image of an attachment.
public class AttachmentImage {
    @SerializedName("src")
    @Expose
    private String src;

    public String getSrc() {
        return src;
    }
}
