/*
 * Covers VideoActivity, which plays a URL once it is prepared, and VideoCallbackActivity, which
 * plays either an intro or another movie. Intro names map to pinned raw resources, with hello_1920
 * for any name it does not know, and an intro finishes on completion or on a tap. Another movie
 * plays from a copy in internal storage taken from assets or from the main expansion file, or else
 * plays its name as a URI. A tap does not finish such a movie, and a null name finishes the
 * activity at once.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.renratia.Host;
import com.yl.falang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoActivitiesTest {

    /**
     * Builds a VideoCallbackActivity from the two extras it reads: the movie name and the intro
     * flag.
     */
    private static VideoCallbackActivity callback(String name, boolean intro) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallbackActivity.class)
                .putExtra(VideoCallbackActivity.MOVIE_URI, name)
                .putExtra(VideoCallbackActivity.IS_INTROMOVIE, intro);
        return Robolectric.buildActivity(VideoCallbackActivity.class, intent).setup().get();
    }

    private static ShadowVideoView video(VideoCallbackActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.video));
    }

    @Test
    public void videoActivityPlaysUrlOncePrepared() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(VideoActivity.EXTRA_URL, "http://localhost/movie.mp4");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals("http://localhost/movie.mp4", video.getVideoURIString());

        // Calling the prepared listener plays the part of the media becoming ready; playback must
        // only start after this.
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void introNamesPlayPinnedRawMovies() {
        assertEquals("android.resource://com.yl.falang/raw/" + R.raw.hello_1138, video(callback("hello_1138.mp4", true)).getVideoURIString());
        assertEquals("android.resource://com.yl.falang/raw/" + R.raw.hello_1518, video(callback("hello_1518.mp4", true)).getVideoURIString());
        // Example: other.mp4 matches neither pinned name, so it gets R.raw.hello_1920.
        assertEquals("android.resource://com.yl.falang/raw/" + R.raw.hello_1920, video(callback("other.mp4", true)).getVideoURIString());
    }

    @Test
    public void introFinishesOnCompletionAndOnTap() {
        VideoCallbackActivity completed = callback("hello_1920.mp4", true);
        video(completed).getOnCompletionListener().onCompletion(null);
        assertTrue(completed.isFinishing());

        VideoCallbackActivity tapped = callback("hello_1920.mp4", true);
        tapped.findViewById(R.id.video_input_receiver).performClick();
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void otherMoviePlaysCopyOfAssetOrExpansionEntry() throws Exception {
        // An external directory is registered before getObbDir is used for the expansion file.
        ShadowEnvironment.addExternalDir("external");
        Host.writeExpansionFile(RuntimeEnvironment.getApplication().getObbDir(), "extra.mp4", "extra movie");

        // intro.mp4 comes from the test assets, while extra.mp4 exists only in the expansion file;
        // its copy must hold the entry's bytes.
        VideoCallbackActivity asset = callback("intro.mp4", false);
        assertEquals(new File(asset.getFilesDir(), "intro.mp4").getAbsolutePath(), video(asset).getVideoURIString());
        VideoCallbackActivity expansion = callback("extra.mp4", false);
        File copy = new File(expansion.getFilesDir(), "extra.mp4");
        assertEquals(copy.getAbsolutePath(), video(expansion).getVideoURIString());
        assertEquals("extra movie", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void otherMovieUsesNameAsUriAndFinishesWithoutOne() {
        // A content URI is in neither the assets nor the expansion file, and it must play exactly
        // as given.
        VideoCallbackActivity activity = callback("content://movies/7", false);
        assertEquals("content://movies/7", video(activity).getVideoURIString());
        // Unlike with an intro, a tap here leaves the activity running.
        activity.findViewById(R.id.video_input_receiver).performClick();
        assertFalse(activity.isFinishing());

        assertTrue(callback(null, false).isFinishing());
    }
}
