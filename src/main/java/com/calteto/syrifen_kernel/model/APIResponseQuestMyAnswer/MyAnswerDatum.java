/*
 * Wraps one given answer's attributes so Gson can follow "attributes" down to its poll id; it is
 * null when the key is missing.
 */
package com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// One answer given by the current user.
public class MyAnswerDatum {
    @SerializedName("attributes")
    @Expose
    private MyAnswerAttributes attributes;

    public MyAnswerAttributes getAttributes() {
        return attributes;
    }
}
