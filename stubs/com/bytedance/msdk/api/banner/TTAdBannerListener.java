/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api.banner;

public interface TTAdBannerListener {
    void onAdClicked();
    void onAdClosed();
    void onAdLeftApplication();
    void onAdOpened();
    void onAdShow();
}
