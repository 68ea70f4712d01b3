/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

/** A show plays through at once: shown, completed, closed. */
public class TTFullVideoAd {
    private final String adUnitId;
    private boolean ready = false;

    public TTFullVideoAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadFullAd(AdSlot adSlot, TTFullVideoAdLoadCallback callback) {
        if (TextUtils.isEmpty(adUnitId)) {
            callback.onFullVideoLoadFail(new AdError(40001, "empty ad unit id"));
            return;
        }
        ready = true;
        callback.onFullVideoAdLoad();
        callback.onFullVideoCached();
    }

    public boolean isReady() {
        return ready;
    }

    public void showFullAd(Activity activity, TTFullVideoAdListener listener) {
        ready = false;
        listener.onFullVideoAdShow();
        listener.onVideoComplete();
        listener.onFullVideoAdClosed();
    }
}
