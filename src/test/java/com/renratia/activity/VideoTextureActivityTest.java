package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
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

@RunWith(RobolectricTestRunner.class)
public class VideoTextureActivityTest {

    @Test
    public void buildsPlayerFromExpansionMovieWhenSurfaceIsAvailable() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        Host.writeExpansionFile(RuntimeEnvironment.getApplication().getObbDir(), "texture.mp4", "texture movie");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTextureActivity.class)
                .putExtra(VideoTextureActivity.MOVIE_URI, "texture.mp4");
        VideoTextureActivity activity = Robolectric.buildActivity(VideoTextureActivity.class, intent).setup().get();
        String copy = new File(activity.getFilesDir(), "texture.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(copy)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertNull(activity.mMediaPlayer);

        TextureView surface = activity.findViewById(R.id.video_texture_surface);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);

        assertEquals(DataSource.toDataSource(activity, Uri.parse(copy)), shadowOf(activity.mMediaPlayer).getDataSource());
        assertEquals(5000, activity.getDuration());
    }
}
