/*
 * Gson reads the title and poll_id of one answer choice into this Realm object; only the title can
 * be changed here.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Attributes of an answer choice.
public class AnswerAttributes extends RealmObject {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("poll_id")
    @Expose
    private int pollId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPollId() {
        return pollId;
    }
}
