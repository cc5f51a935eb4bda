/*
 * Holds a tweet's date, kept as the raw server string with nothing here parsing it, and
 * TwitterMeta, which carries the text and media entities.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Attributes of a tweet; date is like "Wed Oct 10 20:19:24 +0000 2018".
public class TwitterAttributes {
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("meta")
    @Expose
    private TwitterMeta meta;

    public String getDate() {
        return date;
    }

    public TwitterMeta getMeta() {
        return meta;
    }
}
