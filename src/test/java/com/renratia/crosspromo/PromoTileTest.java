/*
 * Tests the cross-promo tile with native graphics, so PNG files decode into real bitmaps.
 * Background image loading runs inline through ShadowPausedAsyncTask: setUp overrides its executor
 * and the @After method resets it, so later tests get the normal executor back. Time is moved
 * forward with the main looper's idleFor so fades and springs reach their end. The tests cover
 * sliding into the bottom-right corner, tap throttling, hiding, an unreadable image, and waiting
 * for layout.
 */
package com.renratia.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.utils.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoTileTest {

    /**
     * The running game activity from Host.startGame, used as the tile's context and for its cache
     * directory.
     */
    private RenraTiaNativeActivity activity;

    @Before
    public void setUp() {
        activity = Host.startGame();
        // Makes each queued task run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void imageSlidesInBottomRightAndSendsOneTapASecond() throws Exception {
        File image = new File(activity.getCacheDir(), "promo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 60 by 40 image fixes the tile's size, so its resting place is 60 left of and 40
            // above the root's far corner.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PromoTile promo = new PromoTile(activity);

        promo.ShowPromoTile(image.toURI().toString());
        // Three seconds of looper time let the fade-in and the spring settle.
        idle(Duration.ofSeconds(3));

        Point root = ViewUtil.getViewDimension(promo.getRootContainer());
        assertEquals(1f, promo.tile.getAlpha(), 0f);
        assertEquals(root.x - 60, promo.tile.getX(), 0.5f);
        assertEquals(root.y - 40, promo.tile.getY(), 0.5f);
        // The spring slid it up from the bottom edge (1) to its place (0).
        assertEquals(0, promo.spring.getCurrentValue(), 0.01);

        // Moving lastClick back one second allows the first tap. The second tap comes at once,
        // falls inside the one-second window, and is dropped, so exactly one message is sent.
        promo.lastClick -= 1000;
        promo.tile.performClick();
        promo.tile.performClick();
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnPromoTap", "OK"));

        promo.HidePromoTile();
        idle(Duration.ofSeconds(3));
        // Hiding slides the tile's top edge back down to the root's bottom edge, out of view.
        assertEquals(root.y, promo.tile.getY(), 0.5f);
    }

    @Test
    public void unreadableImageShowsNothing() {
        PromoTile promo = new PromoTile(activity);
        promo.ShowPromoTile(new File(activity.getCacheDir(), "missing.png").toURI().toString());
        idle(Duration.ofSeconds(3));
        // With no bitmap decoded, the tile never fades in and its alpha stays 0.
        assertEquals(0f, promo.tile.getAlpha(), 0f);
    }

    @Test
    public void slideInWaitsUntilTileIsLaidOut() {
        PromoTile promo = new PromoTile(activity);
        promo.ShowPromoTile(new File(activity.getCacheDir(), "missing.png").toURI().toString());
        idle(Duration.ofSeconds(3));

        // Sets the empty tile's size to 60 by 40 after a failed load, so a later slide-in has a
        // height to aim for.
        promo.remeasure(60, 40);
        // A pass before layout, while the empty tile still has no size.
        promo.tile.getViewTreeObserver().dispatchOnPreDraw();
        idle(Duration.ofSeconds(3));

        // The tile rests at root height minus its 40 pixels, so the early pre-draw pass did not
        // start the slide with a zero size.
        assertEquals(ViewUtil.getViewDimension(promo.getRootContainer()).y - 40, promo.tile.getY(), 0.5f);
    }
}
