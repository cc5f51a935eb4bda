/*
 * Forms the middle step from a pin to its message: response.data.attributes.message. Each level is
 * null when its key is missing.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// The "data" of a PinMessageResponse.
public class PinMessageData extends RealmObject {
    @SerializedName("attributes")
    @Expose
    private PinMessageAttributes attributes;

    public PinMessageAttributes getAttributes() {
        return attributes;
    }
}
