/*
 * Used as the body of the chat-user activation call, serialised with the chat_id and jwt keys.
 * Both values are set once in the constructor.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Body marking the logged-in user active in a station's chat.
public class RequestActivateUser {
    @SerializedName("chat_id")
    @Expose
    private String chatId;
    @SerializedName("jwt")
    @Expose
    private String jwt;

    public RequestActivateUser(String chatId, String jwt) {
        this.chatId = chatId;
        this.jwt = jwt;
    }
}
