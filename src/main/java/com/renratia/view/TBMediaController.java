/*
 * Connects a play/pause button and a seek bar to a VideoView. Both controls are inflated from a
 * layout into the given root view. The constructor looks up the controls, and init() then sets
 * their listeners and leaves the seek bar disabled. Once the video is prepared, the caller passes
 * its length to setVideoLengthMillis, which enables the bar and sets videoViewPrepared. Until then
 * the seek listener ignores every event. Seek positions map the bar's 0 to 1000 range onto that
 * length.
 */
package com.renratia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.yl.falang.R;

/*
 *  Controller for a VideoView with a play/pause button and a seek bar.
 */
public class TBMediaController {
    /**
     * Every seek-bar callback checks this flag first. Only setVideoLengthMillis sets it, and only
     * onDestroy clears it.
     */
    public boolean videoViewPrepared = false;
    public boolean shouldResumePlayer = false;
    /**
     * Stays -1 until setVideoLengthMillis runs; the seek math reads it only while
     * videoViewPrepared is true.
     */
    public long videoLengthMillis = -1;
    public VideoView mVideoView;

    private ViewGroup mContainer;
    private ImageButton mPausePlayButton;
    private SeekBar mSeekBar;
    private final static int SEEK_MAX = 1000;

    @SuppressLint("WrongConstant")
    public TBMediaController(ViewGroup rootView, VideoView videoView, Context context) {
        mVideoView = videoView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null parent makes inflate attach the layout to rootView and return rootView
        // itself, so the lookups below search the whole root.
        mContainer = (ViewGroup) inflater.inflate(R.layout.mediacontroller_layout, rootView);

        mPausePlayButton = mContainer.findViewById(R.id.mediacontroller_playpause);
        mSeekBar = mContainer.findViewById(R.id.mediacontroller_seekbar);

        init();
    }

    private void onDestroy() {
        videoViewPrepared = false;
        mVideoView.setOnPreparedListener(null);
        mVideoView.setOnInfoListener(null);
        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(null);

        mVideoView = null;
        mSeekBar = null;
        mPausePlayButton = null;
    }

    @SuppressLint("ResourceType")
    public void init() {
        // Starts on the play icon. Each click reads isPlaying() instead of a stored flag, then
        // changes playback and icon together.
        mPausePlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPausePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPausePlayButton.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mVideoView.start();
                    mPausePlayButton.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });

        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new TBOnSeekBarChangeListener());
        mSeekBar.setEnabled(false);
    }

    /**
     * After the video has been prepared, call this with its length in milliseconds
     */
    public void setVideoLengthMillis(long lengthMillis) {
        videoLengthMillis = lengthMillis;
        mSeekBar.setEnabled(true);
        videoViewPrepared = true;
    }

    /**********************************************************
     * Seeks the video from the seek bar and pauses playback while the user drags it,
     * resuming it when the drag ends.
     */
    private final class TBOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (videoViewPrepared) {
                // Multiplying before dividing, in long, keeps precision: a 60000 ms video at
                // progress 250 seeks to 60000*250/1000 = 15000 ms.
                mVideoView.seekTo((int) (videoLengthMillis * progress / SEEK_MAX));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoViewPrepared && mVideoView.isPlaying()) {
                mVideoView.pause();
                // Set only when this drag paused running playback, so a video that was already
                // paused stays paused after the drag.
                shouldResumePlayer = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoViewPrepared && shouldResumePlayer) {
                shouldResumePlayer = false;
                mVideoView.start();
            }
        }
    }
}
