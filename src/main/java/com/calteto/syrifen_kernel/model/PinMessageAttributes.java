/*
 * Holds the pinned message's content by reusing the chat model's MessageAttributes, so a pin and
 * an ordinary message share one shape.
 */
package com.calteto.syrifen_kernel.model;

import com.calteto.syrifen_kernel.model.apiResponseMessage.MessageAttributes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// The attributes of a pinned message: the message itself.
public class PinMessageAttributes extends RealmObject {
    @SerializedName("message")
    @Expose
    private MessageAttributes message;

    public MessageAttributes getMessage() {
        return message;
    }
}
