/*
 * Shows a station's chat as a plain text list. It first looks up the station's chat id in the
 * local store and fills the list from the stored messages. On each resume it makes sure the socket
 * helper shared through HomeFragment is open for this chat, and registers this fragment to receive
 * its events. Each incoming chat message is saved to the store on the main thread, and then the
 * whole list is rebuilt from the store. Every other socket event is ignored.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.syrifen_kernel.model.apiResponseMessage.Message;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.utils.ChatSocketHelper;

/**
 * The station chat screen: the chat's messages kept on the device, then each new one the chat
 * socket brings (kept too), oldest first.
 */
public class ChatFragment extends Fragment implements ChatView {
    private static final String ARG_STATION_ID = "station_id";

    /**
     * Whatever thread the socket calls back on, saving and redrawing always run on the main thread
     * through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String chatId;
    private ArrayAdapter<String> adapter;

    public static ChatFragment newInstance(String stationId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A message's text as the chat server sends it (HTML-escaped, e.g. "R&amp;B") made readable;
     * line breaks are kept. Null stays null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        // Windows line breaks are turned into plain ones first, so they don't leave a stray "\r".
        // Each break then becomes <br>, because fromHtml would otherwise fold a bare newline into
        // a space. So "a &amp; b\nc" comes out as "a & b" and "c" on two lines.
        String html = text.replace("\r\n", "\n").replace("\n", "<br>");
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wheel_list, container, false);
        UsersMetadata station = RealmManager.realmManager().getStationById(requireArguments().getString(ARG_STATION_ID));
        // The chat id stays null when the station isn't stored or has no attributes. The list then
        // stays empty and onResume leaves the socket alone.
        chatId = station != null && station.getAttributes() != null ? station.getAttributes().getStationChatId() : null;
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.wheel_list);
        list.setEmptyView(view.findViewById(R.id.wheel_empty));
        list.setAdapter(adapter);
        // Stored messages appear at once, before the socket delivers anything.
        showMessages();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatId == null) {
            return;
        }
        // The socket may not be open yet, or be another station's (the chat opened straight from a
        // station's icon).
        if (HomeFragment.mChatSocketHelper == null || !chatId.equals(HomeFragment.mChatSocketHelper.getChatId())) {
            if (HomeFragment.mChatSocketHelper != null) {
                HomeFragment.mChatSocketHelper.disconnect();
            }
            HomeFragment.mChatSocketHelper = new ChatSocketHelper(chatId);
        }
        // This runs on every resume, so this fragment becomes the receiver of socket events again
        // after another screen has taken them.
        HomeFragment.mChatSocketHelper.setChatView(requireContext(), this);
    }

    private void showMessages() {
        // The list is rebuilt from the store in full each time, so a saved message shows up in its
        // stored place.
        adapter.clear();
        if (chatId == null) {
            return;
        }
        for (Message message : RealmManager.realmManager().getMessages(chatId)) {
            // Sanitized text is preferred, and the raw text is used only when there is none.
            String text = message.getAttributes().getSanitizedText() != null
                    ? message.getAttributes().getSanitizedText() : message.getAttributes().getText();
            String name = message.getAttributes().getUser() != null ? message.getAttributes().getUser().getName() : null;
            // A row reads "name: text", or only the text when the message has no user or name.
            adapter.add((name != null ? name + ": " : "") + decode(text));
        }
    }

    @Override
    public void onNewMessageReceived(@NonNull Message message, boolean isUserMessage) {
        // Only events of type "message" that have attributes are kept. Other types are ignored,
        // and so are messages without attributes.
        if (!"message".equals(message.getType()) || message.getAttributes() == null) {
            return;
        }
        mainHandler.post(() -> {
            // The message is saved even when the screen has already closed. The list is redrawn
            // only while the fragment is attached and its adapter exists.
            RealmManager.realmManager().saveSingleMessage(message, chatId);
            if (adapter != null && isAdded()) {
                showMessages();
            }
        });
    }

    /**
     * The remaining ChatView callbacks do nothing here: fetched history, pinned posts, resets,
     * send failures, socket errors, disconnects, polls and contests leave this list unchanged.
     */
    @Override
    public void onMessagesFetched(ApiResponseMessages apiResponseMessages) {
    }

    @Override
    public void onNewMessagesFetched(ApiResponseMessages apiResponseMessages) {
    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage apiResponseLastPinMessage) {
    }

    @Override
    public void onResetChat() {
    }

    @Override
    public void onFailedToSendMessage() {
    }

    @Override
    public void onSocketError(@NonNull Object[] response) {
    }

    @Override
    public void onSocketError(String message) {
    }

    @Override
    public void onSocketDisconnect() {
    }

    @Override
    public void onPollStarted(Datum data) {
    }

    @Override
    public void onPollStopped(Datum datum) {
    }

    @Override
    public void onPollUpdated(Datum datum) {
    }

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer myAnswer) {
    }

    @Override
    public void onPollAnswerCreated(Datum_ datum_) {
    }

    @Override
    public void onPollAnswerUpdated(Datum_ datum_) {
    }

    @Override
    public void onPollAnswerDeleted(Datum_ datum_) {
    }

    @Override
    public void onContestStartedListener(Datum datum) {
    }

    @Override
    public void onContestEndedListener(Datum datum) {
    }

    @Override
    public void onContestUpdateListener(Datum datum) {
    }
}
