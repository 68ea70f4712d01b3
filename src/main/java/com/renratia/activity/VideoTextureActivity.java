/*
 * Plays one movie full-screen on a TextureView, set up by intent extras that onCreate reads. Once
 * the texture's surface exists, initVideoPlayer resolves the movie: either the extra is taken as
 * an absolute path, or a copy is made in the app's files directory from assets or the expansion
 * file. It then builds a MediaPlayer bound to that surface and starts it. The activity is the
 * MediaController's control, so the controller's buttons reach start, pause and seekTo, which
 * forward to mMediaPlayer. The player is released when the texture is destroyed, and the activity
 * finishes if the movie cannot be found or opened.
 */
package com.renratia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.renratia.Logging;
import com.renratia.utils.FileManager;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.ResourceUtil.DefType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoTextureActivity extends Activity implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {

  /**
   * Keys of the intent extras read by initParams. Colour channels are floats in 0..1, and
   * START_POS is in seconds.
   */
  public static final String ALPHA = "alpha";
  public static final String ASPECT_FIT = "aspectFit";
  public static final String BLUE = "blue";
  public static final String GREEN = "green";
  /**
   * When true, MOVIE_URI goes straight to MediaPlayer.create and no copy is made into internal
   * storage.
   */
  public static final String IS_ABSOLUTE_PATH = "isabsolutepath_key";
  public static final String MOVIE_URI = "movieuri_key";
  public static final String RED = "red";
  public static final String SHOW_CLOSE_BUTTON = "showCloseButton";
  public static final String SHOW_UI = "showUI";
  public static final String START_POS = "startpos";

  public static final String TAG = VideoTextureActivity.class.getSimpleName();

  /**
   * Each channel defaults to 1.0 and is turned into 0..255 by colorFromFloat.
   */
  private float bgAlpha;
  private float bgBlue;
  private float bgGreen;
  private float bgRed;
  /**
   * In seconds; initVideoPlayer converts it to milliseconds, so 2.5 seeks to 2500.
   */
  private float startPos;
  private boolean aspectFit;
  private boolean showCloseButton;
  private boolean showUI;
  private boolean isAbsolutePath;

  private ImageButton mCloseButton;
  /**
   * Stays null unless showUI is set, which is why onTouchEvent and the prepared runnable check it.
   */
  public MediaController mMediaController;
  /**
   * Holds the live player from onSurfaceTextureAvailable until onSurfaceTextureDestroyed sets it
   * back to null.
   */
  public MediaPlayer mMediaPlayer;
  private String mFileName;
  private TextureView mSurface;

  /**
   * Built when the activity is constructed on the main thread, so runnables posted to it run on
   * the UI thread.
   */
  public Handler handler = new Handler();
  /**
   * Written by the buffering listener and handed to the controller through getBufferPercentage.
   */
  public int mBufferPercentage = 0;

  /**
   * Any failure, such as a missing asset, is swallowed. getFilePathFromAssets judges success only
   * by whether destination exists afterwards.
   */
  private void copyFileFromAssets(String destination, String originFile) {
    try {
      copyVideo(getAssets().open(originFile), destination);
    } catch (Exception e) {
    }
  }

  /**
   * Gives FileManager the installed version code. As with the asset copy, the caller checks
   * whether destination now exists.
   */
  private void copyFileFromExpansionFile(String destination, String originFile) {
    FileManager.copyExpansionEntry(this, getVersionCode(), originFile, destination);
  }

  /**
   * Streams in 1 KB chunks until read returns -1. It returns true only when the whole copy
   * succeeded and both streams closed.
   */
  private Boolean copyVideo(InputStream in, String out) {
    FileOutputStream fo = null;
    try {
      File file = new File(out);
      fo = new FileOutputStream(file);
      byte[] data = new byte[1024];
      int length;
      while ((length = in.read(data)) > 0) {
        fo.write(data, 0, length);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // The destination could not be opened, so nothing was written and there is no partial file
      // to remove.
      return false;
    } catch (IOException e) {
      e.printStackTrace();
      // A broken copy is removed, so the existence check never takes it for the movie.
      new File(out).delete();
      return false;
    } finally {
      try {
        in.close();
        fo.close();
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * Looks in three places in turn: a copy already in the files directory, then a fresh copy from
   * assets, then a copy from the expansion file. It returns the absolute path of the first one
   * that exists, or null. For example, "intro.mp4" resolves to the files directory plus
   * "/intro.mp4".
   */
  private String getFilePathFromAssets(String aFileName) {
    String internalStorageFileUri = getFilesDir().getAbsolutePath() + "/" + aFileName;
    File internalStorageFile = new File(internalStorageFileUri);
    // A copy left by an earlier run is reused as it is, so a changed asset is not picked up while
    // the old copy exists.
    if (internalStorageFile.exists()) {
      Logging.log(TAG, "File already existed in internal storage. No need to copy it, just play it.");
      return internalStorageFile.getAbsolutePath();
    }

    Logging.log(TAG, "Trying to copy file from assets to internal storage.");
    copyFileFromAssets(internalStorageFileUri, aFileName);

    internalStorageFile = new File(internalStorageFileUri);
    if (internalStorageFile.exists()) {
      Logging.log(TAG, "File copied to internal storage. Returning " + internalStorageFile.getAbsolutePath() + " for playing the file.");
      return internalStorageFile.getAbsolutePath();
    }
    Logging.log(TAG, "Trying to copy file from expansion file to internal storage.");
    copyFileFromExpansionFile(internalStorageFileUri, aFileName);
    internalStorageFile = new File(internalStorageFileUri);
    if (internalStorageFile.exists()) {
      return internalStorageFile.getAbsolutePath();
    }
    Logging.log(TAG, "Failed to find video file.");
    return null;
  }

  /**
   * Falls back to 0 when the package lookup fails.
   */
  private int getVersionCode() {
    int versionCode = 0;
    try {
      versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (Exception e) {
    }
    return versionCode;
  }

  /**
   * With no intent, every field keeps its Java default. All colour channels are then 0.0, so
   * onCreate paints the container fully transparent, and showCloseButton stays false.
   */
  private void initParams() {
    if (getIntent() == null) return;

    mFileName = getIntent().getStringExtra(VideoTextureActivity.MOVIE_URI);
    bgAlpha = getIntent().getFloatExtra(VideoTextureActivity.ALPHA, 1.0f);
    bgBlue = getIntent().getFloatExtra(VideoTextureActivity.BLUE, 1.0f);
    bgGreen = getIntent().getFloatExtra(VideoTextureActivity.GREEN, 1.0f);
    bgRed = getIntent().getFloatExtra(VideoTextureActivity.RED, 1.0f);
    // Without extras, the colours stay opaque white (no repaint), the close button is shown,
    // controls are hidden and playback starts at 0.
    aspectFit = getIntent().getBooleanExtra(VideoTextureActivity.ASPECT_FIT, true);
    startPos = getIntent().getFloatExtra(VideoTextureActivity.START_POS, 0);
    showUI = getIntent().getBooleanExtra(VideoTextureActivity.SHOW_UI, false);
    isAbsolutePath = getIntent().getBooleanExtra(VideoTextureActivity.IS_ABSOLUTE_PATH, false);
    showCloseButton = getIntent().getBooleanExtra(VideoTextureActivity.SHOW_CLOSE_BUTTON, true);
  }

  /**
   * Runs on each onSurfaceTextureAvailable. In order, it paints the background, creates the
   * player, binds it to theSurface, sets up the optional controller, seeks, attaches listeners and
   * starts playback. It finishes the activity and returns early if no player can be created.
   */
  private void initVideoPlayer(Surface theSurface) {
    Logging.log(
      TAG,
      String.format(
        "initVideoPlayer(); with file: %s, r: %s, g: %s, b: %s, a: %s, abs.path: %s, show ui: %s",
        mFileName,
        bgRed,
        bgGreen,
        bgBlue,
        bgAlpha,
        isAbsolutePath,
        showUI
      )
    );
    // Defaults are 1.0 for every channel, so an opaque white request leaves the layout's own
    // backgrounds untouched; any channel below 1.0 paints the container. A TextureView takes no
    // background, so the texture view itself is left as it is.
    if (bgRed < 1.0f || bgGreen < 1.0f || bgBlue < 1.0f || bgAlpha < 1.0f) {
      // Example: alpha 1, red 0.5, green 0, blue 0 gives argb(255, 127, 0, 0), since
      // colorFromFloat truncates 127.5.
      findViewById(ResourceUtil.getResourceIdentifier(this, "video_texture_container", DefType.id))
        .setBackgroundColor(
          Color.argb(
            colorFromFloat(bgAlpha),
            colorFromFloat(bgRed),
            colorFromFloat(bgGreen),
            colorFromFloat(bgBlue)
          )
        );
    }

    if (isAbsolutePath) {
      Logging.log(TAG, "Treating " + mFileName + " as an absolute path.");
      mMediaPlayer = MediaPlayer.create(this, Uri.parse(mFileName));
    } else {
      String fileUri = getFilePathFromAssets(mFileName);
      // Fallback for callers that pass a real file path without setting IS_ABSOLUTE_PATH: the name
      // is used directly if such a file exists.
      if (fileUri == null) {
        Logging.logError(TAG, "Failed to get file path from assets for file: " + mFileName);
        File absoluteFile = new File(mFileName);
        if (absoluteFile.exists()) {
          Logging.logWarning(TAG, "Using path " + mFileName + " as absolute path. Please update referencing call to add correct prop.");
          mMediaPlayer = MediaPlayer.create(this, Uri.parse(mFileName));
        } else {
          Logging.logError(TAG, "And path is not absolute");
          finish();
          return;
        }
      } else {
        Logging.log(TAG, "Setting video uri to " + fileUri);
        mMediaPlayer = MediaPlayer.create(this, Uri.parse(fileUri));
      }
    }

    // create returns null when the movie cannot be opened or decoded.
    if (mMediaPlayer == null) {
      Logging.logError(TAG, "Failed to create a player for file: " + mFileName);
      finish();
      return;
    }

    // Binds video output to the texture before playback starts in the prepared steps below.
    mMediaPlayer.setSurface(theSurface);
    if (showUI) {
      // MediaController handles the back key itself while it is showing, so onBackPressed would
      // not see it. This finishes the activity before passing the event on.
      mMediaController = new MediaController(this) {
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
          if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((Activity) getContext()).finish();
          }
          return super.dispatchKeyEvent(event);
        }
      };
      // The activity is the controller's MediaPlayerControl, so its buttons call this class's
      // start, pause and seekTo.
      mMediaController.setAnchorView(mSurface);
      mMediaController.setMediaPlayer(this);
    }

    // A value of zero or less skips the seek. For example, 1.5 seconds seeks to 1500 ms on the
    // already prepared player.
    if (startPos > 0) {
      Logging.log(TAG, "Setting start pos to " + (startPos * 1000));
      mMediaPlayer.seekTo((int) (startPos * 1000));
    }
    mMediaPlayer.setOnBufferingUpdateListener(
      new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
          Logging.log(TAG, "onBufferingUpdate -> " + percent);
          mBufferPercentage = percent;
        }
      }
    );

    mMediaPlayer.setOnCompletionListener(
      new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          Logging.log(TAG, "onCompletionListener()");
        }
      }
    );

    MediaPlayer.OnPreparedListener preparedListener =
      new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          Logging.log(TAG, "onPrepared");
          // Enabling goes through the UI-thread handler, so it runs on the main thread whichever
          // thread delivers the callback.
          handler.post(
            new Runnable() {
              public void run() {
                if (mMediaController != null) {
                  mMediaController.setEnabled(true);
                }
              }
            }
          );

          mMediaPlayer.start();
        }
      };
    mMediaPlayer.setOnPreparedListener(preparedListener);

    mMediaPlayer.setOnVideoSizeChangedListener(
      new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
          Logging.log(TAG, "onVideoSizeChangedListener(mp, " + width + ", " + height + ")");
        }
      }
    );

    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    if (mMediaController != null) {
      mMediaController.setAnchorView(mSurface);
      mMediaController.setMediaPlayer(this);
    }
    // MediaPlayer.create hands back a player that is already prepared, so the listener would
    // never fire: the prepared steps run now.
    preparedListener.onPrepared(mMediaPlayer);
  }

  @Override
  public boolean canPause() {
    // Always reports true, so the controller always shows its pause button.
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    // Backward seeking is offered once playback has moved past position 0.
    return mMediaPlayer.getCurrentPosition() > 0;
  }

  @Override
  public boolean canSeekForward() {
    // Forward seeking is offered until the position reaches the duration.
    return mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration();
  }

  @Override
  public int getAudioSessionId() {
    // Returns 0 while no player exists.
    return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
  }

  @Override
  public int getBufferPercentage() {
    // Reports the last value stored by the buffering listener.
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

  @SuppressLint("InlinedApi")
  public int getSystemUIFlags() {
    // Below API 16, only the navigation bar can be hidden. From API 16 the layout flags keep the
    // content laid out as if the bars were absent. From API 19, immersive sticky lets a swipe
    // reveal the bars briefly and then hide them again.
    int flags = 0;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      return flags;
    }

    flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    return flags;
  }

  @Override
  public boolean isPlaying() {
    return mMediaPlayer.isPlaying();
  }

  @Override
  public void onBackPressed() {
    // Finishing tears down the view; the TextureView then reports its texture destroyed, which
    // releases the player.
    finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("WrongConstant")
  @Override
  public void onCreate(Bundle theBundle) {
    super.onCreate(theBundle);

    // Must come before setContentView, which the framework requires for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    );

    // The navigation bar is hidden only on devices without a hardware menu key.
    if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
      getWindow().getDecorView().setSystemUiVisibility(getSystemUIFlags());
    }

    setContentView(
      ResourceUtil.getResourceIdentifier(this, "activity_texture_video", DefType.layout)
    );

    // Runs after setContentView because the background lookup needs the layout. It also runs
    // before the texture listener can fire, so mFileName and the flags are set when
    // initVideoPlayer reads them.
    initParams();
    if (bgRed < 1.0f || bgGreen < 1.0f || bgBlue < 1.0f || bgAlpha < 1.0f) {
      Logging.log(TAG, "Showing video. Bg r: " + bgRed + ", g: " + bgGreen + ", b: " + bgBlue + ", a: " + bgAlpha);
      findViewById(ResourceUtil.getResourceIdentifier(this, "video_texture_container", DefType.id))
        .setBackgroundColor(
          Color.argb(
            colorFromFloat(bgAlpha),
            colorFromFloat(bgRed),
            colorFromFloat(bgGreen),
            colorFromFloat(bgBlue)
          )
        );
    }
    mSurface =
      findViewById(
        ResourceUtil.getResourceIdentifier(this, "video_texture_surface", DefType.id)
      );
    // The texture becomes available only after the view is attached, which is after onCreate
    // returns; that is when the player is created.
    mSurface.setSurfaceTextureListener(this);
    mCloseButton =
      findViewById(
        ResourceUtil.getResourceIdentifier(this, "video_texture_close", DefType.id)
      );
    if (showCloseButton) {
      mCloseButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        }
      );
    } else {
      // GONE also removes the button from layout, not just from view.
      mCloseButton.setVisibility(View.GONE);
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();

    // Set on each resume. The setter replaces any earlier listener rather than adding another one.
    getWindow()
      .getDecorView()
      .setOnSystemUiVisibilityChangeListener(
        new View.OnSystemUiVisibilityChangeListener() {
          @Override
          public void onSystemUiVisibilityChange(int visibility) {
            // Re-apply the fullscreen flags on devices without a hardware menu key
            if (!ViewConfiguration.get(VideoTextureActivity.this).hasPermanentMenuKey()) {
              getWindow().getDecorView().setSystemUiVisibility(getSystemUIFlags());
            }
          }
        }
      );
  }

  /**
   * The player needs a Surface, so it is only created once the texture is ready. Each call builds
   * a new player around the new surface; the old one is released when its texture is destroyed.
   */
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int aWidth, int aHeight) {
    Logging.log(TAG, "onSurfaceTextureAvailable(surface, " + aWidth + ", " + aHeight + ")");
    // Wraps the texture in a Surface that MediaPlayer can draw into.
    initVideoPlayer(new Surface(surfaceTexture));
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    Logging.log(TAG, "onSurfaceTextureDestroyed");
    // The check is needed because initVideoPlayer may have finished the activity without creating
    // a player.
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    // Returning true lets the view release the SurfaceTexture.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    // Only logged; the player stays bound to the same surface.
    Logging.log(TAG, "onSurfaceTextureSizeChanged");
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mMediaController != null) {
      // Shows the controls for 5000 ms. Returning false leaves the touch unconsumed.
      mMediaController.show(5000);
    }
    return false;
  }

  @Override
  public void pause() {
    // Like seekTo and start below, this forwards to the current player, so the controller acts on
    // whatever mMediaPlayer holds.
    mMediaPlayer.pause();
  }

  @Override
  public void seekTo(int msec) {
    mMediaPlayer.seekTo(msec);
  }

  @Override
  public void start() {
    mMediaPlayer.start();
  }

  private int colorFromFloat(final float value) {
    // Truncates rather than rounds: 1.0 gives 255, 0.5 gives 127 and 0.0 gives 0.
    return (int) (value * 255.0f);
  }
}
