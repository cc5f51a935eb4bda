/*
 * Gson fills the API's "data" and "meta" fields into one Realm object, and the device sets key
 * before storing it, so each stored list has exactly one row per key. RealmManager saves it, hands
 * out detached copies of it, and later replaces only its meta answers.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Polls or contests of a station; stored under a key ("PollList", "contestList").
public class APIResponsePollInfo extends RealmObject {
    // Kept on the device: the name this list is stored under.
    @PrimaryKey
    private String key;
    @SerializedName("data")
    @Expose
    private RealmList<Datum> data;
    /**
     * The vote results; RealmManager.updateContestData replaces their answers after a vote.
     */
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public RealmList<Datum> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    // RealmManager.updateContestData sets the results of a stored list that has none.
    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
