/*
 * Stand-in for the Nimbus ad SDK (com.adsbynimbus), an ad service that is not rebuilt here:
 * initialize() only records that it ran; testMode is the plain public flag the app sets.
 */
package com.adsbynimbus;

import android.content.Context;

public final class Nimbus {

    public static boolean testMode;

    private static volatile boolean initialized;

    private Nimbus() {
    }

    public static void initialize(Context context, String publisherKey, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
