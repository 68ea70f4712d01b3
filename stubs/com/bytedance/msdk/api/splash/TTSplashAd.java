/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

/** Shows a plain placeholder: a tap skips it, else it is dismissed after a 5 s countdown. */
public class TTSplashAd {
    private static final long COUNTDOWN_MILLIS = 5000;

    private final Activity activity;
    private final String adUnitId;
    private TTSplashAdListener listener;

    public TTSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot and timeout are ignored and success is reported before loadAd returns, unlike the
     * SDK, which loads over the network and calls back later.
     */
    public void loadAd(AdSlot adSlot, TTSplashAdLoadCallback callback, int timeoutMillis) {
        if (TextUtils.isEmpty(adUnitId)) {
            callback.onSplashAdLoadFail(new AdError(40001, "empty ad unit id"));
            return;
        }
        callback.onSplashAdLoadSuccess();
    }

    public void showAd(final ViewGroup container) {
        final TextView placeholder = new TextView(activity);
        placeholder.setText("AD - tap to skip");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(255, 143, 0));
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                container.removeView(placeholder);
                listener.onAdDismiss();
            }
        };
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(dismiss);
                container.removeView(placeholder);
                listener.onAdSkip();
            }
        });
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        handler.postDelayed(dismiss, COUNTDOWN_MILLIS);
    }
}
