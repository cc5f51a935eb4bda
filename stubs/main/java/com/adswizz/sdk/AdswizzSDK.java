/*
 * Stand-in for the AdsWizz ad SDK (com.adswizz.sdk), which no registry here serves. It does not
 * rebuild the SDK: initialize() only records that it ran, with what, so a test can read it.
 */
package com.adswizz.sdk;

import android.content.Context;

public final class AdswizzSDK {

    public static final AdswizzSDK INSTANCE = new AdswizzSDK();

    private static volatile boolean initialized;
    private static volatile Context lastContext;
    private static volatile AdswizzSDKConfig lastConfig;
    private static volatile int initializeCount;

    private AdswizzSDK() {
    }

    public void initialize(Context context, AdswizzSDKConfig config) {
        lastContext = context;
        lastConfig = config;
        initializeCount++;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getLastContext() {
        return lastContext;
    }

    public static AdswizzSDKConfig getLastConfig() {
        return lastConfig;
    }

    public static int getInitializeCount() {
        return initializeCount;
    }

    /** Forgets every recorded call, for tests. */
    public static void reset() {
        initialized = false;
        lastContext = null;
        lastConfig = null;
        initializeCount = 0;
    }
}
