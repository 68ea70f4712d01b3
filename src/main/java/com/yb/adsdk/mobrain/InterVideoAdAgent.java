/*
 * Loads and plays full-screen video ads. loadAd returns early while a load is already in progress,
 * reports the start, then requests a video at once if the mediation config is present, or after
 * the config callback. requestFullVideo creates a new TTFullVideoAd for each request, and
 * loadCallback reports the load as finished only when the video is cached. isReady uses the base
 * class's isCached. showAd plays the current ad with fullVideoListener, which turns playback
 * events into status changes.
 */
package com.yb.adsdk.mobrain;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.BaiduExtraOptions;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.yb.adsdk.polysdk.AdAgent;
import com.yb.adsdk.polyutils.LogUtil;

public class InterVideoAdAgent extends AdAgent {
    private TTFullVideoAd fullVideoAd;
    @Override
    public void init(Activity unityActivity) {

    }

    @Override
    public boolean isReady() {
        // Uses the base class's cache state rather than asking fullVideoAd.
        return isCached();
    }

    @Override
    public void loadAd() {
        // A second loadAd while one is running does nothing, so no extra request or start status
        // is sent.
        if(isLoading()){
            return;
        }
        setAdStatusChange(AdStatus.onLoadAdStart);
        loadWhenConfigReady();
    }

    @Override
    public void showAd() {
        // fullVideoAd is only set by requestFullVideo, so showAd needs a load to have run first. A
        // not-ready ad is only logged.
        if(fullVideoAd.isReady()){
            LogUtil.d("预备播放mttFullVideoAd");
            fullVideoAd.showFullAd(getAdsActivity(), fullVideoListener);
        }else {
            Log.e(TAG, "is not ready");
        }
    }

    private void loadWhenConfigReady() {
        //判断config配置是否存在，若存在直接加载；否则先请求config，再加载广告。
        if (TTMediationAdSdk.configLoadSuccess()) {
            Log.e(TAG, "load ad 当前config配置存在，直接加载广告");
            requestFullVideo();
        } else {
            Log.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            //注册配置请求成功后的回调
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Starts the pending video request once the mediation config has loaded.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e(TAG, "load ad 在config 回调中加载广告");
            requestFullVideo();
        }
    };
    /**
     * 步骤1:请求广告
     */

    private void requestFullVideo() {
        //视频参数
        TTVideoOption videoOptionCSJ = new TTVideoOption.Builder()
                //代码位是否静音
                .setMuted(false)
                .setAdmobAppVolume(1)      //Admob全局音量
                .setGDTExtraOption(new GDTExtraOption.Builder() //优量汇的额外参数设置
                        .setGDTAutoPlayMuted(false) //GDT控制自动播放状态下是否静音
                        .setGDTDetailPageMuted(true) //GDT控制视频详情页是否静音
                        .setGDTEnableDetailPage(true)   //GDT控制是否允许视频详情页
                        .setGDTEnableUserControl(false) //GDT控制是否启用平台用户控制
                        .setGDTMaxVideoDuration(60) //GDT设置代码位最大视频时长
                        .setGDTMinVideoDuration(10) //GDT设置代码位最小视频时长
                        .setAutoPlayPolicy(1) //自动播放策略设置
                        .build())
                .build();
        BaiduExtraOptions baiduOption = new BaiduExtraOptions.Builder()
                .setGDTExtraOption(2)
                .setCacheVideoOnlyWifi(true)
                .build();
        //创建TTFullVideoAd对象
        fullVideoAd = new TTFullVideoAd(getAdsActivity(), mAdUnitProp.adKey);
        // The ads activity's current orientation is passed to the slot as the orientation the
        // video should play in.
        Configuration configuration = getAdsActivity().getResources().getConfiguration();
        //全屏视频广告参数
        AdSlot adSlot = new AdSlot.Builder()

                .setTTVideoOption(videoOptionCSJ)
                .setSupportDeepLink(true)
                .setAdStyleType(1)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(configuration.orientation) //期望视频的播放方向
                .build();
        //请求全屏视频广告
        fullVideoAd.loadFullAd(adSlot, loadCallback);
    }
    /**
     * Load results for requestFullVideo; success is reported only on the cached callback, not on
     * the plain load callback.
     */
    TTFullVideoAdLoadCallback loadCallback = new TTFullVideoAdLoadCallback() {
        @Override
        public void onFullVideoAdLoad() {
            // Only writes to the log; the finished status waits until the video is cached.
            LogUtil.d("onFullVideoAdLoad....加载成功");
        }

        @Override
        public void onFullVideoCached() {
            LogUtil.d("onFullVideoCached....缓存成功");
            setAdStatusChange(AdStatus.onLoadAdFinished);
        }

        @Override
        public void onFullVideoLoadFail(AdError adError) {
            // Reports failure with the ad error's code and message.
            setAdStatusChange(AdStatus.onLoadAdError, "load error : " + adError.code + ", " + adError.message);
        }
    };
    /**
     * 全屏视频广告播放监听
     */
    TTFullVideoAdListener fullVideoListener = new TTFullVideoAdListener() {
        @Override
        public void onFullVideoAdShow() {
            setAdStatusChange(AdStatus.onShowAd);
        }

        @Override
        public void onFullVideoAdClick() {
            setAdStatusChange(AdStatus.onClickAd);
        }

        @Override
        public void onFullVideoAdClosed() {
            setAdStatusChange(AdStatus.onCloseAd);
        }

        @Override
        public void onVideoComplete() {
            // Reported when the video plays to the end, separately from the close event.
            setAdStatusChange(AdStatus.onShowComplete);
        }

        @Override
        public void onVideoError() {
            setAdStatusChange(AdStatus.onShowAdError);
        }

        /**
         * 视频跳过回调
         */
        @Override
        public void onSkippedVideo() {
            LogUtil.d("跳过视频");
        }
    };
}
