/*
 * An empty fragment whose only member is a static chat socket helper, which any code can reach
 * without an instance.
 */
package com.calteto.syrifen_kernel.ui.fragments.tabs;

import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.utils.ChatSocketHelper;

public class HomeFragment extends Fragment {
    /** The station chat's socket, shared by the screens; dropped when memory is trimmed. */
    public static ChatSocketHelper mChatSocketHelper;
}
