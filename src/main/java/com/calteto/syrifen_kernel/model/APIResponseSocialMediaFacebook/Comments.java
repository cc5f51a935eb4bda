/*
 * Reads a post's comments as a list of untyped objects, so each entry is whatever Gson builds for
 * untyped JSON, such as a map.
 */
package com.calteto.syrifen_kernel.model.APIResponseSocialMediaFacebook;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

// Comments of a post.
public class Comments {
    @SerializedName("data")
    @Expose
    private List<Object> data;

    public List<Object> getData() {
        return data;
    }
}
