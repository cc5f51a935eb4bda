/*
 * Compared by identity; setStatus reports a value only when it changes.
 */
package com.calteto.syrifen_kernel.radio_service;

/** Playback states reported by RadioPlaybackManager. */
public enum RadioStatus {
    NONE,
    CONNECTING,
    PLAYING,
    PAUSED,
    RESUME,
    ERROR,
    NO_INTERNET
}
