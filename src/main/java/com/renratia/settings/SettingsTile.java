/*
 * Shows a settings button in the top-right corner of the Unity activity and sends each accepted
 * tap to the Unity controller as a settings-tap message, with at most one tap per second. Hiding
 * is posted to the UI thread. Under a RenraTiaNativeActivity the tile listens for lifecycle
 * events, and on resume it redraws and relays out a tile whose alpha is above zero; pause and
 * destroy only log.
 */
package com.renratia.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.renratia.Logging;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.UnityMessenger;
import com.renratia.view.Tile;
import com.unity3d.player.UnityPlayer;

public class SettingsTile extends Tile implements RenraTiaNativeActivity.LifecycleEventListener {
    public static final String TAG = "SettingsTile";
    /**
     * Set at construction, so a tap within the first second after the tile is created is also
     * dropped.
     */
    public long lastClick = System.currentTimeMillis();
    public String url = null;
    boolean clickable = true;

    public SettingsTile(Activity activity) {
        this.activity = UnityPlayer.currentActivity;
        init();
    }

    private void init() {
        // Only a RenraTiaNativeActivity delivers lifecycle callbacks; under any other activity,
        // onActivityResume never runs and no relayout follows a resume.
        if (activity instanceof RenraTiaNativeActivity) {
            ((RenraTiaNativeActivity) activity).addLifecycleEventListener(this);
        }
    }

    private void relayout() {
        ImageView tile = this.tile;
        // A tile with zero alpha is skipped; view calls are posted through runOnUiThread because
        // views must be changed on the UI thread.
        if (tile != null && tile.getAlpha() > 0.0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SettingsTile.this.tile.invalidate();
                    SettingsTile.this.tile.requestLayout();
                }
            });
        }
    }

    @SuppressLint("RtlHardcoded")
    public void ShowSettingsTile() {
        Logging.log(TAG, "ShowSettingsTile called.");

        // Absolute RIGHT rather than END is what the RtlHardcoded suppression covers.
        showCornerTile(TAG, ResourceUtil.settings, Gravity.RIGHT | Gravity.TOP, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = System.currentTimeMillis();

                // ignore taps that follow the previous one within a second
                if ((now - lastClick) >= 1000) {
                    // Only accepted taps move lastClick: with lastClick at 5000, a tap at 5800 is
                    // dropped and a tap at 6000 is sent.
                    lastClick = now;
                    UnityMessenger.sendMessage(UnityMessenger.GO_CONTROLLER, UnityMessenger.CONTROLLER_ON_SETTINGS_TAP, "OK");
                }
            }
        });
    }

    public void HideSettingsTile() {
        Logging.log(TAG, "HideSettingsTile called.");


        if (activityIsAlive && tileIsVisible()) {
            activity.runOnUiThread(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    Logging.log(TAG,"Hiding Settingstile on UI Thread.");
                    // GONE also drops the tile's layout space, unlike INVISIBLE.
                    tile.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public void onActivityDestroy() {
        Logging.log(TAG, "onActivityDestroy()");
    }

    @Override
    public void onActivityPause() {
        Logging.log(TAG, "onActivityPause()");
    }

    @Override
    public void onActivityResume() {
        Logging.log(TAG, "onActivityResume()");
        if (tile != null) {
            relayout();
        }
    }
}
