/*
 * Holds the attributes object nested inside the regenerate-token body, serialised as
 * challenge_type and uid. Each value is filled through its setter and stays null if the setter is
 * not called.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Who to send the new code to, and how.
public class RegenerateAttributes {
    @SerializedName("challenge_type")
    @Expose
    private String challengeType;
    @SerializedName("uid")
    @Expose
    private String uid;

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
