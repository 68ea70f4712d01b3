package com.yb.adsdk.polysdk;

public class RemoteConfig {
    /** Banner refresh interval in milliseconds. */
    public static int BANNER_REFRESH_TIME = 30000;
}
