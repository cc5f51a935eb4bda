/*
 * Holds a message's raw text, its sanitized form, an optional media string and the author, as read
 * from JSON; as a RealmObject it is stored together with the Message or pinned message that refers
 * to it.
 */
package com.calteto.syrifen_kernel.model.apiResponseMessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Content of a chat message; also the "message" of a pinned message.
public class MessageAttributes extends RealmObject {
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * Kept apart from text; which of the two a screen shows is up to the caller.
     */
    @SerializedName("sanitized_text")
    @Expose
    private String sanitizedText;
    @SerializedName("media")
    @Expose
    private String media;
    @SerializedName("user")
    @Expose
    private MessageUser user;

    public String getText() {
        return text;
    }

    public String getSanitizedText() {
        return sanitizedText;
    }

    public String getMedia() {
        return media;
    }

    public MessageUser getUser() {
        return user;
    }
}
