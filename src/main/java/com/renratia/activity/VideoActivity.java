/*
 * Plays one video full screen from a URI passed in the EXTRA_URL intent extra, following the
 * device sensor for orientation. The VideoView fills a FrameLayout and starts once the media
 * player reports it is prepared.
 */
package com.renratia.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.renratia.tracking.SessionTrackedActivity;

public class VideoActivity extends Activity implements SessionTrackedActivity
{
    public static final String EXTRA_URL = "com.renratia.video.url";
    private FrameLayout videoHolder;
    public VideoView videoView;


    @Override
 public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // SENSOR lets the screen follow the device's physical rotation during playback.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        videoHolder = new FrameLayout(this);
        videoHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView = new VideoView(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoHolder.addView(videoView);
        setContentView(videoHolder);
        videoView.requestFocus();
        // getExtras is dereferenced directly, so the launching intent must carry extras that
        // include this string.
        videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
        // Playback begins only once preparation completes, not as soon as the URI is set.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
 public void onPrepared (MediaPlayer mp)
                {
                    videoView.start();
                }
            }
        );
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
