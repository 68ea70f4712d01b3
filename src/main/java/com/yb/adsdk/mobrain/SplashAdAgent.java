/*
 * Loads a splash ad into the splash activity and container supplied by SDKBridge, with a load
 * timeout. On success the ad is shown at once. A timeout, failure, skip or dismiss calls
 * jumpToMain, which tells the channel listener that the splash has finished. isReady returns false
 * and showAd does nothing, because display happens inside the load callback.
 */
package com.yb.adsdk.mobrain;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.yb.adsdk.polybridge.SDKBridge;
import com.yb.adsdk.polysdk.AdAgent;
import com.yb.adsdk.polyutils.LogUtil;

public class SplashAdAgent extends AdAgent {
    TTSplashAd splashAd;
    @Override
    public void init(Activity unityActivity) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void loadAd() {
        // There is no loading guard here, so each call reports a start and may send a new request.
        setAdStatusChange(AdStatus.onLoadAdStart);
        loadWhenConfigReady();
    }

    @Override
    public void showAd() {

    }

    private void loadWhenConfigReady() {
        //判断config配置是否存在，若存在直接加载；否则先请求config，再加载广告。
        if (TTMediationAdSdk.configLoadSuccess()) {
            Log.e(TAG, "load ad 当前config配置存在，直接加载广告");
            requestSplashAd();
        } else {
            Log.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            //注册配置请求成功后的回调
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e(TAG, "load ad 在config 回调中加载广告");
            requestSplashAd();
        }
    };
    /**
     * 步骤1:请求广告
     */

    private void requestSplashAd() {
        // A new splash ad is created for each request and bound to the bridge's splash activity;
        // splashListener must be attached before loading.
        splashAd = new TTSplashAd(SDKBridge.getSplashActivity(), mAdUnitProp.adKey);
        splashAd.setTTAdSplashListener(splashListener);//设置广告状态监听
        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAdSize(1080, 1920)
                .build();
        // 5000 is passed as the load timeout; when it runs out, onAdLoadTimeout is called instead
        // of a success.
        splashAd.loadAd(adSlot, loadCallback, 5000);
    }
    private void jumpToMain(){
        LogUtil.d("jumpToMainActivity");
        LogUtil.d(String.valueOf(mChannelSDKListener));
        // With no channel listener set, leaving the splash only writes to the log.
        if(mChannelSDKListener != null){
            mChannelSDKListener.onChannelShowSplashFinished();
        }
    }
    /*********************************广告请求回调***************************************/
    //请求广告的回调监听
    TTSplashAdLoadCallback loadCallback = new TTSplashAdLoadCallback() {
        @Override
        public void onAdLoadTimeout() {
            LogUtil.showToast(mContext,"start your MainActivity.");
            // A timeout is reported as a load error with no code.
            setAdStatusChange(AdStatus.onLoadAdError,"onAdLoadTimeout:");
            jumpToMain();
        }

        @Override
        public void onSplashAdLoadFail(AdError adError) {
            LogUtil.showToast(mContext,"start your MainActivity.");
            setAdStatusChange(AdStatus.onLoadAdError,"load error : " + adError.code + ", " + adError.message);
            jumpToMain();
        }

        @Override
        public void onSplashAdLoadSuccess() {
            setAdStatusChange(AdStatus.onLoadAdFinished);
            // Shows the ad directly in the bridge's splash container once it has loaded.
            if (splashAd != null) {
                //在开屏容器中展示广告
                splashAd.showAd(SDKBridge.getSplashContainer());
            }
        }
    };
    /*********************************开屏广告状态监听***************************************/
    TTSplashAdListener splashListener = new TTSplashAdListener() {
        @Override
        public void onAdShow() {
            LogUtil.d("开屏广告展示:");
            setAdStatusChange(AdStatus.onShowAd);
        }

        @Override
        public void onAdSkip() {
            LogUtil.d("开屏广告点击跳过按钮");
            setAdStatusChange(AdStatus.onShowSkip);
            // A skip reports onShowSkip and then leaves the splash at once.
            jumpToMain();
        }

        @Override
        public void onAdDismiss() {
            LogUtil.d("开屏广告倒计时结束关闭:");
            LogUtil.showToast(mContext,"开屏广告倒计时结束关闭.");
            // The normal end of the countdown leaves the splash without reporting a close status.
            jumpToMain();
        }

        @Override
        public void onAdClicked() {
            LogUtil.d("开屏广告被点击:");
            setAdStatusChange(AdStatus.onClickAd);
        }
    };
}
