/*
 * Represents one chat message as Gson reads it, plus a chatId that the app sets itself before the
 * message is stored in Realm, where the message id is the key.
 */
package com.calteto.syrifen_kernel.model.apiResponseMessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// A chat message.
public class Message extends RealmObject {
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private MessageAttributes attributes;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public MessageAttributes getAttributes() {
        return attributes;
    }

    // Kept on the device: the chat a saved message belongs to (RealmManager.saveSingleMessage).
    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
