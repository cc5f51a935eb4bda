/*
 * Gathers what is shown of an Instagram post: the author's picture through InstagramUser, the like
 * count, the post link, the caption, and two MediaResolutions, one for the video and one for the
 * images.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The media of an Instagram post; videos is null for a picture.
public class InstagramMedia {
    @SerializedName("user")
    @Expose
    private InstagramUser user;
    @SerializedName("likes")
    @Expose
    private InstagramLikes likes;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("caption")
    @Expose
    private Caption caption;
    /**
     * Both videos and images are MediaResolutions, so each leads to a standard-resolution URL by
     * the same path.
     */
    @SerializedName("videos")
    @Expose
    private MediaResolutions videos;
    @SerializedName("images")
    @Expose
    private MediaResolutions images;

    public InstagramUser getUser() {
        return user;
    }

    public InstagramLikes getLikes() {
        return likes;
    }

    public String getLink() {
        return link;
    }

    public Caption getCaption() {
        return caption;
    }

    public MediaResolutions getVideos() {
        return videos;
    }

    public MediaResolutions getImages() {
        return images;
    }
}
