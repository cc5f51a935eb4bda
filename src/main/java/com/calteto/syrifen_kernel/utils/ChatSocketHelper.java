package com.calteto.syrifen_kernel.utils;

/** The station chat's socket connection. */
public class ChatSocketHelper {
    private final String chatId;

    public ChatSocketHelper(String chatId) {
        this.chatId = chatId;
    }

    public void disconnect() {
    }
}
