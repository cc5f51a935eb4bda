/*
 * Stand-in for the AdsWizz ad SDK's configuration (com.adswizz.sdk), which no registry here serves:
 * it only keeps the two strings it is built with (the app passes its AdsWizz app id for both).
 */
package com.adswizz.sdk;

public final class AdswizzSDKConfig {

    private final String first;
    private final String second;

    public AdswizzSDKConfig(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
