package com.calteto.syrifen_kernel.ui.fragments;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

/**
 * The station chat screen.
 */
public class ChatFragment extends Fragment {

    /**
     * A message's text as the chat server sends it (HTML-escaped, e.g. "R&amp;B") made readable;
     * line breaks are kept. Null stays null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        String html = text.replace("\r\n", "\n").replace("\n", "<br>");
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }
}
