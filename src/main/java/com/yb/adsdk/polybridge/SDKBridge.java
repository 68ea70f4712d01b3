/*
 * Gives ad code Unity's current activity, which serves as both the main activity and the splash
 * activity, and that activity's content view as the splash container.
 */
package com.yb.adsdk.polybridge;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

public class SDKBridge {
    public static Activity getUnityPlayerActivity() {
        return UnityPlayer.currentActivity;
    }

    public static Activity getSplashActivity() {
        return getUnityPlayerActivity();
    }

    public static ViewGroup getSplashContainer() {
        return getSplashActivity().findViewById(android.R.id.content);
    }
}
