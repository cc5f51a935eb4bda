/*
 * Lower-case constants, so name() gives exactly play or pause.
 */
package com.calteto.syrifen_kernel.radio_service;

/** Kinds of listening events kept by AnalyticsManager. */
public enum AudioEventType {
    play,
    pause
}
