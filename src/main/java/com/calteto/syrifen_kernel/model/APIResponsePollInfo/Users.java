/*
 * Reads the "data" array of a contest's entrants as a Realm list of plain strings, stored together
 * with the parent object.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

// The usernames of the users who entered a contest.
public class Users extends RealmObject {
    @SerializedName("data")
    @Expose
    private RealmList<String> data;

    public RealmList<String> getData() {
        return data;
    }
}
