/*
 * Gson fills data and meta from the keys of the same names, and either is null when its key is
 * missing. As a plain class, not a RealmObject, it lives only in memory.
 */
package com.calteto.syrifen_kernel.model.apiResponseActivate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Reply to login and activation: the user and the session meta.
public class ApiResponseActivate {
    @SerializedName("data")
    @Expose
    private ApiResponseActivateData data;
    @SerializedName("meta")
    @Expose
    private ApiResponseActivateMeta meta;

    public ApiResponseActivateData getData() {
        return data;
    }

    public ApiResponseActivateMeta getMeta() {
        return meta;
    }
}
