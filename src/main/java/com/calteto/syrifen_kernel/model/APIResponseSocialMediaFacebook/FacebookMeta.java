/*
 * Collects what is shown of a Facebook post: likes and comments as lists, shares as a plain count,
 * the post link and message, and media in attachments. Each nested object is null when its key is
 * missing, so a reader must check each level before going down to the next one.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Details of a Facebook post.
public class FacebookMeta {
    @SerializedName("likes")
    @Expose
    private Likes likes;
    @SerializedName("comments")
    @Expose
    private Comments comments;
    @SerializedName("shares")
    @Expose
    private Shares shares;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("attachments")
    @Expose
    private Attachments attachments;

    public Likes getLikes() {
        return likes;
    }

    public Comments getComments() {
        return comments;
    }

    public Shares getShares() {
        return shares;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public Attachments getAttachments() {
        return attachments;
    }
}
