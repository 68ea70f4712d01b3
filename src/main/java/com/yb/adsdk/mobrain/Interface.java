/*
 * Static start-up point for the mediation SDK. init runs the one-time SDK setup through
 * TTAdManagerHolder, then registers a callback that only logs when the config has loaded, so
 * loading starts at launch.
 */
package com.yb.adsdk.mobrain;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;

@Keep
public class Interface {
    public static  String TAG = "msdkInit";
    /**
     * Only logs; the ad agents register their own config callbacks to start loading.
     */
    private static TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e(TAG, "TTSettingConfig load finished");
        }
    }   ;
    public static void init(Context context,boolean isDebug,String agencyAppID,String appKey,String appName){
        //step1:初始化sdk
        TTAdManagerHolder.initSdk(context,isDebug,agencyAppID,appName);
        //step2:启动即加载配置，注册config回调
        TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
    }

}
