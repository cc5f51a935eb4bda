/*
 * Gson reads id, votes_count and user_answered into this Realm object; with no setters here, its
 * values come only from the API answer or from Realm.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Vote count of one answer choice, and whether the current user chose it.
public class Answer extends RealmObject {
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * A count as sent by the API, not worked out on the device.
     */
    @SerializedName("votes_count")
    @Expose
    private int votesCount;
    @SerializedName("user_answered")
    @Expose
    private boolean userAnswered;

    public int getId() {
        return id;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public boolean isUserAnswered() {
        return userAnswered;
    }
}
