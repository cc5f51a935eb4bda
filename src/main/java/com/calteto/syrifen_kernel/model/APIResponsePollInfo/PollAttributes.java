/*
 * Holds the readable fields of a poll or contest as mapped by Gson and stored by Realm. Callers
 * tell a contest from a plain poll by contestId.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Attributes of a poll or contest; contestId is null for a plain poll.
public class PollAttributes extends RealmObject {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("prize")
    @Expose
    private String prize;
    /**
     * A boxed Integer, so a missing or null contest_id stays null instead of becoming 0.
     */
    @SerializedName("contest_id")
    @Expose
    private Integer contestId;
    @SerializedName("has_questions")
    @Expose
    private boolean hasQuestions;
    /**
     * The raw numeric state as sent; nothing here maps it to named states, and a missing key reads
     * as 0.
     */
    @SerializedName("state")
    @Expose
    private int state;

    public String getTitle() {
        return title;
    }

    public String getPrize() {
        return prize;
    }

    public Integer getContestId() {
        return contestId;
    }

    public boolean hasQuestions() {
        return hasQuestions;
    }

    public int getState() {
        return state;
    }
}
