package com.calteto.syrifen_kernel.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseMessage.Message;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The station chat's socket connection (socket.io). It joins the chat given at construction and
 * hands the chat server's events, parsed into the models, to the current ChatView, on the
 * socket's own thread.
 */
public class ChatSocketHelper {
    private static final String TAG = "ChatSocketHelper";

    /** Points the chat socket elsewhere; by default it is the API end point's host and port. */
    public static final String CHAT_URL_PROPERTY = "syrifen.chat";

    public static final String QUERY_CHAT_ID = "chat_id";
    public static final String QUERY_TOKEN = "token";

    public static final String EVENT_MESSAGE = "message:created";
    public static final String EVENT_POLL_STARTED = "poll:started";
    public static final String EVENT_POLL_STOPPED = "poll:stopped";
    public static final String EVENT_POLL_UPDATED = "poll:updated";
    public static final String EVENT_POLL_ANSWERED = "poll:answered";
    public static final String EVENT_POLL_ANSWER_CREATED = "poll_answer:created";
    public static final String EVENT_POLL_ANSWER_UPDATED = "poll_answer:updated";
    public static final String EVENT_POLL_ANSWER_DELETED = "poll_answer:deleted";
    public static final String EVENT_CONTEST_STARTED = "contest:started";
    public static final String EVENT_CONTEST_ENDED = "contest:ended";
    public static final String EVENT_CONTEST_UPDATED = "contest:updated";
    /** Sent by the server when it refuses this client, e.g. for a token it no longer accepts. */
    public static final String EVENT_ERROR = "chat:error";

    private final String chatId;
    private final Gson gson = new Gson();
    private Socket mSocket;
    private volatile ChatView mChatView;

    public ChatSocketHelper(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    /**
     * Opens the socket for this chat, with the logged-in user's token when there is one, and
     * sends its events to chatView. Throws when the chat's address can't be made.
     */
    public synchronized void connect(Context context, ChatView chatView) {
        mChatView = chatView;
        if (mSocket != null) {
            // Already connected, connecting or retrying: only the receiver changes.
            if (!mSocket.isActive()) {
                mSocket.connect();
            }
            return;
        }
        Uri.Builder query = new Uri.Builder();
        if (chatId != null) {
            query.appendQueryParameter(QUERY_CHAT_ID, chatId);
        }
        String token = userToken();
        if (token != null) {
            query.appendQueryParameter(QUERY_TOKEN, token);
        }
        String encodedQuery = query.build().getEncodedQuery();
        IO.Options options = IO.Options.builder()
                .setForceNew(true)
                .setQuery(encodedQuery)
                .setReconnection(true)
                .build();
        try {
            mSocket = IO.socket(getSocketUrl(), options);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("No chat socket address: " + e.getMessage(), e);
        }
        listen();
        mSocket.connect();
    }

    /** Makes chatView the receiver of the events, connecting first if the socket isn't open. */
    public void setChatView(Context context, ChatView chatView) {
        mChatView = chatView;
        boolean active;
        synchronized (this) {
            active = mSocket != null && mSocket.isActive();
        }
        if (!active) {
            try {
                connect(context, chatView);
            } catch (RuntimeException e) {
                Log.e(TAG, "setChatView: " + e.getMessage());
            }
        }
    }

    public synchronized void disconnect() {
        mChatView = null;
        if (mSocket != null) {
            mSocket.off();
            mSocket.disconnect();
            mSocket = null;
        }
    }

    /** The chat server: CHAT_URL_PROPERTY if set, else the scheme, host and port of the API. */
    public static String getSocketUrl() {
        String override = System.getProperty(CHAT_URL_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return override;
        }
        Uri api = Uri.parse(LibCore.getCore().getApiEndPoint());
        String url = api.getScheme() + "://" + api.getHost();
        if (api.getPort() != -1) {
            url += ":" + api.getPort();
        }
        return url;
    }

    private static String userToken() {
        RealmManager realmManager = RealmManager.realmManager();
        if (realmManager.isUserLoggedIn() && realmManager.getUserMeta() != null) {
            return realmManager.getUserMeta().getJwt();
        }
        return null;
    }

    private void listen() {
        mSocket.on(Socket.EVENT_CONNECT_ERROR, args -> {
            ChatView view = mChatView;
            if (view != null) {
                view.onSocketError(args.length > 0 && args[0] != null ? String.valueOf(args[0]) : "connect error");
            }
        });
        mSocket.on(Socket.EVENT_DISCONNECT, args -> {
            ChatView view = mChatView;
            if (view != null) {
                view.onSocketDisconnect();
            }
        });
        mSocket.on(EVENT_ERROR, args -> {
            ChatView view = mChatView;
            if (view != null) {
                view.onSocketError(args);
            }
        });
        mSocket.on(EVENT_MESSAGE, parsed(Message.class, (view, message) ->
                view.onNewMessageReceived(message, isUserMessage(message))));
        mSocket.on(EVENT_POLL_STARTED, parsed(Datum.class, ChatView::onPollStarted));
        mSocket.on(EVENT_POLL_STOPPED, parsed(Datum.class, ChatView::onPollStopped));
        mSocket.on(EVENT_POLL_UPDATED, parsed(Datum.class, ChatView::onPollUpdated));
        mSocket.on(EVENT_POLL_ANSWERED, parsed(APIResponseGetMyAnswer.class, ChatView::onPollAnswered));
        mSocket.on(EVENT_POLL_ANSWER_CREATED, parsed(Datum_.class, ChatView::onPollAnswerCreated));
        mSocket.on(EVENT_POLL_ANSWER_UPDATED, parsed(Datum_.class, ChatView::onPollAnswerUpdated));
        mSocket.on(EVENT_POLL_ANSWER_DELETED, parsed(Datum_.class, ChatView::onPollAnswerDeleted));
        mSocket.on(EVENT_CONTEST_STARTED, parsed(Datum.class, ChatView::onContestStartedListener));
        mSocket.on(EVENT_CONTEST_ENDED, parsed(Datum.class, ChatView::onContestEndedListener));
        mSocket.on(EVENT_CONTEST_UPDATED, parsed(Datum.class, ChatView::onContestUpdateListener));
    }

    private interface Delivery<T> {
        void deliver(ChatView view, T item);
    }

    /** A listener that parses the event's first argument (a JSON object) into type. */
    private <T> Emitter.Listener parsed(Class<T> type, Delivery<T> delivery) {
        return args -> {
            ChatView view = mChatView;
            if (view == null || args.length == 0 || args[0] == null) {
                return;
            }
            T item;
            try {
                item = gson.fromJson(args[0].toString(), type);
            } catch (JsonParseException e) {
                Log.e(TAG, "Unreadable " + type.getSimpleName() + ": " + e.getMessage());
                return;
            }
            if (item != null) {
                delivery.deliver(view, item);
            }
        };
    }

    private static boolean isUserMessage(Message message) {
        ApiResponseActivateData user = RealmManager.realmManager().getUser();
        return user != null && user.getId() != null && message.getAttributes() != null
                && message.getAttributes().getUser() != null
                && user.getId().equals(message.getAttributes().getUser().getId());
    }
}
