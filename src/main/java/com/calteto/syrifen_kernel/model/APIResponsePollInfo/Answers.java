/*
 * Gson reads the "data" list of answer choices into a RealmList, so Realm stores it along with its
 * parent.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

// The answer choices of a poll.
public class Answers extends RealmObject {
    @SerializedName("data")
    @Expose
    private RealmList<Datum_> data;

    public RealmList<Datum_> getData() {
        return data;
    }
}
