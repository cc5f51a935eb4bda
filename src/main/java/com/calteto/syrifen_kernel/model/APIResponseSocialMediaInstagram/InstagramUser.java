/*
 * Holds only the profile picture URL of a post's author; Gson ignores the other user fields in the
 * JSON.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaInstagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The author of an Instagram post.
public class InstagramUser {
    @SerializedName("profile_picture")
    @Expose
    private String profilePicture;

    public String getProfilePicture() {
        return profilePicture;
    }
}
