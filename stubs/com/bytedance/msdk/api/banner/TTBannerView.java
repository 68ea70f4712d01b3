/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

/** After a load, the banner is a plain placeholder view. */
public class TTBannerView {
    private final Activity activity;
    private final String adUnitId;
    private int refreshTime;
    private boolean allowShowCloseBtn;
    private TTAdBannerListener listener;
    private View bannerView;

    public TTBannerView(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.allowShowCloseBtn = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot adSlot, TTAdBannerLoadCallBack callback) {
        if (TextUtils.isEmpty(adUnitId)) {
            callback.onAdFailedToLoad(new AdError(40001, "empty ad unit id"));
            return;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(106, 27, 154));
        bannerView = placeholder;
        callback.onAdLoaded();
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public View getBannerView() {
        return bannerView;
    }

    /** Drops the view and listener of a banner that is no longer shown. */
    public void destroy() {
        listener = null;
        bannerView = null;
    }
}
