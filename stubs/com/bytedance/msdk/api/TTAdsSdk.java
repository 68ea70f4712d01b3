/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api;

import android.content.Context;

public class TTAdsSdk {
    public static void initialize(Context context, TTAdConfig config) {
        TTMediationAdSdk.onConfigLoaded();
    }
}
