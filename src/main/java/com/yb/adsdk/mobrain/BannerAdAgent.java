/*
 * Shows a banner ad over the Unity activity. Each loadAd first makes sure a banner container is
 * attached, then loads a banner at once if the mediation config is present, or once the config
 * callback fires. loadBanner destroys the old banner, builds a new one sized for the screen
 * orientation, and loadCallback puts its rendered view into the container. bannerListener turns
 * clicks, closes and shows into status changes. isReady always returns false and showAd does
 * nothing, so a banner appears as soon as it loads.
 */
package com.yb.adsdk.mobrain;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerView;
import com.hf.mobrain.R;
import com.yb.adsdk.polybridge.SDKBridge;
import com.yb.adsdk.polysdk.AdAgent;
import com.yb.adsdk.polysdk.RemoteConfig;
import com.yb.adsdk.polyutils.LogUtil;
import com.yb.adsdk.polyutils.MetaValueUtils;
import com.yb.adsdk.polyutils.UIUtils;

public class BannerAdAgent extends AdAgent {
    private FrameLayout bannerContainer;
    private TTBannerView bannerView;
    /**
     * Becomes true only when setupContainer builds the container, and false when no Unity activity
     * is found; loadAd does nothing while it is false.
     */
    private boolean initialized = false;

    @Override
    public void init(Activity unityActivity) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void loadAd() {
        // Runs on every call so the Unity activity is re-read from the bridge each time. A null
        // activity clears initialized, which stops this load.
        setupContainer();
        if (initialized) {
            setAdStatusChange(AdStatus.onLoadAdStart);
            loadWhenConfigReady();
        }
    }

    private void loadBanner() {
        // Clears and destroys the previous banner before a new TTBannerView replaces bannerView,
        // so only one banner ever sits in the container.
        bannerContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
        }
        //创建banner
        bannerView = new TTBannerView(getUnityActivity(), mAdUnitProp.adKey);
        // Integer division by 1000, so a value of 30000 gives a refresh time of 30 and anything
        // below 1000 gives 0.
        bannerView.setRefreshTime(RemoteConfig.BANNER_REFRESH_TIME/1000);
        bannerView.setAllowShowCloseBtn(true);
        bannerView.setTTAdBannerListener(bannerListener);

        //创建广告请求参数AdSlot
        AdSlot adSlot;
        int orientation = getUnityActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏

            int screenWidth = getUnityActivity().getResources().getDisplayMetrics().widthPixels;
            // Landscape banners take half the screen width at a 32:5 ratio, using integer
            // division. A 1920 px screen gives a width of 960 and a height of (960 / 32) * 5 =
            // 150; both are converted to dip before they reach the slot.
            screenWidth = (screenWidth) / 2;
            int screenHeight = (screenWidth / 32) * 5;
            adSlot = new AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setBannerSize(6)
                    .setImageAdSize(UIUtils.px2dip(getUnityActivity(), screenWidth), UIUtils.px2dip(getUnityActivity(), screenHeight))
                    .build();
        } else {
            // Portrait uses preset banner size 4 and sets no explicit image size.
            adSlot = new AdSlot.Builder().setSupportDeepLink(true).setBannerSize(4).build();
        }
        //加载广告
        bannerView.loadAd(adSlot, loadCallback);
    }
    private void setupContainer() {
        setUnityActivity(SDKBridge.getUnityPlayerActivity());
        if (getUnityActivity() != null) {
            // The container is built only once; later calls reuse it and leave initialized as it
            // was.
            if (bannerContainer == null) {
                // Only the exact meta value "TOP" puts the banner at top-centre; a missing or any
                // other value keeps it at bottom-centre.
                String gravity = MetaValueUtils.getMetaValue(getUnityActivity(), "sdk.banner.gravity");
                int bannerGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                if ("TOP".equals(gravity)) {
                    bannerGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                }
                // The layout is inflated with the ads activity's inflater but added to the Unity
                // activity's content.
                FrameLayout bannerContainerLayout = (FrameLayout) getAdsActivity().getLayoutInflater().inflate(R.layout.hf_activity_banner, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                // The wrapper fills the whole screen, while the inner container below wraps its
                // content and is placed by bannerGravity inside it.
                getUnityActivity().addContentView(bannerContainerLayout, params);
                bannerContainer = bannerContainerLayout.findViewById(R.id.hf_activity_banner_container);
                bannerContainer.setLayoutParams(new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        bannerGravity
                ));
                Log.d("t--",bannerContainerLayout.getLayoutParams().height+"|"+bannerContainerLayout.getLayoutParams().width);
                Log.d("t--",bannerContainer.getLayoutParams().toString());

                initialized = true;
            }
        } else {
            initialized = false;
            Log.e("BannerAdActivity", "init failed, unityActivity is null");
        }
    }
    @Override
    public void showAd() {

    }
    /**
     * config配置已存在时直接加载广告，否则等待config回调后再加载。
     */
    private void loadWhenConfigReady() {
        if (TTMediationAdSdk.configLoadSuccess()) {
            Log.e(TAG, "load ad 当前config配置存在，直接加载广告");
            loadBanner();
        } else {
            Log.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            //注册配置请求成功后的回调
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * The load callback for bannerView; it touches bannerContainer, so it needs setupContainer to
     * have succeeded first.
     */
    TTAdBannerLoadCallBack loadCallback = new TTAdBannerLoadCallBack() {
        @Override
        public void onAdFailedToLoad(AdError adError) {
            setAdStatusChange(AdStatus.onLoadAdError, "load error : " + adError.code + ", " + adError.message);
            // Clears the container so no stale banner stays on screen after a failed load.
            bannerContainer.removeAllViews();
        }

        @Override
        public void onAdLoaded() {
            // Replaces whatever is shown with the newly loaded view. No onLoadAdFinished status is
            // reported for banners.
            bannerContainer.removeAllViews();
            if (bannerView != null) {
                View bannerChild = bannerView.getBannerView();
                if (bannerChild != null) {
                    bannerContainer.addView(bannerChild);
                }
            }
        }
    };

    /**
     * Maps banner events to status changes; leaving the app and opening only write to the log.
     */
    TTAdBannerListener bannerListener = new TTAdBannerListener() {
        @Override
        public void onAdClicked() {
            setAdStatusChange(AdStatus.onClickAd);
        }

        @Override
        public void onAdClosed() {
            setAdStatusChange(AdStatus.onCloseAd);
        }

        @Override
        public void onAdLeftApplication() {
            LogUtil.d("banner onAdLeftApplication ");
        }

        @Override
        public void onAdOpened() {
            LogUtil.d("banner onAdOpened ");
        }

        @Override
        public void onAdShow() {
            setAdStatusChange(AdStatus.onShowAd);
        }
    };
    /**
     * 注册配置请求成功后的回调
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e(TAG, "load ad 在config 回调中加载广告");
            // Loads the banner once the mediation config has finished loading.
            loadBanner();
        }
    };
}
