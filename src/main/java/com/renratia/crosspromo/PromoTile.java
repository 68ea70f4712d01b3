/*
 * Shows a promotional image tile over the Unity activity's root container and slides it in and out
 * with a Rebound spring. ShowPromoTile creates the ImageView once, attaches it and starts
 * DownloadImageTask. That task's onPostExecute sizes the tile to the bitmap through remeasure,
 * whose pre-draw listener calls animate to raise the tile from the bottom edge. HidePromoTile
 * clears isShowingTile and animates the tile back below the bottom edge. isShowingTile is shared
 * across threads, so a download that finishes after a hide sees it cleared and discards its
 * bitmap; taps on the tile are forwarded to Unity as a message.
 */
package com.renratia.crosspromo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.facebook.rebound.SpringSystem;
import com.renratia.Logging;
import com.renratia.utils.TileAnimationSpring;
import com.renratia.utils.UnityMessenger;
import com.renratia.utils.ViewUtil;
import com.renratia.view.Tile;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PromoTile extends Tile {

    public static final String TAG = "PromoTile";
    public TileAnimationSpring springListener;
    /**
     * Minimum gap in milliseconds between two taps that are forwarded to Unity.
     */
    private static final int CLICK_THRESHOLD = 1000;
    boolean clickable = true;

    /**
     * True below API 19 (KitKat); it is only handed on to TileAnimationSpring.
     */
    public Boolean legacyFrameLayout = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    /**
     * Starts at construction time, so taps within the first second after the object is built are
     * ignored as well.
     */
    public long lastClick = System.currentTimeMillis();

    /**
     * Set true when the background download starts and false when its result is delivered on the
     * UI thread.
     */
    public AtomicBoolean isLoadingImage = new AtomicBoolean(false);
    /**
     * Written from whatever thread calls show or hide and read in onPostExecute on the UI thread,
     * hence atomic.
     */
    public AtomicBoolean isShowingTile = new AtomicBoolean(false);

    public PromoTile(Activity activity) {
        super();
        this.activity = UnityPlayer.currentActivity;
        init();
    }
    /**
     * Hides promoTile off-screen.
     */
    public void HidePromoTile() {
        logState(TAG);
        // Cleared first so a download still in flight drops its bitmap in onPostExecute instead of
        // showing it.
        isShowingTile.set(false);
        // Nothing is animated when the activity is gone or the tile is not on screen.
        if(activityIsAlive && tileIsVisible()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Slides from the current Y down to the root container's height, just below
                    // its bottom edge; for a tile at 1770 in a 1920-high container this is
                    // animate(1770, 1920).
                    animate((int)tile.getY(), ViewUtil.getViewDimension(getRootContainer()).y);
                }
            });
        }
    }

    /**
     * Shows promo tile, loads the image from the url passed in.
     * @param url Url to image.
     */
    public void ShowPromoTile(final String url) {

        Logging.log(TAG, "PromoTile.ShowPromoTile(): ShowPromoTile called with url: " + (url != null ? url : "null") + ".");
        logState(TAG);
        // Proceeds only when no show is pending and the tile is not already visible; otherwise the
        // call only logs.
        if(!isShowingTile.get() && !tileIsVisible()) {

            Logging.log(TAG, "isShowingTile sets to true...");
            // Set before the UI runnable is posted, so a second call made before it runs is
            // rejected by the guard above instead of starting another download.
            isShowingTile.set(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logging.log(TAG, "PromoTile run...");
                    logState(TAG);

                    // No need to create the view every time...
                    if(tile == null) {
                        Logging.log(TAG, "PromoTile.ShowPromoTile(): Adding new tile to root view.");
                        // Built once and kept in the inherited tile field; later shows reuse it
                        // and only reload the image.
                        tile = new ImageView(activity);
                        tile.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        tile.setScaleType(ImageView.ScaleType.CENTER);
                        tile.setBackgroundColor(Color.TRANSPARENT);
                        // Starts fully transparent; remeasure makes it opaque only after a bitmap
                        // has been decoded.
                        tile.setAlpha(0f);

                        tile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: with lastClick 5000, a tap at 5600 gives 600 < 1000 and
                                // is dropped, while a tap at 6200 is forwarded and becomes the new
                                // lastClick; dropped taps never move lastClick.
                                long clickTime = System.currentTimeMillis();

                                // Ignore clicks that come too soon after the previous one.
                                if (clickTime - lastClick < CLICK_THRESHOLD) {
                                    Logging.log(TAG, "Click on promo icon to close to previous one. Ignoring this...");
                                    return;
                                }
                                Logging.log(TAG, String.format("Promo icon clicked. clickTime: %s, threshold: %s, lastClick: %s", clickTime, CLICK_THRESHOLD, lastClick));
                                lastClick = clickTime;

                                UnityMessenger.sendMessage(UnityMessenger.GO_CONTROLLER, UnityMessenger.CONTROLLER_ON_PROMO_TAP, "OK");
                            }
                        });

                        // Added only when the view is created, so the root container holds at most
                        // one tile from this object.
                        getRootContainer().addView(tile);
                    }
                    else {
                        Logging.log(TAG, "PromoTile.ShowPromoTile(): Tile already existed. Running with old one.");
                    }
                    // A new task each time, since an AsyncTask instance can be executed only once.
                    new DownloadImageTask(tile).execute(url);
                }
            });
        } else {
            Logging.log(TAG, "ShowPromoTile wont show tile. isShowingTile = " + isShowingTile + ", tileIsVisible: " + tileIsVisible());
        }

    }

    /**
     * Animating the tile from the start Y position to end Y position.
     */
    public void animate(final int startY, final int endY) {
        Logging.log(TAG, "Preparing to animate Promotile from " + startY + " to " + endY);
        // runOnUiThread runs the body at once when already on the UI thread, as from
        // HidePromoTile's runnable or the pre-draw listener, and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The spring system and spring are created lazily on first use and kept for
                    // every later animation.
                    if (springSystem == null) {
                        springSystem = SpringSystem.create();
                    }
                    if (spring == null) {
                        spring = springSystem.createSpring();
                    }

                    // One listener is reused; later calls only retarget its start and end Y.
                    if (springListener == null) {
                        springListener = new TileAnimationSpring(tile, startY, endY, legacyFrameLayout);
                    }
                    else {
                        springListener.setStartAndEndY(startY, endY);
                    }

                    // Places the tile at the start before the spring moves, so it does not jump
                    // from its previous position.
                    tile.setY(startY);
                    // The spring runs between 0 and 1 and the direction picks the ends: rising
                    // from 1920 to 1770 goes from 1 to 0, and sinking from 1770 to 1920 goes from
                    // 0 to 1, while the listener holds the real Y values.
                    spring.setCurrentValue(startY > endY ? 1 : 0);
                    spring.addListener(springListener);

                    spring.setEndValue(startY > endY ? 0 : 1);
                }
                catch(Exception ex){
                    // Any failure is only logged, so the caller never sees it.
                    Logging.logErrorWithException(TAG, "Exception while animating. " + ex.getMessage(), ex);
                }
            }
        });
    }



    /**
     * Downloads the image off the UI thread and hands the decoded bitmap to the tile back on the
     * UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        /**
         * Holds the failure from doInBackground so onPostExecute can log it on the UI thread.
         */
        private Throwable t;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            isLoadingImage.set(true);
            Logging.log(TAG, "Loading image in background.");
            try {
                // Only the first URL is used; a null or malformed URL throws here and is caught
                // below.
                URL url = new URL(urls[0]);
                // try-with-resources closes the stream even when decoding fails.
                try (InputStream stream = url.openStream()) {
                    // decodeStream returns null rather than throwing when the bytes are not an
                    // image.
                    bmp = BitmapFactory.decodeStream(stream);
                }
                Logging.log(TAG, "PromoTile.DownloadImageTask.doInBackground. Bitmap decoded.");
            } catch (Exception e) {
                t = e;
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A hide arrived during the download, so the bitmap is dropped without touching the
            // view.
            if(!isShowingTile.get()) {
                isShowingTile.set(false);
                isLoadingImage.set(false);
                return;
            }
            isLoadingImage.set(false);

            // A download error is checked first; the tile then stays transparent and keeps its old
            // size.
            if (t != null) {
                Logging.logErrorWithException(TAG, "Exception while loading bitmap.", t);
                return;
            }

            // The downloaded data could not be decoded as an image.
            if (result == null) {
                Logging.log(TAG, "PromoTile.DownloadImageTask.onPostExecute(): Bitmap could not be decoded.");
                return;
            }

            this.imageView.setImageBitmap(result);
            Logging.log(TAG, String.format("PromoTile.DownloadImageTask.onPostExecute(): Height: %s, Width: %s, ByteCount: %s, Density: %s", result.getHeight(), result.getWidth(), result.getByteCount(), result.getDensity()));
            // Sizes and places the tile from the bitmap's pixel dimensions and starts the
            // slide-in.
            remeasure(result.getWidth(), result.getHeight());

        }

    }


    /**
     * Sizes the tile to the bitmap and parks it at the container's bottom-right corner. Once the
     * tile has a laid-out size, it animates it up from the bottom edge by its height; nothing
     * happens when no tile exists.
     */
    public void remeasure(int bitmapW, int bitmapH) {
        Logging.log(TAG, "remeasure(" + bitmapW + ", " + bitmapH + ")");
        if (tile != null) {
            // Container size in pixels, with x as the width and y as the height.
            final Point windowMeasurements = ViewUtil.getViewDimension(getRootContainer());
            tile.getLayoutParams().height = bitmapH;
            tile.getLayoutParams().width = bitmapW;

            // Counts the pre-draw passes spent waiting for a non-zero size.
            final AtomicInteger count = new AtomicInteger(0);
            Logging.log(TAG, String.format("In remeasure. Window x: %s, y: %s. Tile x: %s, y: %s, w: %s, h: %s. bitmapW: %s, bitmapH: %s",
                    windowMeasurements.x, windowMeasurements.y, tile.getX(), tile.getY(), tile.getWidth(), tile.getHeight(), bitmapW, bitmapH));
            tile.setVisibility(View.VISIBLE);
            tile.setAlpha(1f);

            // Example: a 1080x1920 container and a 200x150 bitmap put the tile at x 880, y 1770.
            tile.setX(windowMeasurements.x - bitmapW);
            tile.setY(windowMeasurements.y - bitmapH);

            tile.bringToFront();
            tile.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // A zero width or height means the new layout params have not been applied
                    // yet.
                    if (!(tile.getWidth() > 0) || !(tile.getHeight() > 0)) {
                        Logging.log(TAG, "onPreDraw #" + count.get() + ". Still no height on tile.");
                        int c = count.incrementAndGet();
                        // After 1000 passes without a size the listener removes itself and no
                        // animation starts; every pass returns true so the frame still draws.
                        if (c > 1000) {
                            // Tile is not visible...
                            tile.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                        // Waits for a later pass, once the tile has been laid out.
                        return true;
                    }
                    // Removed before animating so the slide-in starts only once.
                    tile.getViewTreeObserver().removeOnPreDrawListener(this);
                    Logging.log(TAG, String.format("In preDraw. Window x: %s, y: %s. Tile x: %s, y: %s, w: %s, h: %s", windowMeasurements.x, windowMeasurements.y, tile.getX(), tile.getY(), tile.getWidth(), tile.getHeight()));
                    // With the example above, fromY is 1920 and toY 1770: the tile jumps below the
                    // bottom edge and slides back up by its own height.
                    final int fromY = windowMeasurements.y;
                    final int toY = windowMeasurements.y - tile.getHeight();

                    Logging.log(TAG, "Calling animate(" + fromY + ", " + toY + ")");
                    animate(fromY, toY);
                    return true;
                }
            });
        }
    }

    private void init() {

    }
}
