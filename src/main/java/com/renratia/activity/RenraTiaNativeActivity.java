/*
 * Sends activity callbacks on to registered listeners. System UI visibility and configuration
 * changes go to every UIChangeListener, and pause, resume and destroy go to every
 * LifecycleEventListener. The back key goes to a single BackButtonListener. Pause, resume and
 * configuration changes reach listeners after the superclass has handled them, but destroy reaches
 * them before super.onDestroy runs. pauseUnity and resumeUnity act directly on the mUnityPlayer
 * that comes from RenraTiaSystemActivity.
 */
package com.renratia.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity. It hands lifecycle, back key and UI changes on to the plug-in's
 * listeners (tiles, video players) and lets them pause and resume Unity.
 */
public class RenraTiaNativeActivity extends RenraTiaSystemActivity
{
    public interface LifecycleEventListener
    {
        public void onActivityDestroy();
        public void onActivityPause();
        public void onActivityResume();
    }

    public interface BackButtonListener
    {
        public boolean onBackButtonPressed();
    }

    public interface UIChangeListener
    {
        public void uiChanged(int state);
        public void configurationChanged(Configuration newConfig);
    }

    /**
     * Listeners are called in the order they were added. A listener added twice is called twice,
     * and each remove drops only its first occurrence.
     */
    private final List<LifecycleEventListener> mLifecycleEventListeners = new ArrayList<LifecycleEventListener>();
    private final List<UIChangeListener> mUIChangeListeners = new ArrayList<UIChangeListener>();
    /**
     * Only one back-button listener is held, so setting another one replaces it. Setting null
     * sends the back key to the default handling.
     */
    private BackButtonListener mBackButtonListener;

    public void addLifecycleEventListener (LifecycleEventListener listener)
    {
        mLifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener (LifecycleEventListener listener)
    {
        mLifecycleEventListeners.remove(listener);
    }

    public void setBackButtonListener (BackButtonListener listener)
    {
        mBackButtonListener = listener;
    }

    public void addUIChangeListener (UIChangeListener listener)
    {
        mUIChangeListeners.add(listener);
    }

    public void removeUIChangeListener (UIChangeListener listener)
    {
        mUIChangeListeners.remove(listener);
    }

    public void pauseUnity ()
    {
        mUnityPlayer.pause();
    }

    public void resumeUnity ()
    {
        mUnityPlayer.resume();
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Installed once on the decor view after super.onCreate has set up the window. The raw
        // visibility flags pass through to each listener unchanged.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange (int visibility)
            {
                // Listeners may remove themselves while being called, so a copy is walked.
                for (UIChangeListener listener : new ArrayList<UIChangeListener>(mUIChangeListeners))
                    listener.uiChanged(visibility);
            }
        });
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        // The superclass handles the change first, and then every listener receives the same
        // Configuration object.
        super.onConfigurationChanged(newConfig);
        for (UIChangeListener listener : new ArrayList<UIChangeListener>(mUIChangeListeners))
            listener.configurationChanged(newConfig);
    }

    @Override
    public void onPause ()
    {
        super.onPause();
        // The listeners run after the superclass pause, in the order they were added.
        for (LifecycleEventListener listener : new ArrayList<LifecycleEventListener>(mLifecycleEventListeners))
            listener.onActivityPause();
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        // The listeners run after the superclass resume, in the order they were added.
        for (LifecycleEventListener listener : new ArrayList<LifecycleEventListener>(mLifecycleEventListeners))
            listener.onActivityResume();
    }

    @Override
    public void onDestroy ()
    {
        // This runs in the opposite order to pause and resume: listeners hear of the destroy while
        // the activity is still intact, before the superclass tears it down.
        for (LifecycleEventListener listener : new ArrayList<LifecycleEventListener>(mLifecycleEventListeners))
            listener.onActivityDestroy();
        super.onDestroy();
    }

    /**
     * The back key goes to the back-button listener first; when it does not take it, the key goes
     * on as any other key.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Only KEYCODE_BACK asks the listener. Because of short-circuit evaluation,
        // onBackButtonPressed is never called when no listener is set. Example: BACK with a
        // listener that returns true returns true here, while any other key skips the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackButtonListener != null && mBackButtonListener.onBackButtonPressed())
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
