/*
 * Holds the image of an attachment's media. The image is null when the JSON gives none, so a
 * reader of src must check it first.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Media of an attachment.
public class AttachmentMedia {
    @SerializedName("image")
    @Expose
    private AttachmentImage image;

    public AttachmentImage getImage() {
        return image;
    }
}
