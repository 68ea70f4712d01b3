/*
 * Shows a clickable image tile in a corner of the current activity's content view and tracks
 * whether that activity can be used. When the current Unity activity is a RenraTiaNativeActivity,
 * the constructor registers a lifecycle listener on it. That listener keeps activityIsAlive in
 * step with pause, resume and destroy, and drops the tile and activity on destroy. showCornerTile
 * checks that flag and tileIsVisible on the caller's thread. It then builds the tile once on the
 * UI thread, adds it beside the view ViewUtil.getLeafView returns, and makes it visible.
 * tileIsVisible and logState read the same tile and root container to report its state.
 */
package com.renratia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.renratia.Logging;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.ViewUtil;
import com.unity3d.player.UnityPlayer;

public class Tile {

    public ImageView tile;
    public Spring spring;
    public SpringSystem springSystem;

    /**
     * This class assigns it only when clearing it on destroy. getRootContainer and showCornerTile
     * dereference it, so it must hold the activity before either runs.
     */
    public Activity activity;

    /**
     * False after pause or destroy, true after resume. Only the lifecycle listener changes it, and
     * only when that listener was registered.
     */
    protected Boolean activityIsAlive = true;

    public Tile() {
        Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity instanceof RenraTiaNativeActivity) {
            ((RenraTiaNativeActivity) currentActivity).addLifecycleEventListener(new RenraTiaNativeActivity.LifecycleEventListener() {
                @Override
                public void onActivityDestroy() {
                    activityIsAlive = false;
                    tile = null;
                    activity = null;
                }

                @Override
                public void onActivityPause() {
                    activityIsAlive = false;
                }

                @Override
                public void onActivityResume() {
                    activityIsAlive = true;
                }
            });
        } else {
            // Without the listener, activityIsAlive stays true for the life of this object.
            Logging.log(this.getClass().getSimpleName(), "Failed to set LifeCycleEventListener for Activity. Class name: " + UnityPlayer.currentActivity.getClass().getSimpleName());
        }
    }

    @SuppressLint("ResourceType")
    public ViewGroup getRootContainer() {
        // Returns the parent of the view getLeafView finds under the content view, the same group
        // showCornerTile adds the tile to.
        ViewGroup rootContent = activity.findViewById(android.R.id.content);
        View childView = ViewUtil.getLeafView(rootContent);
        return (ViewGroup) (childView.getParent());
    }

    @SuppressLint("WrongConstant")
    public void logState(String tag) {
        // Builds one line with the lifecycle flag, tile presence and visibility, and the screen
        // size from the current Unity activity. It then appends the tile's position, size,
        // visibility and alpha, or a note that the tile is null.
        StringBuilder logStringBuilder = new StringBuilder(String.format("Activity is alive: %s, tile: %s, isVisible: %s, ",
                activityIsAlive ? "true" : "false",
                tile == null ? "null" : "exists",
                tileIsVisible() ? "true" : "false"));

        logStringBuilder.append(String.format("ScreenDimension x: %s, y: %s",
                ViewUtil.getScreenDimension(UnityPlayer.currentActivity).x,
                ViewUtil.getScreenDimension(UnityPlayer.currentActivity).y));

        if (tile != null) {
            logStringBuilder.append(String.format("Tile x: %s, y: %s, h: %s, w: %s, visible: %s, alpha: %s",
                    tile.getX(),
                    tile.getY(),
                    tile.getHeight(),
                    tile.getWidth(),
                    tile.getVisibility() == View.VISIBLE,
                    tile.getAlpha()
            ));
        } else {
            logStringBuilder.append("Tile is null.");
        }

        Logging.log(tag, logStringBuilder.toString());
    }

    @SuppressLint("WrongConstant")
    public Boolean tileIsVisible() {
        // True only when the tile exists, is VISIBLE and its top edge lies above the root
        // container's height, so a tile pushed below the bottom counts as hidden. &&
        // short-circuits, so a null tile never reaches getY.
        return (tile != null && tile.getVisibility() == View.VISIBLE) &&
                (tile.getY() < ViewUtil.getViewDimension(getRootContainer()).y);
    }

    /**
     * Shows the tile in a corner of the root container, placed by gravity. The tile is built and
     * attached once, with the drawable named by drawableName and onTap as its click listener.
     */
    protected void showCornerTile(final String tag, final String drawableName, final int gravity, final View.OnClickListener onTap) {
        // When the activity is gone or the tile is already visible, this only logs the state.
        if (activityIsAlive && !tileIsVisible()) {
            // The checks above run on the caller's thread, while creating and attaching views
            // happens here on the UI thread, since Android views may only be changed there.
            activity.runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {

                            Logging.log(tag, "Adding tile to root view.");

                            // The tile is built and attached once; later calls reuse it.
                            if (tile == null) {
                                Logging.log(tag, "Initializing tile: " + drawableName);

                                // Created with the activity as its context; the destroy listener
                                // clears this field together with activity.
                                tile = new ImageView(activity);

                                // generate layout
                                FrameLayout.LayoutParams tileParams =
                                        new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.WRAP_CONTENT,
                                            FrameLayout.LayoutParams.WRAP_CONTENT
                                        );

                                // add margins
                                int dp10ToPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        10,
                                        activity.getResources().getDisplayMetrics());

	                            tileParams.setMargins(dp10ToPixels, dp10ToPixels, dp10ToPixels, dp10ToPixels);

                                // applyDimension scales by display density: at 2.0, 10dp is 20 px
                                // and 4dp is 8 px. The int cast drops fractions.
                                int dp4ToPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        4,
                                        activity.getResources().getDisplayMetrics());

                                tile.setPadding(dp4ToPixels, dp4ToPixels, dp4ToPixels, dp4ToPixels);

                                // Gravity picks the corner, for example Gravity.TOP | Gravity.END
                                // for the top right, and the margins keep the tile off both edges.
                                tileParams.gravity = gravity;

                                // apply layout
                                tile.setLayoutParams(tileParams);

	                            // setup visual style
                                tile.setScaleType(ImageView.ScaleType.CENTER);
                                tile.setBackgroundColor(Color.TRANSPARENT);

                                // The drawable is looked up by name at run time.
                                tile.setImageResource(ResourceUtil.getResourceIdentifier(activity, drawableName, ResourceUtil.DefType.drawable));

                                // The drawable and onTap are set only when the tile is first
                                // built, so a later call with a different listener or drawable
                                // keeps the first ones.
                                tile.setOnClickListener(onTap);

                                // The tile becomes a sibling of the view getLeafView returns.
                                // Added last, it draws after that view.
                                View rootView = ViewUtil.getLeafView(activity.findViewById(android.R.id.content));

                                ViewGroup parent = (ViewGroup)rootView.getParent();
                                parent.addView(tile);
                            }

                            // On the first show no layout pass has run yet, so both values are 0.
                            Logging.log(tag, "Showing tile. Tiles current dimensions. h: " + tile.getHeight() + ", w: " + tile.getWidth());


                            // Set on every call, so a tile that exists but was hidden is shown
                            // again without being rebuilt.
                            tile.setVisibility(View.VISIBLE);

                        }
                    }
            );
        }
        else {
            logState(tag);
        }
    }
}
