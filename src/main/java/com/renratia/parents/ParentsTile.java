/*
 * Shows and hides a top-left corner tile on the Unity activity and turns taps on it into a
 * parents-tap message for the Unity controller. Showing uses the inherited showCornerTile with a
 * tap listener. Hiding runs only while the activity is alive and the tile is visible. lastClick is
 * the state the listener shares across taps to drop repeats.
 */
package com.renratia.parents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.renratia.Logging;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.UnityMessenger;
import com.renratia.view.Tile;
import com.unity3d.player.UnityPlayer;

public class ParentsTile extends Tile {

    public static final String TAG = "ParentsTile";
    boolean clickable = true;
    /**
     * Set when the object is created, so a tap within the first second after construction is also
     * dropped.
     */
    public long lastClick = System.currentTimeMillis();
    public String url = null;


    public ParentsTile(Activity act) {
        this.activity = UnityPlayer.currentActivity;
    }


    public void HideParentsTile() {
        Logging.log(ParentsTile.TAG, "HideParentsTile called.");

        if (activityIsAlive && tileIsVisible()) {
            // View changes have to be posted to the UI thread, and GONE also takes the tile out of
            // layout.
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Logging.log(ParentsTile.TAG, "Hiding Parentstile on UI Thread.");
                            tile.setVisibility(View.GONE);
                        }
                    }
            );

        }
    }

    @SuppressLint("RtlHardcoded")
    public void ShowParentsTile() {
        Logging.log(ParentsTile.TAG, "ParentsTile.ShowParentsTile(): ShowParentsTile called.");

        showCornerTile(ParentsTile.TAG, ResourceUtil.forparents, Gravity.LEFT | Gravity.TOP, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long now = System.currentTimeMillis();

                // ignore taps that follow the previous one within a second
                if ((now - lastClick) >= 1000) {
                    // lastClick moves only when a tap is accepted. For example, taps at 0, 600 and
                    // 1100 ms send messages at 0 and 1100 only.
                    lastClick = now;
                    UnityMessenger.sendMessage(UnityMessenger.GO_CONTROLLER, UnityMessenger.CONTROLLER_ON_PARENTS_TAP, "OK");
                }

            }
        });
    }
}
