package com.yb.adsdk.polysdk;

/**
 * The host's own listener for the ad events that move the game on.
 */
public interface ChannelSDKListener {
    void onChannelShowSplashFinished();

    void onChannelRewarded(boolean rewarded);
}
