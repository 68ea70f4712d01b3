/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api.splash;

public interface TTSplashAdListener {
    void onAdShow();
    void onAdSkip();
    void onAdDismiss();
    void onAdClicked();
}
