/*
 * Holds one banner ad as mapped by Gson and stored by Realm inside the ads list of Attributes. It
 * is read-only here, with getters and no setters, and each field is null when its key is missing.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// One banner ad of a station: image URL, link and analytics identifier.
public class Banner extends RealmObject {
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("banner_identifier")
    @Expose
    private String bannerIdentifier;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getBannerIdentifier() {
        return bannerIdentifier;
    }
}
