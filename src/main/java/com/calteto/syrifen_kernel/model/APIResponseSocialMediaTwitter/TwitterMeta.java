/*
 * Holds a tweet's details: entities, which carry its media list, and the text. Each is null when
 * the JSON lacks its key.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaTwitter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Tweet details.
public class TwitterMeta {
    @SerializedName("entities")
    @Expose
    private Entities entities;

    public Entities getEntities() {
        return entities;
    }

    // The tweet's text, read by Utils.prettySocialMediaMessage.
    @SerializedName("text")
    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
