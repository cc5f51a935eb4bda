/*
 * Wraps the poll a contest asks under a "data" key, reusing Datum so the asked poll has the same
 * shape as a standalone one.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// The poll a contest asks.
public class Poll extends RealmObject {
    @SerializedName("data")
    @Expose
    private Datum data;

    public Datum getData() {
        return data;
    }
}
