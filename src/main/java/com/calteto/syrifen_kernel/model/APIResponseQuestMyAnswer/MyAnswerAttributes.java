/*
 * Carries only the poll id of an answer given; an absent poll_id reads as 0.
 */
package com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Attributes of an answer given: the poll it answers.
public class MyAnswerAttributes {
    @SerializedName("poll_id")
    @Expose
    private int pollId;

    public int getPollId() {
        return pollId;
    }
}
