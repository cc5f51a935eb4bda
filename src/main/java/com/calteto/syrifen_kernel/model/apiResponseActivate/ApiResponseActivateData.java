/*
 * Pairs a user's id with the profile attributes, as Gson reads them from the data object of an
 * answer.
 */
package com.calteto.syrifen_kernel.model.apiResponseActivate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// The logged-in user.
public class ApiResponseActivateData extends RealmObject {
    /**
     * Realm's primary key: saving another object with the same id replaces the stored one instead
     * of adding a second.
     */
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("attributes")
    @Expose
    private ApiResponseActivateAttributes attributes;

    public String getId() {
        return id;
    }

    public ApiResponseActivateAttributes getAttributes() {
        return attributes;
    }
}
