/*
 * Top-level reply that Gson builds for the current user's answers. Each MyAnswerDatum leads
 * through MyAnswerAttributes to a poll id. It is not a RealmObject, so it lives only in memory.
 */
package com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer;

import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Meta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

// The current user's answers, with the vote results of the poll.
public class APIResponseGetMyAnswer {
    @SerializedName("data")
    @Expose
    private List<MyAnswerDatum> data;
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public List<MyAnswerDatum> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }
}
