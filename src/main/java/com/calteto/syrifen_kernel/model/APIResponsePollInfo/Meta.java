/*
 * Holds a poll's vote results as a Realm list of Answer entries. APIResponseGetMyAnswer reuses it
 * as its meta.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

// Vote results of a poll.
public class Meta extends RealmObject {
    @SerializedName("answers")
    @Expose
    private RealmList<Answer> answers;

    public RealmList<Answer> getAnswers() {
        return answers;
    }

    /**
     * Replaces the list reference as a whole rather than merging with the current entries.
     */
    public void setAnswers(RealmList<Answer> answers) {
        this.answers = answers;
    }
}
