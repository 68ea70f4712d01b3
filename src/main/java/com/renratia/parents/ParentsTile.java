package com.renratia.parents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renratia.Logging;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.UnityMessenger;
import com.renratia.utils.ViewUtil;
import com.renratia.view.Tile;
import com.unity3d.player.UnityPlayer;

public class ParentsTile extends Tile {

    public static final String TAG = "ParentsTile";
    boolean clickable = true;
    /**
     * Starts at construction time, so a tap within one second of the tile being created is ignored
     * as well.
     */
    public long lastClick = System.currentTimeMillis();
    public String url = null;


    /**
     * The tile binds to the activity Unity currently holds.
     */
    public ParentsTile(Activity act) {
        this.activity = UnityPlayer.currentActivity;
    }


    public void HideParentsTile() {
        Logging.log(ParentsTile.TAG, "HideParentsTile called.");

        // Views may only be changed on the UI thread, so the change is posted there.
        if (activityIsAlive && tileIsVisible()) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Logging.log(ParentsTile.TAG, "Hiding Parentstile on UI Thread.");
                            // GONE leaves the tile attached, so a later show only flips visibility
                            // and reuses it.
                            tile.setVisibility(View.GONE);
                        }
                    }
            );

        }
    }

    /**
     * The suppression covers the LEFT gravity below.
     */
    @SuppressLint("RtlHardcoded")
    public void ShowParentsTile() {
        Logging.log(ParentsTile.TAG, "ParentsTile.ShowParentsTile(): ShowParentsTile called.");

        // When the activity is gone or the tile is already visible, this only logs the state.
        if (activityIsAlive && !tileIsVisible()) {
            activity.runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {

                            Logging.log(ParentsTile.TAG, "ParentsTile.ShowParentsTile(): Adding tile to root view.");

                            // The tile is built and attached once; later calls reuse it.
                            if (tile == null) {
                                Logging.log(ParentsTile.TAG, "ParentsTile.ShowParentsTile(): Initializing tile: " + url);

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

                                // LEFT rather than START keeps the tile top-left in right-to-left
                                // layouts too.
                                tileParams.gravity = Gravity.LEFT | Gravity.TOP;

                                // apply layout
                                tile.setLayoutParams(tileParams);

	                            // setup visual style
                                tile.setScaleType(ImageView.ScaleType.CENTER);
                                tile.setBackgroundColor(Color.TRANSPARENT);

                                // The drawable is looked up by name at run time.
                                tile.setImageResource(ResourceUtil.getResourceIdentifier(activity, "forparents", ResourceUtil.DefType.drawable));

                                tile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        long now = System.currentTimeMillis();

                                        // ignore taps that follow the previous one within a second
                                        if ((now - lastClick) >= 1000) {
                                            // Only accepted taps move lastClick, so steady rapid
                                            // tapping still gets through once per second.
                                            lastClick = now;
                                            UnityMessenger.sendMessage("TocaGrowTool", "OnParentsTap", "OK");
                                        }

                                    }
                                });

                                // The tile becomes a sibling of the view getLeafView returns.
                                // Added last, it draws after that view.
                                View rootView = ViewUtil.getLeafView((ViewGroup) activity.findViewById(android.R.id.content));

                                ViewGroup parent = (ViewGroup)rootView.getParent();
                                parent.addView(tile);
                            }

                            // On the first show no layout pass has run yet, so both values are 0.
                            Logging.log(ParentsTile.TAG, "Calling parents tile animate(). Tiles current dimensions. h: " + tile.getHeight() + ", w: " + tile.getWidth());


                            tile.setVisibility(View.VISIBLE);

                        }
                    }
            );
        }
        else {
            logState(ParentsTile.TAG);
        }
    }
}
