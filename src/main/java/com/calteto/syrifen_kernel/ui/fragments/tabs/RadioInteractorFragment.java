/*
 * Declares two action strings as public constants on an abstract, otherwise empty fragment; no
 * code here sends them or listens for them.
 */
package com.calteto.syrifen_kernel.ui.fragments.tabs;

import androidx.fragment.app.Fragment;

/**
 * Holds two of RadioService's playback state actions: the ones the service sends besides
 * RadioInteractorActivity's four.
 */
public abstract class RadioInteractorFragment extends Fragment {

    public static final String ACTION_PLAYBACK_NONE = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_NONE";
    public static final String ACTION_PLAYBACK_NO_INTERNET = "com.calteto.syrifen_kernel.ACTION_PLAYBACK_NO_INTERNET";
}
