/*
 * Stand-in for the Nimbus ad SDK (com.adsbynimbus), which no registry here serves. It does not
 * rebuild the SDK: initialize() only records that it ran, with what keys, so a test can read it;
 * testMode is the plain public flag the app sets.
 */
package com.adsbynimbus;

import android.content.Context;

public final class Nimbus {

    public static boolean testMode;

    private static volatile boolean initialized;
    private static volatile Context lastContext;
    private static volatile String publisherKey;
    private static volatile String apiKey;

    private Nimbus() {
    }

    public static void initialize(Context context, String publisherKey, String apiKey) {
        lastContext = context;
        Nimbus.publisherKey = publisherKey;
        Nimbus.apiKey = apiKey;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getLastContext() {
        return lastContext;
    }

    public static String getPublisherKey() {
        return publisherKey;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /** Forgets every recorded call and clears testMode, for tests. */
    public static void reset() {
        initialized = false;
        lastContext = null;
        publisherKey = null;
        apiKey = null;
        testMode = false;
    }
}
