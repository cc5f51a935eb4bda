/*
 * Maps one answer choice from JSON and stores it with Realm, pairing its id with the
 * AnswerAttributes that hold its content.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// An answer choice of a poll.
public class Datum_ extends RealmObject {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("attributes")
    @Expose
    private AnswerAttributes attributes;

    public int getId() {
        return id;
    }

    public AnswerAttributes getAttributes() {
        return attributes;
    }
}
