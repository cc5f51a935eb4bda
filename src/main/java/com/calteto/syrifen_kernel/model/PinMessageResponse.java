/*
 * Stores a chat's pinned message with Realm. Gson fills data, while the chat id must be set by
 * hand.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// The pinned message of a chat; stored under the chat id.
public class PinMessageResponse extends RealmObject {
    // Kept on the device: the chat this pin belongs to.
    @PrimaryKey
    private String chatId;
    @SerializedName("data")
    @Expose
    private PinMessageData data;

    public String getChatId() {
        return chatId;
    }

    /**
     * Realm cannot change the primary key of a managed object, so this must be called before the
     * first copy into Realm.
     */
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public PinMessageData getData() {
        return data;
    }
}
