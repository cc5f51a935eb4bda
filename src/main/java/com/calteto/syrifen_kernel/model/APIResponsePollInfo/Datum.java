/*
 * Maps one poll or contest from JSON through Gson and stores it with Realm. Its own fields carry
 * identity and type, PollAttributes carries the text and state, and Relations links answers,
 * entrants and, for a contest, the poll it asks.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// A poll or a contest (type "poll" or "contest").
public class Datum extends RealmObject {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private PollAttributes attributes;
    @SerializedName("relations")
    @Expose
    private Relations relations;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public PollAttributes getAttributes() {
        return attributes;
    }

    public Relations getRelations() {
        return relations;
    }
}
