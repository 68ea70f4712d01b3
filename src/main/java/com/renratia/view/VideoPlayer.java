/*
 * Plays one movie in a TextureView overlay that is inflated from a layout resource and added to
 * the activity's view tree, and resumes Unity when the overlay is torn down. Builder gathers the
 * options, and init() registers the listeners, inflates and wires the overlay and attaches it.
 * TBSurfaceTextureListener starts playback once the texture is ready by calling
 * prepareVideoPlayer, which resolves the movie to a file or URI, creates the MediaPlayer and
 * starts it. Activity pause and resume stop the player and restart it from the saved position
 * through pausedPosition and shouldPlayAtResume. The close button, touch layer, back key,
 * completion, activity destruction and a failed load all end in destroy(), which tears down in a
 * fixed order and then notifies the VideoPlayerListener.
 */
package com.renratia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.renratia.Logging;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.utils.FileManager;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Full-screen video layer shown over the activity's content while Unity is paused. When the
 * activity is a RenraTiaNativeActivity, it receives back, UI and lifecycle events from it. An
 * instance is single-use: destroy() releases everything and sets finished, and nothing resets it.
 */
public class VideoPlayer implements RenraTiaNativeActivity.BackButtonListener, RenraTiaNativeActivity.UIChangeListener,
		RenraTiaNativeActivity.LifecycleEventListener {

	/**
	 * Collects options before the player exists. The fields are public, so callers may set them
	 * directly instead of using the chained setters. Colours default to 1, which init() treats as
	 * keeping the layout's own background.
	 */
	public static class Builder {

		public float alpha = 1f;
		public final Activity context;
		public boolean aspectFit = false;
		public float blue = 1f;
		public boolean closeOnClick = false;
		public boolean closeOnFinish = false;
		public float green = 1f;
		public boolean isAbsolutePath = false;
		public final String movieUri;
		public float red = 1f;
        public boolean showCloseButton = false;
        public boolean showUi = false;
        public int startPos = 0;
		/**
		 * Only the movie and activity are required, and neither is checked for null here. The
		 * activity is used later for assets, files, resources and the view tree.
		 */
		public Builder(String movieUri, Activity context) {

			this.context = context;
			this.movieUri = movieUri;
		}

		public Builder alpha(float alpha) {
			this.alpha = alpha;
			return this;
		}

		public Builder aspectFit(boolean aspectFit) {
			this.aspectFit = aspectFit;
			return this;
		}

		public Builder blue(float blue) {
			this.blue = blue;
			return this;
		}

		/**
		 * Each call creates a new, independent player from the current option values, so the
		 * builder can be changed and reused afterwards.
		 */
		public VideoPlayer build() {

			return new VideoPlayer(this);
		}

		public Builder closeOnClick(boolean closeOnClick) {
			this.closeOnClick = closeOnClick;
			return this;
		}

		public Builder closeOnFinish(boolean closeOnFinish) {
			this.closeOnFinish = closeOnFinish;
			return this;
		}

		public Builder green(float green) {
			this.green = green;
			return this;
		}

		/**
		 * When true, prepareVideoPlayer hands movieUri straight to MediaPlayer as a URI and does
		 * not try to copy anything into internal storage.
		 */
		public Builder isAbsolutePath(boolean isAbsolutePath) {
			this.isAbsolutePath = isAbsolutePath;
			return this;
		}

		public Builder red(float red) {
			this.red = red;
			return this;
		}

        public Builder showCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public Builder showUi(boolean showUi) {
            this.showUi = showUi;
            return this;
        }

        /**
         * Values of 0 or below skip the initial seek, so playback begins at the start.
         */
        public Builder startPos(int startPos) {
            this.startPos = startPos;
            return this;
        }
	}

	/**
	 * Called at the end of destroy(), whichever of the close button, touch layer, back key,
	 * completion, activity destruction or a load failure triggered it.
	 */
	public interface VideoPlayerListener {

		public void onVideoFinished();
	}

	public static final String TAG = "VideoPlayer";
	private final float alpha;
	private final boolean aspectFit;
	private final float blue;
	private final boolean closeOnClick;
    private final boolean closeOnFinish;
	private Activity mContext;
    private ImageButton mCloseButton;
	public MediaController mMediaController;
	/**
	 * Holds the percentage from the last buffering update. The controller reads it through
	 * TBMediaPlayerControl.getBufferPercentage, and destroy() resets it to 0.
	 */
	public int mBufferPercentage = 0;
	public MediaPlayer mMediaPlayer;
	private TextureView mSurface;
    public ViewGroup mVideoRootContainer;
	/**
	 * Set only at the end of destroy() and never cleared.
	 */
	private boolean finished = false;

	private final float green;
	private final boolean isAbsolutePath;
	private VideoPlayerListener listener;
	private final String movieUri;
	/**
	 * Milliseconds of the position saved by onActivityPause, with -1 meaning none.
	 * prepareVideoPlayer seeks to 0 for values at or below 0, and onActivityResume skips the seek
	 * for them.
	 */
	private int pausedPosition = -1;
	private final float red;
	/**
	 * True only between an onActivityPause that found the player playing and the next
	 * onActivityResume.
	 */
	private boolean shouldPlayAtResume = false;
	private final boolean showCloseButton;
    private final int startPos;
    private final boolean showUi;

	/**
	 * Copies each option into a final field, so later changes to the builder cannot affect this
	 * player.
	 */
	private VideoPlayer(Builder builder) {

		movieUri = builder.movieUri;
        startPos = builder.startPos;
		blue = builder.blue;
		green = builder.green;
		red = builder.red;
		alpha = builder.alpha;
		aspectFit = builder.aspectFit;
		isAbsolutePath = builder.isAbsolutePath;
        showCloseButton = builder.showCloseButton;
        showUi = builder.showUi;
		closeOnClick = builder.closeOnClick;
        this.closeOnFinish = builder.closeOnFinish;
		mContext = builder.context;
	}

	/**
	 * Opens the named asset and copies it to destinationPath. A missing asset or a failed copy is
	 * swallowed, so callers must check for the file afterwards, as getFilePathFromAssets does. The
	 * asset stream is closed here because copyVideo closes only its output.
	 */
	private void copyFileFromAssets(String destinationPath, String fileName) {

		InputStream inputStream = null;
		try {
			inputStream = mContext.getAssets().open(fileName);
			copyVideo(inputStream, destinationPath);

		} catch (Exception e) {
			
		} finally {

			if (inputStream != null) {

				try {

					inputStream.close();
				} catch (Exception e) {
					
				}
			}
		}
	}

    /**
     * Copies in 8 KB chunks. Returns whether the destination exists afterwards, or false if any
     * read or write throws; a copy broken off that way is removed.
     */
    private Boolean copyVideo(InputStream stream, String absoluteFilePath) {

        //Write video to internal storage:
        try (FileOutputStream internalStorageOutputStream = new FileOutputStream(absoluteFilePath)) {

            // read returns -1 at the end of the stream, which ends the loop.
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int length = 0;
            while ((length = stream.read(buffer)) > 0) {
                internalStorageOutputStream.write(buffer, 0, length);

            }

            internalStorageOutputStream.close();
            File file = new File(absoluteFilePath);
            return file.exists();

        } catch (Exception ex) {

            // Deletes the partial file so the exists() checks in getFilePathFromAssets cannot
            // mistake it for a complete copy.
            new File(absoluteFilePath).delete();
            return false;
        }
    }

	/**
	 * Resolves a movie name to a file in the app's files directory by trying, in order, an
	 * existing copy, the assets and the expansion file. Returns null if none of them produces the
	 * file. For intro.mp4 and a files directory /data/x/files, every step checks
	 * /data/x/files/intro.mp4, so a copy left by an earlier run is reused without being compared
	 * to its source.
	 */
	private String getFilePathFromAssets(String fileName) {

        String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + fileName;
		File file = new File(filePath);

		if (file.exists()) {
            Logging.log(TAG, "File already existed in internal storage. No need to copy it, just play it.");
			return file.getAbsolutePath();

		} else {

            Logging.log(TAG, "Trying to copy file from assets to internal storage.");

            //Try assets
            copyFileFromAssets(filePath, fileName);
            File copiedFile = new File(filePath);

            if (copiedFile.exists()) {
                Logging.log(TAG, "File copied to internal storage. Returning " + copiedFile.getAbsolutePath() + " for playing the file.");
                return copiedFile.getAbsolutePath();
            }


            Logging.log(TAG, "Trying to copy file from expansion file to internal storage.");
			copyFileFromExpansionFile(filePath, fileName);
			File expansionFile = new File(filePath);
			if (expansionFile.exists()) {
				return expansionFile.getAbsolutePath();
			} else {
                Logging.log(TAG, "Failed to find video file.");
				return null;
			}
		}
	}

	/**
	 * Returns the version code that is passed to FileManager.copyExpansionEntry, or 0 if the
	 * package lookup throws.
	 */
	private int getVersionCode() {

		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			
		}
		return versionCode;
	}

	/**
	 * This method and resumeUnity do nothing unless the activity is a RenraTiaNativeActivity, so
	 * with a plain Activity nothing is paused or resumed.
	 */
	private void pauseUnity() {

		if (mContext != null && mContext instanceof RenraTiaNativeActivity) {
			((RenraTiaNativeActivity) mContext).pauseUnity();
		}
	}

	private void resumeUnity() {

		if (mContext != null && mContext instanceof RenraTiaNativeActivity) {
			((RenraTiaNativeActivity) mContext).resumeUnity();
		}
	}

	/**
	 * Passes the new configuration to the surface and asks for a new layout and redraw. Before
	 * init() or after destroy() the surface is null, and the call only logs.
	 */
	@Override
	public void configurationChanged(Configuration newConfig) {

		Logging.log(TAG, "configurationChanged. Surface: " + (mSurface == null ? "null" : "exists"));

		if (mSurface != null) {
            mSurface.dispatchConfigurationChanged(newConfig);
			mSurface.requestLayout();
			mSurface.invalidate();
		}
	}

    /**
     * Maps 0..1 to 0..255 by truncation. For example, 0.5f gives 127 and 1f gives 255.
     */
    private int colorFromFloat(float colorValue) {

        return (int) (colorValue * 255);
    }

    private void copyFileFromExpansionFile(String destinationPath, String fileName) {
        FileManager.copyExpansionEntry(mContext, getVersionCode(), fileName, destinationPath);
    }

	/**
	 * The controller is hidden before the player is released, so it stops calling into the
	 * player. The listener is notified last, so it already sees isFinished() return true.
	 */
	public void destroy() {

        Logging.log(TAG, "destroy() -> Resuming unity and stopping media player");

        if (mMediaController != null) {
			mMediaController.hide();
		}

		if (mMediaPlayer != null) {

			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}

			mMediaPlayer.release();
		}

		// Detaching the texture listener stops later texture callbacks from calling
		// prepareVideoPlayer on a released player.
		if (mSurface != null) {
			mSurface.setSurfaceTextureListener(null);
		}

        if(mCloseButton != null){
            mCloseButton.setOnClickListener(null);
        }

		// Unregistering means back, UI and lifecycle events no longer reach this instance once it
		// is torn down.
		if (mContext != null && mContext instanceof RenraTiaNativeActivity) {

			((RenraTiaNativeActivity) mContext).setBackButtonListener(null);
			((RenraTiaNativeActivity) mContext).removeUIChangeListener(this);
            ((RenraTiaNativeActivity) mContext).removeLifecycleEventListener(this);
		}

        Logging.log(TAG, "destroy() -> Removing view!");
        // Relies on getRootContainer() resolving to the same container that init() added the
        // overlay to.
        getRootContainer().removeView(mVideoRootContainer);

        // Undoes the pauseUnity call made in init().
        resumeUnity();
		mMediaPlayer = null;
		mMediaController = null;
		mSurface = null;
        mCloseButton = null;
        mVideoRootContainer = null;
		mBufferPercentage = 0;

        // Looks up the surface id again in the root container only to log whether a video surface
        // is still attached after removal.
        int videoSurfaceId = ResourceUtil.getResourceIdentifier(mContext, "video_texture_surface", ResourceUtil.DefType.id);
        View v = getRootContainer().findViewById(videoSurfaceId);
        Logging.log(TAG, "VideoPlayer destroyed. " + v);

		finished = true;

		if (listener != null) {

			listener.onVideoFinished();
		}
	}

	/**
	 * Compares every field, including the view, player and activity references and the playback
	 * state, so the result changes as a player is initialised, paused and destroyed. Floats are
	 * compared by bit pattern, so NaN equals NaN while 0f and -0f differ.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {

			return true;
		}

		if (obj == null) {

			return false;
		}

		if (getClass() != obj.getClass()) {

			return false;
		}

		VideoPlayer other = (VideoPlayer) obj;

		if (Float.floatToIntBits(alpha) != Float.floatToIntBits(other.alpha)) {

			return false;
		}

		if (aspectFit != other.aspectFit) {

			return false;
		}

		if (Float.floatToIntBits(blue) != Float.floatToIntBits(other.blue)) {

			return false;
		}

		if (closeOnClick != other.closeOnClick) {

			return false;
		}

		if (closeOnFinish != other.closeOnFinish) {

			return false;
		}

		if (Float.floatToIntBits(green) != Float.floatToIntBits(other.green)) {

			return false;
		}

		if (isAbsolutePath != other.isAbsolutePath) {

			return false;
		}

		if (mBufferPercentage != other.mBufferPercentage) {

			return false;
		}

		if (mCloseButton == null) {

			if (other.mCloseButton != null) {

				return false;
			}
		} else if (!mCloseButton.equals(other.mCloseButton)) {

			return false;
		}

		if (mContext == null) {

			if (other.mContext != null) {

				return false;
			}
		} else if (!mContext.equals(other.mContext)) {

			return false;
		}

		if (mMediaController == null) {

			if (other.mMediaController != null) {

				return false;
			}
		} else if (!mMediaController.equals(other.mMediaController)) {

			return false;
		}

		if (mMediaPlayer == null) {

			if (other.mMediaPlayer != null) {

				return false;
			}
		} else if (!mMediaPlayer.equals(other.mMediaPlayer)) {

			return false;
		}

		if (mSurface == null) {

			if (other.mSurface != null) {

				return false;
			}
		} else if (!mSurface.equals(other.mSurface)) {

			return false;
		}

		if (mVideoRootContainer == null) {

			if (other.mVideoRootContainer != null) {

				return false;
			}
		} else if (!mVideoRootContainer.equals(other.mVideoRootContainer)) {

			return false;
		}

		if (movieUri == null) {

			if (other.movieUri != null) {

				return false;
			}
		} else if (!movieUri.equals(other.movieUri)) {

			return false;
		}

		if (pausedPosition != other.pausedPosition) {

			return false;
		}

		if (Float.floatToIntBits(red) != Float.floatToIntBits(other.red)) {

			return false;
		}

		if (shouldPlayAtResume != other.shouldPlayAtResume) {

			return false;
		}

		if (showCloseButton != other.showCloseButton) {

			return false;
		}

		if (showUi != other.showUi) {

			return false;
		}

		if (startPos != other.startPos) {

			return false;
		}

		return true;
	}

    /**
     * Returns the parent of the view that ViewUtil.getLeafView returns for the content view. Both
     * init() and destroy() use this method to find where the overlay lives.
     */
    @SuppressLint("ResourceType")
    public ViewGroup getRootContainer() {

        View contentView = mContext.findViewById(android.R.id.content);
        View leafView = ViewUtil.getLeafView((ViewGroup) contentView);
        return (ViewGroup) leafView.getParent();
    }

	/**
	 * Combines the same fields that equals() compares, using the multiply-by-31 scheme. 1231 and
	 * 1237 are the values Boolean.hashCode gives for true and false. Like equals(), the result
	 * changes when init, pause or destroy change those fields.
	 */
	@Override
	public int hashCode() {

		int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(alpha);
		result = prime * result + (aspectFit ? 1231 : 1237);
		result = prime * result + Float.floatToIntBits(blue);
		result = prime * result + (closeOnClick ? 1231 : 1237);
		result = prime * result + (closeOnFinish ? 1231 : 1237);
		result = prime * result + Float.floatToIntBits(green);
		result = prime * result + (isAbsolutePath ? 1231 : 1237);
		result = prime * result + mBufferPercentage;
		result = prime * result + (mCloseButton == null ? 0 : mCloseButton.hashCode());
		result = prime * result + (mContext == null ? 0 : mContext.hashCode());
		result = prime * result + (mMediaController == null ? 0 : mMediaController.hashCode());
		result = prime * result + (mMediaPlayer == null ? 0 : mMediaPlayer.hashCode());
		result = prime * result + (mSurface == null ? 0 : mSurface.hashCode());
		result = prime * result + (mVideoRootContainer == null ? 0 : mVideoRootContainer.hashCode());
		result = prime * result + (movieUri == null ? 0 : movieUri.hashCode());
		result = prime * result + pausedPosition;
		result = prime * result + Float.floatToIntBits(red);
		result = prime * result + (shouldPlayAtResume ? 1231 : 1237);
		result = prime * result + (showCloseButton ? 1231 : 1237);
		result = prime * result + (showUi ? 1231 : 1237);
		result = prime * result + startPos;
		return result;
	}

    /**
     * Builds and attaches the overlay and must run before playback. The player itself is created
     * later, when the TextureView's surface becomes available. The view is added through
     * runOnUiThread, which runs at once on the UI thread but is queued from any other thread, so
     * the final log line may appear before the view is attached.
     */
    @SuppressLint("WrongConstant")
	public void init() {

		Logging.log(TAG, "go()");

        if (mContext != null && mContext instanceof RenraTiaNativeActivity) {

            ((RenraTiaNativeActivity) mContext).setBackButtonListener(this);
            ((RenraTiaNativeActivity) mContext).addUIChangeListener(this);
            ((RenraTiaNativeActivity) mContext).addLifecycleEventListener(this);
        }

		mVideoRootContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(ResourceUtil.getResourceIdentifier(mContext, "activity_texture_video", ResourceUtil.DefType.layout), null);

		// Any component below 1 replaces the layout's background, while the defaults of 1 keep the
		// layout colour. For example, red 0, green 0, blue 0 and alpha 0.5 give argb(127, 0, 0,
		// 0).
		if (red < 1.0f || green < 1.0f || blue < 1.0f || alpha < 1.0f) {

            Logging.log(TAG, "Showing video. Bg r: " + red + ", g: " + green + ", b: " + blue + ", a: " + alpha);
			View container = mVideoRootContainer.findViewById(ResourceUtil.getResourceIdentifier(mContext, "video_texture_container", ResourceUtil.DefType.id));
			container.setBackgroundColor(Color.argb(colorFromFloat(alpha), colorFromFloat(red), colorFromFloat(green), colorFromFloat(blue)));
		}

        Logging.log(TAG, "Getting reference to mSurface view");
		mSurface = mVideoRootContainer.findViewById(ResourceUtil.getResourceIdentifier(mContext, "video_texture_surface", ResourceUtil.DefType.id));
		// Playback starts from this listener's callbacks, not from init().
		mSurface.setSurfaceTextureListener(new TBSurfaceTextureListener());

		mCloseButton = mVideoRootContainer.findViewById(ResourceUtil.getResourceIdentifier(mContext, "video_texture_close", ResourceUtil.DefType.id));

        if (showCloseButton) {
            mCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onFinished();
                }
            });

        } else {
            // A hidden close button gets no click handler.
            mCloseButton.setVisibility(View.GONE);
        }

        // Unity is paused here, before the overlay is attached, and is resumed only in destroy().
        pauseUnity();

		View touchReceiver = mVideoRootContainer.findViewById(ResourceUtil.getResourceIdentifier(mContext, "video_texture_touchreceiver", ResourceUtil.DefType.id));

		// When closeOnClick is off, the touch layer keeps the layout's visibility and gets no
		// click handler. The key listener below is attached either way.
		if (closeOnClick) {

            Logging.log(TAG, "close on click = true -> using touchReceiver layer");

			touchReceiver.setVisibility(View.VISIBLE);

			touchReceiver.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

                    Logging.log(TAG, "touchReceiver.onClick()");
					onFinished();
				}
			});
		}

		touchReceiver.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {

                Logging.log(TAG, "Input receiver received key event.");

				// Only the back key ends playback. Other keys return false and are left to other
				// handlers.
				if (keyCode != KeyEvent.KEYCODE_BACK) {

					return false;
				}

				Logging.log(TAG, "InputReceiver received onKey() -> ");

				onFinished();
				return true;
			}
		});

        Logging.log(TAG, "Adding view to root container");

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                getRootContainer().addView(mVideoRootContainer);
            }
        });

        Logging.log(TAG, "View added.");
	}

	public boolean isFinished() {

		return finished;
	}

	@Override
	public void onActivityDestroy() {

        onFinished();
	}

	@Override
	public void onActivityPause() {

        Logging.log(TAG, "onActivityPause()");

		// Position is kept only if the player is playing. A video already paused through the
		// controls stays paused after resume, and before the surface exists there is no player.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

			//Player is playing, keep position in memory to continue after resume
			shouldPlayAtResume = true;
			pausedPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}

	@Override
	public void onActivityResume() {

        Logging.log(TAG, "onActivityResume() -> shouldPlayAtResume: " + (shouldPlayAtResume ? "true" : "false"));

		// The flag is cleared first, so only the first resume after a pause restarts the player. A
		// saved position of 0 skips the seek.
		if (shouldPlayAtResume) {

			shouldPlayAtResume = false;

			// Play the video from position paused

			if (pausedPosition > 0) {
				mMediaPlayer.seekTo(pausedPosition);
			}

            Logging.log(TAG, "starting media player...");
            mMediaPlayer.start();
		}
	}

	/**
	 * Ends playback and returns true to report the press as handled only when closeOnClick is set.
	 * Otherwise it returns false and the player keeps running.
	 */
	@Override
	public boolean onBackButtonPressed() {

        Logging.log(TAG, "Received backbutton click from RenraTiaNativeActivity:");

		if (!closeOnClick) {

			return false;
		}

		onFinished();
		return true;
	}

	/**
	 * onError and onFinished both just call destroy(). The two names only record why playback
	 * ended.
	 */
	public void onError() {

		destroy();
	}

	public void onFinished() {

		destroy();
	}

	/**
	 * Shows the controller for 5000 ms when taps do not close the player and a controller exists,
	 * which happens only with showUi. Always returns false, so the event is not reported as
	 * consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		if (!closeOnClick) {

			if (mMediaController != null) {

				mMediaController.show(5000);
			}
		}

		return false;
	}

	/**
	 * Runs for each available or size-changed surface. If a player already exists, it only rebinds
	 * the surface, seeks and starts. Otherwise it picks a source: movieUri as given when
	 * isAbsolutePath is set, else the internal-storage copy, else movieUri as a file path if that
	 * file exists; with no source it destroys the player. After creating the player it attaches
	 * the surface, the optional controller, the listeners and the start offset.
	 */
	public void prepareVideoPlayer(Surface surface) {

		Logging.log(TAG, "prepareVideoPlayer() called.");

		if (mMediaPlayer != null) {

            Logging.log(TAG, "mMediaPlayer is not null. probably ready to play.");

			// Rebinds to the new surface, then seeks. A saved pausedPosition of 42000 resumes at
			// 42 s, while -1 or 0 starts at 0.
			mMediaPlayer.setSurface(surface);

			// If there is no previous position to continue from,
			// start the video from the beginning
			mMediaPlayer.seekTo(pausedPosition <= 0 ? 0 : pausedPosition);
			mMediaPlayer.start();
			return;

		} else if (isAbsolutePath) {

            Logging.log(TAG, "Treating " + movieUri + " as an absolute path.");
			mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(movieUri));

		} else {

			String videoUri = getFilePathFromAssets(movieUri);

			if (videoUri == null) {

                Logging.logError(TAG, "Failed to get file path from assets for file: " + movieUri);

                // Fallback for callers that passed a real path without setting isAbsolutePath.
                if (new File(movieUri).exists()) {
                    Logging.logWarning(TAG, "Using path " + movieUri + " as absolute path. Please update referencing call to add correct prop.");
                    mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(movieUri));
                } else {
                    Logging.logError(TAG, "And path is not absolute");
                    destroy();
                    return;
                }

			} else {

                Logging.log(TAG, "Setting video uri to " + videoUri);
				mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(videoUri));
			}
		}

		// create returns null when the movie cannot be opened or decoded.
		if (mMediaPlayer == null) {

            Logging.logError(TAG, "Failed to create a player for " + movieUri);
			onError();
			return;
		}

        Logging.log(TAG, "prepareVideoPlayer()");
		mMediaPlayer.setSurface(surface);

        // The controller exists only with showUi, so every later use of it checks for null.
        if(showUi){

            mMediaController = new TBMediaController(mContext);
            mMediaController.setAnchorView(mSurface);
            mMediaController.setMediaPlayer(new TBMediaPlayerControl());
        }

		// startPos is given in seconds, seekTo expects milliseconds
		if (startPos > 0) {
			mMediaPlayer.seekTo(startPos * 1000);
		}

		// Each update overwrites the value, so the controller always sees the latest percentage.
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				mBufferPercentage = percent;
			}
		});

		// new Handler() binds to the calling thread's looper, so enabling the controller is
		// deferred to a later turn of that thread while start() runs immediately.
		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

                Logging.log(TAG, "onPrepared");
				// Preparation finished, enable media controlls for user.

				new Handler().post(new Runnable() {

					@Override
					public void run() {

                        Logging.log(TAG, "mMediaPlayer.onPrepared() -> enabling media controller");
                        if (mMediaController != null) {
                            mMediaController.setEnabled(true);
                        }

					}
				});

                Logging.log(TAG, "mMediaPlayer.onPrepared() -> mediaPlayer.start()");
				mMediaPlayer.start();
			}
		};
		mMediaPlayer.setOnPreparedListener(preparedListener);

		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                Logging.log(TAG, "onVideoSizeChangedListener(mp, " + width + ", " + height + ")");
			}
		});

		// Without closeOnFinish no completion listener is set, and the overlay stays up after the
		// movie ends until it is closed another way.
		if (closeOnFinish) {

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					onFinished();
				}
			});
		}

		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// MediaPlayer.create hands back a player that is already prepared, so the listener would
		// never fire: the prepared steps run now.
		preparedListener.onPrepared(mMediaPlayer);
	}

	/**
	 * May be set at any time before destroy(). destroy() does not clear it.
	 */
	public void setVideoPlayerListener(VideoPlayerListener listener) {

		this.listener = listener;
	}

	/**
	 * Only logs; UI state changes do not affect playback.
	 */
	@Override
	public void uiChanged(int state) {

        Logging.log(TAG, "uiChanged");
	}

    /**
     * Logs key events, singling out the back key, then hands every event to MediaController
     * unchanged.
     */
    private class TBMediaController extends MediaController {

        public TBMediaController(Context context) {

            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            Logging.log(TAG, "MediaController.dispatchKeyEvent. Event action: " + event.getAction());

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                Logging.log(TAG, "MediaController received back button event.");
            }

            return super.dispatchKeyEvent(event);
        }
    }

	/**
	 * Forwards the controller's calls to mMediaPlayer. Only getAudioSessionId checks for null;
	 * destroy() hides the controller before releasing the player.
	 */
	private final class TBMediaPlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public boolean canPause() {

            return true;
        }

        @Override
		public boolean canSeekBackward() {

			return mMediaPlayer.getCurrentPosition() > 0;
		}

		@Override
		public boolean canSeekForward() {

			return mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration();
		}

		@Override
		public int getAudioSessionId() {

			return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
		}

		@Override
		public int getBufferPercentage() {

			return mBufferPercentage;
		}

		@Override
		public int getCurrentPosition() {

			return mMediaPlayer.getCurrentPosition();
		}

		@Override
		public int getDuration() {

			return mMediaPlayer.getDuration();
		}

		@Override
		public boolean isPlaying() {

			return mMediaPlayer.isPlaying();
		}

		@Override
		public void pause() {

			mMediaPlayer.pause();
		}

		@Override
		public void seekTo(int pos) {

			mMediaPlayer.seekTo(pos);
		}

		@Override
		public void start() {

			mMediaPlayer.start();
		}
	}

	/**
	 * The available and size-change callbacks both call prepareVideoPlayer. A size change while a
	 * player exists therefore rebinds the player to a fresh Surface and starts it again.
	 */
	private final class TBSurfaceTextureListener implements TextureView.SurfaceTextureListener {

		private int updateCount = 0;

        @Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            Logging.log(TAG, "onSurfaceTextureAvailable(surface, " + width + ", " + height + ")");
			prepareVideoPlayer(new Surface(surface));
		}

        /**
         * Returning false tells TextureView not to release the SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            Logging.log(TAG, "onSurfaceTextureDestroyed");
            return false;
        }

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            Logging.log(TAG, "onSurfaceTextureSizeChanged");
			prepareVideoPlayer(new Surface(surface));
		}

        @Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

			// Counts frames so that only every 1000th update is logged.
			updateCount++;

			if (updateCount % 1000 == 0) {

                Logging.log(TAG, "onSurfaceTextureUpdated");
			}
		}
	}
}
