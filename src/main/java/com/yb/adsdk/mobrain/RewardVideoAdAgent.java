/*
 * Loads and shows rewarded video ads. init stores the activity that is used later for orientation
 * and for showing. loadAd returns early while a load is running, reports the start, and requests a
 * video once the mediation config is available. The loaded ad is reported as finished when it is
 * cached, showAd plays it with rewardListener, and onRewardVerify passes the verification result
 * to the channel listener.
 */
package com.yb.adsdk.mobrain;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.yb.adsdk.polysdk.AdAgent;
import com.yb.adsdk.polyutils.LogUtil;

public class RewardVideoAdAgent extends AdAgent {

    private TTRewardAd rewardVideoAd;
    @Override
    public void init(Activity unityActivity) {
        // Stores the given activity as the ads activity, which requestRewardVideo and showAd read;
        // this needs to run before a load.
        setAdsActivity(unityActivity);
    }

    @Override
    public boolean isReady() {
        return isCached();
    }

    @Override
    public void loadAd() {
        // Keeps a second loadAd from starting a duplicate request while one is in progress.
        if(isLoading()){
            return;
        }
        setAdStatusChange(AdStatus.onLoadAdStart);
        loadWhenConfigReady();
    }

    @Override
    public void showAd() {
        // rewardVideoAd is set only by requestRewardVideo, so a load has to come first. An ad that
        // is not ready is only logged.
        if(rewardVideoAd.isReady()){
            LogUtil.d("预备播放mttRewardVideoAd");
            rewardVideoAd.showRewardAd(getAdsActivity(), rewardListener);
        }else {
            Log.e(TAG, "is not ready");
        }
    }

    private void loadWhenConfigReady() {
        //判断config配置是否存在，若存在直接加载；否则先请求config，再加载广告。
        if (TTMediationAdSdk.configLoadSuccess()) {
            Log.e(TAG, "load ad 当前config配置存在，直接加载广告");
            requestRewardVideo();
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
            // Runs the pending rewarded request once the mediation config has loaded.
            requestRewardVideo();
        }
    };
    /**
     * 步骤1:请求广告
     */

    private void requestRewardVideo() {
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
        //创建TTRewardAd对象
        rewardVideoAd = new TTRewardAd(mContext,mAdUnitProp.adKey);
        // The orientation of the activity stored in init decides the requested playback
        // orientation.
        Configuration configuration = getAdsActivity().getResources().getConfiguration();

        //激励视频广告参数
        AdSlot adSlot = new AdSlot.Builder()

                .setTTVideoOption(videoOptionCSJ)
                .setSupportDeepLink(true)
                .setRewardName("虚空") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("user233")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(configuration.orientation) //期望视频的播放方向
                .build();
        //请求激励视频广告
        rewardVideoAd.loadRewardAd(adSlot,loadCallback);
    }
    /**
     * Success is reported only when the video is cached; the plain load callback just logs.
     */
    private final TTRewardedAdLoadCallback loadCallback = new TTRewardedAdLoadCallback() {
        @Override
        public void onRewardVideoAdLoad() {
            LogUtil.d("onRewardVideoAdLoad....加载成功");
        }

        @Override
        public void onRewardVideoCached() {
            LogUtil.d("onRewardVideoAdLoad....缓存成功");
            setAdStatusChange(AdStatus.onLoadAdFinished);
        }

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            // The same message is both logged and sent with the error status.
            String message = "请先加载广告失败：code=" + adError.code + ",msg=" + adError.message;
            LogUtil.d(message);
            setAdStatusChange(AdStatus.onLoadAdError,message);
        }
    };
    /**
     * 激励视频广告播放监听
     */
    private final TTRewardedAdListener rewardListener = new TTRewardedAdListener() {
        @Override
        public void onRewardedAdShow() {
            setAdStatusChange(AdStatus.onShowAd);
        }

        /**
         * 广告的点击回调
         */
        @Override
        public void onRewardClick() {
            setAdStatusChange(AdStatus.onClickAd);
        }

        /**
         * 奖励验证回调，通知渠道发放奖励
         */
        @Override
        public void onRewardVerify(RewardItem item) {
            // The channel is told whether the ad network verified the reward. Nothing is reported
            // when no channel listener is set.
            if(mChannelSDKListener != null){
                mChannelSDKListener.onChannelRewarded(item.rewardVerify());
            }
        }

        @Override
        public void onRewardedAdClosed() {
            setAdStatusChange(AdStatus.onCloseAd);
        }

        @Override
        public void onVideoComplete() {
            // Marks that the video played to the end; the reward is reported separately through
            // onRewardVerify.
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
