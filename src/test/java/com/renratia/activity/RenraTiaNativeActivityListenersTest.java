/*
 * Checks the listener wiring of RenraTiaNativeActivity under Robolectric. Lifecycle calls reach a
 * ParentsTile, and the back key reaches a VideoPlayer and falls through once the player is gone.
 * Visibility and configuration changes reach a UIChangeListener only until it is removed. The tile
 * and the player are never added by hand, so these tests depend on them registering themselves
 * when they are built or initialised.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renratia.parents.ParentsTile;
import com.renratia.view.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenraTiaNativeActivityListenersTest {

    @Test
    public void lifecycleReachesTile() {
        ActivityController<RenraTiaNativeActivity> controller = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
        // The probe is built after setup with a null argument and is never added by the test, so
        // it only hears pause and resume if ParentsTile registers itself.
        TileProbe tile = new TileProbe();

        controller.pause();
        assertFalse(tile.alive());
        controller.resume();
        assertTrue(tile.alive());
        // Destroy follows pause and stop, as in the real lifecycle order; after it, the tile must
        // have dropped its activity reference.
        controller.pause().stop().destroy();
        assertNull(tile.activity);
    }

    @Test
    public void backReachesVideoPlayerAndOtherwiseGoesOn() {
        RenraTiaNativeActivity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        // The game is started first so that Unity's view is up before the player is added over it.
        activity.startGame();
        VideoPlayer player = new VideoPlayer.Builder("movie.mp4", activity).closeOnClick(true).build();
        player.init();
        ViewGroup root = player.getRootContainer();
        // After init, the player's root container must already be attached to the view hierarchy.
        assertTrue(root.indexOfChild(player.mVideoRootContainer) >= 0);

        // The player takes the first back press, finishes, and releases its container.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(player.isFinished());
        assertNull(player.mVideoRootContainer);
        // With no listener left, the key goes on to Unity, which does not take it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void uiChangesReachListenersUntilRemoved() {
        ActivityController<RenraTiaNativeActivity> controller = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
        RenraTiaNativeActivity activity = controller.get();
        // Visibility flags and orientations go into one list, so the final assertion also checks
        // the order of the two callbacks.
        final List<Object> seen = new ArrayList<Object>();
        RenraTiaNativeActivity.UIChangeListener listener = new RenraTiaNativeActivity.UIChangeListener() {
            @Override
            public void uiChanged(int state) {
                seen.add(state);
            }

            @Override
            public void configurationChanged(Configuration newConfig) {
                seen.add(newConfig.orientation);
            }
        };
        activity.addUIChangeListener(listener);

        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        activity.removeUIChangeListener(listener);
        // This dispatch comes after the removal, so it must not reach the listener, and seen stays
        // at two entries.
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);

        assertEquals(Arrays.<Object>asList(View.SYSTEM_UI_FLAG_FULLSCREEN, Configuration.ORIENTATION_LANDSCAPE), seen);
    }

    /**
     * Reads ParentsTile's activityIsAlive flag for the test.
     */
    private static class TileProbe extends ParentsTile {
        TileProbe() {
            super(null);
        }

        boolean alive() {
            return activityIsAlive;
        }
    }
}
