/*
 * Holds the state that ad agents share. setUp stores the activity as the context, the Unity
 * activity and the ads activity, wraps the key in an AdUnitProp, keeps the listener, and then
 * calls the subclass's init. Subclasses report progress through setAdStatusChange, which logs each
 * status and updates the loading and cached flags that isLoading and isCached return. The two
 * activities start as the same object, and their setters can change them separately.
 */
package com.yb.adsdk.polysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Base of the ad agents. The host sets an agent up once, then calls loadAd, isReady and showAd.
 */
public abstract class AdAgent {
    public enum AdStatus {
        onLoadAdStart, onLoadAdFinished, onLoadAdError, onShowAd, onShowSkip, onClickAd, onCloseAd, onShowComplete, onShowAdError
    }

    /**
     * This is the simple name of the runtime subclass, so each agent logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected AdUnitProp mAdUnitProp;
    protected ChannelSDKListener mChannelSDKListener;

    private Activity unityActivity;
    private Activity adsActivity;
    /**
     * Both flags start false: a new agent is neither loading nor cached until a status arrives.
     */
    private boolean loading = false;
    private boolean cached = false;

    public abstract void init(Activity unityActivity);

    public abstract boolean isReady();

    public abstract void loadAd();

    public abstract void showAd();

    /**
     * init runs last, so a subclass can already use mContext, mAdUnitProp and mChannelSDKListener
     * inside it.
     */
    public void setUp(Activity activity, String adKey, ChannelSDKListener listener) {
        mContext = activity;
        setUnityActivity(activity);
        setAdsActivity(activity);
        mAdUnitProp = new AdUnitProp(adKey);
        mChannelSDKListener = listener;
        init(activity);
    }

    public void setAdStatusChange(AdStatus status) {
        // Logs the status followed by an empty message.
        setAdStatusChange(status, "");
    }

    /**
     * Loading lasts from a load start until it finishes or fails; a finished load stays cached
     * until the next show or error.
     */
    public void setAdStatusChange(AdStatus status, String message) {
        Log.d(TAG, "ad status: " + status + " " + message);
        switch (status) {
            case onLoadAdStart:
                loading = true;
                break;
            case onLoadAdFinished:
                loading = false;
                cached = true;
                break;
            case onLoadAdError:
                loading = false;
                cached = false;
                break;
            case onShowAd:
            case onShowAdError:
                cached = false;
                break;
            // Skip, click, close and show-complete are only logged and leave both flags as they
            // are. Example: start, then finished, then onShowAd ends with loading false and cached
            // false.
            default:
                break;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isCached() {
        return cached;
    }

    public Activity getUnityActivity() {
        return unityActivity;
    }

    public void setUnityActivity(Activity unityActivity) {
        this.unityActivity = unityActivity;
    }

    public Activity getAdsActivity() {
        return adsActivity;
    }

    public void setAdsActivity(Activity adsActivity) {
        this.adsActivity = adsActivity;
    }
}
