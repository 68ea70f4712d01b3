package com.renratia.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.renratia.parents.ParentsTile;
import com.renratia.view.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RenraTiaNativeActivityListenersTest {

    @Test
    public void lifecycleReachesTile() {
        ActivityController<RenraTiaNativeActivity> controller = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
        TileProbe tile = new TileProbe();

        controller.pause();
        assertFalse(tile.alive());
        controller.resume();
        assertTrue(tile.alive());
        controller.pause().stop().destroy();
        assertNull(tile.activity);
    }

    @Test
    public void backReachesVideoPlayerAndOtherwiseGoesOn() {
        RenraTiaNativeActivity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        activity.startGame();
        VideoPlayer player = new VideoPlayer.Builder("movie.mp4", activity).closeOnClick(true).build();
        player.init();
        ViewGroup root = player.getRootContainer();
        assertTrue(root.indexOfChild(player.mVideoRootContainer) >= 0);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(player.isFinished());
        assertNull(player.mVideoRootContainer);
        // With no listener left, the key goes on to Unity, which does not take it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private static class TileProbe extends ParentsTile {
        TileProbe() {
            super(null);
        }

        boolean alive() {
            return activityIsAlive;
        }
    }
}
