/*
 * Robolectric tests that drive VideoPlayer inside a started game activity: each builds a player
 * from builder options, shows it through the show helper, then checks that the player's layer is
 * attached to and later removed from the root container and that completion is reported. Playback
 * is faked by ShadowMediaPlayer, which is told per data source either a duration or an exception
 * to throw. Each source is registered under a path in the activity's files directory, so the tests
 * expect the player to open the movie from there. The tests make the surface available by calling
 * the texture listener by hand.
 */
package com.renratia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;
import com.yl.falang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Set by the listener attached in show; JUnit builds a new test instance per test method, so
     * each test starts with false.
     */
    private boolean finished;

    /**
     * The listener is set before init so a finish at any later point is recorded. idle then runs
     * the tasks init posted to the main looper, so the layer is in place before the caller looks
     * at it.
     */
    private VideoPlayer show(RenraTiaNativeActivity activity, VideoPlayer.Builder builder) {
        VideoPlayer player = builder.build();
        player.setVideoPlayerListener(new VideoPlayer.VideoPlayerListener() {
            @Override
            public void onVideoFinished() {
                finished = true;
            }
        });
        player.init();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void initAddsLayerAndCloseButtonRemovesItAndNotifies() {
        RenraTiaNativeActivity activity = Host.startGame();
        VideoPlayer player = show(activity, new VideoPlayer.Builder("movie.mp4", activity).showCloseButton(true));
        ViewGroup root = player.getRootContainer();
        // Read straight from the field, which the test can reach because it shares the player's
        // package.
        View layer = player.mVideoRootContainer;
        assertEquals(root, layer.getParent());

        layer.findViewById(R.id.video_texture_close).performClick();

        // indexOfChild gives -1 once the layer is no longer a child, so this checks removal
        // without relying on the layer's own parent.
        assertEquals(-1, root.indexOfChild(layer));
        assertTrue(finished);
        assertTrue(player.isFinished());
    }

    @Test
    public void closeWithControlsShownRemovesLayerAndNotifies() {
        RenraTiaNativeActivity activity = Host.startGame();
        String copy = new File(activity.getFilesDir(), "intro.mp4").getAbsolutePath();
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, keyed on the
        // files-dir copy rather than the asset name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(copy)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayer player = show(activity, new VideoPlayer.Builder("intro.mp4", activity).showUi(true).showCloseButton(true));
        View layer = player.mVideoRootContainer;
        TextureView surface = layer.findViewById(R.id.video_texture_surface);
        // A texture name of 0 and a 64 x 48 size are enough, since the shadow never renders.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);

        layer.findViewById(R.id.video_texture_close).performClick();

        assertEquals(-1, player.getRootContainer().indexOfChild(layer));
        assertTrue(finished);
    }

    @Test
    public void movieThatCannotBeOpenedClosesLayerAndNotifies() {
        RenraTiaNativeActivity activity = Host.startGame();
        String copy = new File(activity.getFilesDir(), "intro.mp4").getAbsolutePath();
        // With this exception registered, setting this data source throws IOException; the test
        // expects the player to close its layer and report completion rather than let the
        // exception escape.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(copy)), new IOException("cannot decode"));
        VideoPlayer player = show(activity, new VideoPlayer.Builder("intro.mp4", activity));
        View layer = player.mVideoRootContainer;
        TextureView surface = layer.findViewById(R.id.video_texture_surface);

        // No looper idling follows, so the open and the close it triggers are expected to happen
        // within this callback.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);

        assertEquals(-1, player.getRootContainer().indexOfChild(layer));
        assertTrue(finished);
    }

    @Test
    public void backKeyOnTouchReceiverClosesLayer() {
        RenraTiaNativeActivity activity = Host.startGame();
        VideoPlayer player = show(activity, new VideoPlayer.Builder("movie.mp4", activity).closeOnClick(true));
        View touchReceiver = player.mVideoRootContainer.findViewById(R.id.video_texture_touchreceiver);
        assertEquals(View.VISIBLE, touchReceiver.getVisibility());

        // true means the touch receiver consumed the back key.
        assertTrue(touchReceiver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(finished);
        // After this close the player is expected to clear its layer field, not just detach the
        // layer.
        assertNull(player.mVideoRootContainer);
    }

    @Test
    public void playsExpansionMovieAndKeepsPositionOverPauseAndResume() throws Exception {
        // Registers an external storage directory before the activity is built, which the
        // expansion file under the OBB directory needs.
        ShadowEnvironment.addExternalDir("external");
        // Built through a controller rather than Host.startGame so the test can drive pause and
        // resume itself.
        ActivityController<RenraTiaNativeActivity> controller = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
        RenraTiaNativeActivity activity = controller.get();
        activity.startGame();
        Host.writeExpansionFile(activity.getObbDir(), "layer.mp4", "layer movie");
        String copy = new File(activity.getFilesDir(), "layer.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(copy)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoPlayer player = show(activity, new VideoPlayer.Builder("layer.mp4", activity));
        // A pause before the surface exists finds no player yet.
        controller.pause().resume();

        TextureView surface = player.mVideoRootContainer.findViewById(R.id.video_texture_surface);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
        // The shadow player's position follows the looper clock: 2 s of a 10000 ms movie gives
        // 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, player.mMediaPlayer.getCurrentPosition());

        // Pause must stop playback.
        controller.pause();
        assertFalse(player.mMediaPlayer.isPlaying());
        controller.resume();
        assertTrue(player.mMediaPlayer.isPlaying());
        // No time passes between pause and resume, so the position is still 2000, not 0 and not
        // further on.
        assertEquals(2000, player.mMediaPlayer.getCurrentPosition());
    }
}
