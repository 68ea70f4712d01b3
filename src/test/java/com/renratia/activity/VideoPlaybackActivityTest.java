/*
 * Checks how VideoPlaybackActivity finds the movie named in MOVIE_URI. It copies an asset, or
 * failing that an entry of the main expansion file, into internal storage and plays the copy. With
 * IS_ABSOLUTE_PATH it plays the path as given, and with no source it finishes. A damaged expansion
 * entry must leave no partial copy behind. The colour extras and the close button are checked on
 * the layout.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.VideoView;

import com.renratia.Host;
import com.yl.falang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {

    private static VideoPlaybackActivity start(Intent intent) {
        return Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
    }

    private static Intent movie(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class).putExtra(VideoPlaybackActivity.MOVIE_URI, name);
    }

    private static String playing(VideoPlaybackActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.video_playback)).getVideoURIString();
    }

    @Test
    public void copiesAssetToInternalStorageAndPlaysIt() throws Exception {
        VideoPlaybackActivity activity = start(movie("intro.mp4"));

        File copy = new File(activity.getFilesDir(), "intro.mp4");
        assertEquals(copy.getAbsolutePath(), playing(activity));
        // The copy must hold the asset's exact bytes, so intro.mp4 in the test assets must contain
        // exactly this line.
        assertEquals("movie bytes one\n", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void copiesFromMainExpansionFileWhenNotInAssets() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        Host.writeExpansionFile(RuntimeEnvironment.getApplication().getObbDir(), "expansion.mp4", "expanded movie");

        VideoPlaybackActivity activity = start(movie("expansion.mp4"));

        File copy = new File(activity.getFilesDir(), "expansion.mp4");
        assertEquals(copy.getAbsolutePath(), playing(activity));
        assertEquals("expanded movie", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void expansionEntryBrokenOffPartWayIsNotKeptOrPlayed() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        File obbDir = RuntimeEnvironment.getApplication().getObbDir();
        // The entry is 15 characters repeated 20000 times, 300000 bytes in all, so halving its
        // stored size leaves inflation well short of the end.
        Host.writeExpansionFile(obbDir, "broken.mp4", "expanded movie ".repeat(20000));
        // A damaged file: its directory gives the entry half its size, so inflating stops part-way.
        Path obb = new File(obbDir, "main.1.com.yl.falang.obb").toPath();
        byte[] zip = Files.readAllBytes(obb);
        ByteBuffer fields = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // With no archive comment, the end-of-central-directory record is the last 22 bytes, and
        // its central-directory offset field sits 6 bytes before the end.
        int directory = fields.getInt(zip.length - 6);
        // Offset 20 in the first central-directory header is the entry's compressed size.
        fields.putInt(directory + 20, fields.getInt(directory + 20) / 2);
        Files.write(obb, zip);

        VideoPlaybackActivity activity = start(movie("broken.mp4"));

        // No partial copy may be kept, and the activity must give up and finish.
        assertFalse(new File(activity.getFilesDir(), "broken.mp4").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takesAnAbsolutePathAndFinishesWhenNoSourceExists() throws Exception {
        // A real temporary file exists, so the absolute path resolves; missing.mp4, by contrast,
        // is in neither the assets nor the expansion file.
        File movie = File.createTempFile("movie", ".mp4");
        VideoPlaybackActivity activity = start(movie(movie.getAbsolutePath()).putExtra(VideoPlaybackActivity.IS_ABSOLUTE_PATH, true));
        assertEquals(movie.getAbsolutePath(), playing(activity));
        assertFalse(activity.isFinishing());

        assertTrue(start(movie("missing.mp4")).isFinishing());
    }

    @Test
    public void paintsBackgroundFromColourExtrasAndCloseButtonFinishes() {
        VideoPlaybackActivity activity = start(movie("intro.mp4")
                .putExtra(VideoPlaybackActivity.RED, 0f)
                .putExtra(VideoPlaybackActivity.GREEN, 0.5f)
                .putExtra(VideoPlaybackActivity.BLUE, 1f));
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.video_playback_rootlayout).getBackground();
        // Each channel is scaled by 255 and truncated, so 0.5 gives 127 rather than 128, and alpha
        // stays 255.
        assertEquals(Color.argb(255, 0, 127, 255), background.getColor());

        // The close button must finish the activity.
        activity.findViewById(R.id.video_playback_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
