/*
 * Initializes the mediation SDK at most once per process. A static flag makes every call after the
 * first do nothing, even when it passes different arguments.
 */
package com.yb.adsdk.mobrain;

import android.content.Context;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTAdsSdk;

public class TTAdManagerHolder {
    private static boolean sInit = false;

    public static void initSdk(Context context,boolean isDebug,String agencyAppID,String appName) {
        initSdkOnce(context, isDebug, agencyAppID, appName);
    }

    private static void initSdkOnce(Context context,boolean isDebug,String agencyAppID,String appName) {
        // After the first successful call sInit stays true, so the arguments of later calls are
        // ignored.
        if (!sInit) {
            TTAdConfig ttAdConfig = buildConfig(isDebug, agencyAppID, appName);
            TTAdsSdk.initialize(context, ttAdConfig);
            sInit = true;
        }
    }

    /**
     * Builds the SDK config from the app id and name. isDebug controls only the debug logging; the
     * other options are fixed values.
     */
    private static TTAdConfig buildConfig(boolean isDebug,String agencyAppID,String appName) {
        return new TTAdConfig.Builder()
                .appId(agencyAppID)
                .appName(appName)
                .setPublisherDid("开发者传递的did字段:PublisherDid")
                .isPanglePaid(false)
                .openDebugLog(isDebug)
                .usePangleTextureView(true)
                .setPangleTitleBarTheme(1)
                .allowPangleShowNotify(true)
                .allowPangleShowPageWhenScreenLock(true)
                .setPangleDirectDownloadNetworkType(4, 5, 3)
                .needPangleClearTaskReset()
                .build();
    }


}
