/*
 * Stand-in for the AdsWizz ad SDK (com.adswizz.sdk), an ad service that is not rebuilt here:
 * initialize() only records that it ran.
 */
package com.adswizz.sdk;

import android.content.Context;

public final class AdswizzSDK {

    public static final AdswizzSDK INSTANCE = new AdswizzSDK();

    private static volatile boolean initialized;

    private AdswizzSDK() {
    }

    public void initialize(Context context, AdswizzSDKConfig config) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
