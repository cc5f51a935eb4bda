/*
 * Carries the session JWT from the meta object of an answer; getJwt returns it exactly as
 * received, and ApiManager adds the Bearer prefix when a call needs it.
 */
package com.calteto.syrifen_kernel.model.apiResponseActivate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Session data of the logged-in user.
public class ApiResponseActivateMeta extends RealmObject {
    @SerializedName("jwt")
    @Expose
    private String jwt;

    public String getJwt() {
        return jwt;
    }
}
