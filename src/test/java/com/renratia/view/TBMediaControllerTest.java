/*
 * Tests TBMediaController, which builds its controls inside the root it is given and binds them to
 * a VideoView. The play-pause button starts and pauses the video and swaps its icon. The seek bar
 * is disabled and ignored until a length is set. Once a length is set, progress maps to a position
 * in the video, and dragging pauses playback and resumes it on release.
 */
package com.renratia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.yl.falang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class TBMediaControllerTest {

    private VideoView video;
    private ImageButton playPause;
    private SeekBar seekBar;
    private TBMediaController controller;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        video = new VideoView(activity);
        // The controls are looked up in root right after construction, so the constructor attaches
        // them there.
        controller = new TBMediaController(root, video, activity);
        playPause = root.findViewById(R.id.mediacontroller_playpause);
        seekBar = root.findViewById(R.id.mediacontroller_seekbar);
    }

    @Test
    public void playPauseButtonTogglesPlaybackAndIcon() {
        playPause.performClick();
        assertTrue(video.isPlaying());
        // The icon shows what the next tap will do: pause while playing.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        assertFalse(video.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seekBarSeeksOnlyOncePreparedAndResumesAfterDrag() {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        assertFalse(seekBar.isEnabled());
        // A progress change before any length is set moves nothing, so the position stays 0.
        listener.onProgressChanged(seekBar, 500, true);
        assertEquals(0, video.getCurrentPosition());

        // A 10000 ms length enables seeking.
        controller.setVideoLengthMillis(10000);
        video.start();
        listener.onStartTrackingTouch(seekBar);
        // Starting a drag pauses the playing video.
        assertFalse(video.isPlaying());
        listener.onProgressChanged(seekBar, 250, true);
        // With a 10000 ms length, progress 250 lands at 2500 ms.
        assertEquals(2500, video.getCurrentPosition());
        listener.onStopTrackingTouch(seekBar);

        // Releasing the drag starts playback again.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
