/*
 * Adding a command at the end keeps every ordinal; inserting or reordering shifts the later ones
 * on both sides.
 */
package com.calteto.syrifen_kernel.radio_service;

/**
 * Commands sent to RadioService through its Messenger; Message.what carries the ordinal, so the
 * order is shared by both sides.
 */
public enum RadioCommands {
    PLAY,
    PAUSE,
    RESUME,
    UPDATE_STATE,
    GO_LIVE,
    FORWARD,
    REVERSE,
    NEXT,
    PLAY_PODCAST
}
