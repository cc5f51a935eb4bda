/*
 * Holds only the username of a station on one network. Attributes keeps one instance each for
 * Twitter, Instagram and Facebook.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// A station's account on a social network.
public class SocialAccount extends RealmObject {
    @SerializedName("username")
    @Expose
    private String username;

    public String getUsername() {
        return username;
    }
}
