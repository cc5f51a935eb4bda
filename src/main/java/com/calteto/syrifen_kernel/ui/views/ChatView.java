/*
 * Callbacks a chat screen implements to get message lists, single messages, socket state and live
 * poll and contest events. The socket's callbacks run off the main thread, so an implementation
 * must switch threads before it touches views.
 */
package com.calteto.syrifen_kernel.ui.views;

import androidx.annotation.NonNull;

import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.syrifen_kernel.model.apiResponseMessage.Message;

/**
 * What the station chat (its socket and its API) tells a screen. The socket's callbacks arrive on
 * the socket's own thread.
 */
public interface ChatView {

    void onMessagesFetched(ApiResponseMessages apiResponseMessages);

    void onNewMessagesFetched(ApiResponseMessages apiResponseMessages);

    void onDJPostLoaded(ApiResponseLastPinMessage apiResponseLastPinMessage);

    /** isUserMessage: the message was written by the logged-in user. */
    void onNewMessageReceived(@NonNull Message message, boolean isUserMessage);

    void onResetChat();

    void onFailedToSendMessage();

    /** The chat server refused this client (e.g. its token): the arguments of its error event. */
    void onSocketError(@NonNull Object[] response);

    /** The connection itself failed. */
    void onSocketError(String message);

    void onSocketDisconnect();

    /**
     * Poll start, stop and update events carry a whole poll as a Datum.
     */
    void onPollStarted(Datum data);

    void onPollStopped(Datum datum);

    void onPollUpdated(Datum datum);

    /**
     * Gets the user's answer response, not a single answer.
     */
    void onPollAnswered(APIResponseGetMyAnswer myAnswer);

    /**
     * Created, updated and deleted answer events carry a single answer as a Datum_.
     */
    void onPollAnswerCreated(Datum_ datum_);

    void onPollAnswerUpdated(Datum_ datum_);

    void onPollAnswerDeleted(Datum_ datum_);

    /**
     * Contest events use the same Datum type as polls.
     */
    void onContestStartedListener(Datum datum);

    void onContestEndedListener(Datum datum);

    void onContestUpdateListener(Datum datum);
}
