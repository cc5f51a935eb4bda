/*
 * Groups the objects linked to a poll or contest: answer choices in Answers, entrants in Users
 * and, for a contest, the asked poll in Poll. Each is null when its key is missing.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Related objects of a poll or contest.
public class Relations extends RealmObject {
    @SerializedName("answers")
    @Expose
    private Answers answers;
    @SerializedName("users")
    @Expose
    private Users users;
    @SerializedName("poll")
    @Expose
    private Poll poll;

    public Answers getAnswers() {
        return answers;
    }

    public Users getUsers() {
        return users;
    }

    public Poll getPoll() {
        return poll;
    }
}
