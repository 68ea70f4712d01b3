/*
 * Robolectric tests for the movie screen that draws onto a texture view. Each test builds the
 * activity from an Intent naming a movie. It then registers media info, or an exception, with
 * ShadowMediaPlayer for the copy expected under the files directory. Last, it fires the texture
 * view's surface listener by hand. That order is required because the player is only created once
 * the surface arrives, and the shadow player looks up the registered data source when the activity
 * opens it.
 */
package com.renratia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;

import com.renratia.Host;
import com.yl.falang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VideoTextureActivityTest {

    /** Starts the screen on a movie and hands it a surface, as the texture view does once it is laid out. */
    private static VideoTextureActivity play(Intent intent) {
        VideoTextureActivity activity = Robolectric.buildActivity(VideoTextureActivity.class, intent).setup().get();
        // The player opens the copy under getFilesDir named by the MOVIE_URI extra, so the media
        // info must be keyed to that absolute path rather than to the bare extra.
        String copy = new File(activity.getFilesDir(), intent.getStringExtra(VideoTextureActivity.MOVIE_URI)).getAbsolutePath();
        // MediaInfo(5000, 0) gives the movie a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(copy)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        TextureView surface = activity.findViewById(R.id.video_texture_surface);
        // Robolectric lays nothing out into a real surface, so the callback is invoked directly.
        // The tests only need it to fire, not to use the texture or the 64 by 48 size.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
        return activity;
    }

    @Test
    public void translucentBackgroundPaintsContainerAndStillMakesPlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTextureActivity.class)
                .putExtra(VideoTextureActivity.MOVIE_URI, "intro.mp4")
                .putExtra(VideoTextureActivity.RED, 0f).putExtra(VideoTextureActivity.GREEN, 0f)
                .putExtra(VideoTextureActivity.BLUE, 0f).putExtra(VideoTextureActivity.ALPHA, 0.5f);
        VideoTextureActivity activity = play(intent);

        assertNotNull(activity.mMediaPlayer);
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.video_texture_container).getBackground();
        // An ALPHA of 0.5 becomes 127, not 128: 0.5 times 255 is 127.5, and the expected value
        // shows the fraction is dropped rather than rounded.
        assertEquals(Color.argb(127, 0, 0, 0), background.getColor());
    }

    @Test
    public void copiesWholeDeflatedExpansionEntry() throws Exception {
        // Gives the shadow environment an external storage directory before getObbDir is used to
        // place the expansion file.
        ShadowEnvironment.addExternalDir("external");
        StringBuilder movie = new StringBuilder();
        // A fixed seed makes the 250000 random letters the same on every run. Random letters
        // compress poorly, so the deflated entry stays large, and a copy that stopped after a
        // partial read would fail the byte comparison.
        Random random = new Random(7);
        while (movie.length() < 250000) movie.append((char) ('a' + random.nextInt(26)));
        Host.writeExpansionFile(RuntimeEnvironment.getApplication().getObbDir(), "long.mp4", movie.toString());

        VideoTextureActivity activity = play(new Intent(RuntimeEnvironment.getApplication(), VideoTextureActivity.class)
                .putExtra(VideoTextureActivity.MOVIE_URI, "long.mp4"));

        // Compares every byte of the copy against the source text. Letters a to z are one byte
        // each, so getBytes matches what was written.
        assertArrayEquals(movie.toString().getBytes(), Files.readAllBytes(new File(activity.getFilesDir(), "long.mp4").toPath()));
    }

    @Test
    public void buildsPlayerFromExpansionMovieWhenSurfaceIsAvailable() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        Host.writeExpansionFile(RuntimeEnvironment.getApplication().getObbDir(), "texture.mp4", "texture movie");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTextureActivity.class)
                .putExtra(VideoTextureActivity.MOVIE_URI, "texture.mp4");
        VideoTextureActivity activity = Robolectric.buildActivity(VideoTextureActivity.class, intent).setup().get();
        String copy = new File(activity.getFilesDir(), "texture.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(copy)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Setup alone creates no player; it waits for the surface.
        assertNull(activity.mMediaPlayer);

        TextureView surface = activity.findViewById(R.id.video_texture_surface);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);

        assertEquals(DataSource.toDataSource(activity, Uri.parse(copy)), shadowOf(activity.mMediaPlayer).getDataSource());
        // Reports the 5000 ms registered for this data source.
        assertEquals(5000, activity.getDuration());
        assertTrue(activity.isPlaying());

        // Keeps the old player so its state can still be checked after the surface is destroyed.
        MediaPlayer player = activity.mMediaPlayer;
        // Returning true tells TextureView that the listener releases the SurfaceTexture itself.
        // The END state that follows shows the player was released.
        assertTrue(surface.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void movieThatCannotBeOpenedFinishesScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTextureActivity.class)
                .putExtra(VideoTextureActivity.MOVIE_URI, "intro.mp4");
        VideoTextureActivity activity = Robolectric.buildActivity(VideoTextureActivity.class, intent).setup().get();
        String copy = new File(activity.getFilesDir(), "intro.mp4").getAbsolutePath();
        // Makes opening this data source throw, which drives the failure path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(copy)), new IOException("cannot decode"));

        TextureView surface = activity.findViewById(R.id.video_texture_surface);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);

        // The activity answers the failed open by finishing instead of playing.
        assertTrue(activity.isFinishing());
    }
}
