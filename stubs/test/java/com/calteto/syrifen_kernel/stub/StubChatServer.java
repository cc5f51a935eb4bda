package com.calteto.syrifen_kernel.stub;

import com.calteto.syrifen_kernel.utils.ChatSocketHelper;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the station chat server (socket.io), the one ChatSocketHelper connects to, on
 * 127.0.0.1 and a free port (netty-socketio). A client joins the room of the chat_id in its
 * handshake query. Once attached to a StubApiServer, the API's poll, answer and contest changes
 * go to the chat's clients as events (names as ChatSocketHelper's), and a client whose token
 * the API doesn't accept gets chat:error. Tests can also send chat messages and errors.
 */
public class StubChatServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final List<String> connections = new CopyOnWriteArrayList<>(); // chat ids, in order
    private SocketIOServer server;
    private StubApiServer api;
    private int port;

    /** Starts on a free port. */
    public synchronized StubChatServer start() {
        RuntimeException failure = null;
        for (int attempt = 0; attempt < 5; attempt++) {
            port = freePort();
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(port);
            SocketIOServer candidate = new SocketIOServer(config);
            candidate.addConnectListener(this::onConnect);
            try {
                candidate.start();
                server = candidate;
                return this;
            } catch (RuntimeException e) {
                // The port was taken between picking and binding it: pick another.
                candidate.stop();
                failure = e;
            }
        }
        throw failure;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Passes the API's state changes on to the chats' clients; tokens are checked against it. */
    public StubChatServer attach(StubApiServer api) {
        this.api = api;
        api.addListener(this::send);
        return this;
    }

    /** Sends the event with its JSON payload to the chat's clients. */
    public void send(String chatId, String event, String json) {
        SocketIOServer current = server;
        if (current == null || chatId == null) {
            return;
        }
        current.getRoomOperations(chatId).sendEvent(event, tree(json));
    }

    /** A new chat message from the given user. */
    public void sendMessage(String chatId, String messageId, String userId, String userName, String text,
                            String media) {
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("name", userName);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("text", text);
        attributes.addProperty("sanitized_text", text);
        attributes.addProperty("media", media == null ? "" : media);
        attributes.add("user", user);
        JsonObject message = new JsonObject();
        message.addProperty("id", messageId);
        message.addProperty("type", "message");
        message.add("attributes", attributes);
        send(chatId, ChatSocketHelper.EVENT_MESSAGE, message.toString());
    }

    /** The server's refusal of the chat's clients (as for a token it no longer accepts). */
    public void sendError(String chatId, int status, String detail) {
        send(chatId, ChatSocketHelper.EVENT_ERROR, error(status, detail));
    }

    /** How many clients are in the chat now. */
    public int clientCount(String chatId) {
        SocketIOServer current = server;
        return current == null ? 0 : current.getRoomOperations(chatId).getClients().size();
    }

    /** Waits up to timeoutMs until the chat has at least count clients; true if it has. */
    public boolean awaitClients(String chatId, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (clientCount(chatId) < count) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** The chat ids of the connections made so far, in order. */
    public List<String> connections() {
        return new ArrayList<>(connections);
    }

    private void onConnect(SocketIOClient client) {
        String chatId = client.getHandshakeData().getSingleUrlParam(ChatSocketHelper.QUERY_CHAT_ID);
        String token = client.getHandshakeData().getSingleUrlParam(ChatSocketHelper.QUERY_TOKEN);
        connections.add(String.valueOf(chatId));
        if (chatId != null) {
            client.joinRoom(chatId);
        }
        StubApiServer currentApi = api;
        if (token != null && currentApi != null && currentApi.usernameFor(token) == null) {
            client.sendEvent(ChatSocketHelper.EVENT_ERROR, tree(error(401, "Your session has ended.")));
        }
    }

    private static String error(int status, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("title", status == 401 ? "Unauthorized" : "Error");
        error.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return body.toString();
    }

    private static JsonNode tree(String json) {
        try {
            return JSON.readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(String.format(Locale.US, "Not JSON: %s", json), e);
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
