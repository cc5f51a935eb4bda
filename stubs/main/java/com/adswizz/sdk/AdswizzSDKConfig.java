/*
 * Stand-in for the AdsWizz ad SDK's configuration (com.adswizz.sdk): the app builds it with its
 * AdsWizz app id and hands it to AdswizzSDK.initialize.
 */
package com.adswizz.sdk;

public final class AdswizzSDKConfig {

    public AdswizzSDKConfig(String appId, String installId) {
    }
}
