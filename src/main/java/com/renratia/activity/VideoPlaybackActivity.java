/*
 * Plays one full-screen movie described by intent extras, optionally with a media controller and a
 * close button. onCreate reads the extras, tints the root layout, wires the close buttons and
 * finds the video view. Each onResume rebuilds the player and registers a listener that hides the
 * system bars again. The movie comes from an absolute path or from a copy in internal storage made
 * from assets or the expansion file; failing those, the name is used as a path if that file
 * exists, else the activity finishes. Back, the close button and the controller's back key all
 * finish the activity.
 */
package com.renratia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renratia.Logging;
import com.renratia.tracking.SessionTrackedActivity;
import com.renratia.utils.FileManager;
import com.renratia.utils.ResourceUtil;
import com.yl.falang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoPlaybackActivity extends Activity implements SessionTrackedActivity {
    public static final String TAG = VideoPlaybackActivity.class.getSimpleName();

    public VideoView videoView;

    // Parameter names
    public static final String MOVIE_URI = "movieuri_key";
    /**
     * Background channel keys: each is a float from 0 to 1 that defaults to 1 and is scaled by
     * colorFromFloat.
     */
    public static final String ALPHA = "alpha";
    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";
    public static final String ASPECT_FIT = "aspectFit";
    /**
     * Start offset in seconds, turned into milliseconds before seeking.
     */
    public static final String START_POS = "startpos";
    public static final String SHOW_UI = "showUI";
    /**
     * Defaults to true, so the close button is shown and wired unless this extra turns it off.
     */
    public static final String SHOW_CLOSE_BUTTON = "showCloseButton";
    public static final String IS_ABSOLUTE_PATH = "isabsolutepath_key";

    /**
     * Filled once by initParams in onCreate and read again on every onResume.
     */
    private String fileName;
    private boolean isAbsolutePath, showCloseButton;
    private float alphaLevel, redLevel, greenLevel, blueLevel, startPos;
    private boolean aspectFit, showUI;
    private ImageButton closeButton;

    private void initParams() {
        // Without an intent the fields keep Java defaults: a null name, 0 for every level and
        // false flags, including showCloseButton. The button is then hidden and the background
        // becomes a transparent argb(0, 0, 0, 0).
        if (getIntent() != null) {
            fileName = getIntent().getStringExtra(MOVIE_URI);
            alphaLevel = getIntent().getFloatExtra(ALPHA, 1.0f);
            redLevel = getIntent().getFloatExtra(RED, 1.0f);
            greenLevel = getIntent().getFloatExtra(GREEN, 1.0f);
            blueLevel = getIntent().getFloatExtra(BLUE, 1.0f);
            aspectFit = getIntent().getBooleanExtra(ASPECT_FIT, true);
            startPos = getIntent().getFloatExtra(START_POS, 0.0f);
            showUI = getIntent().getBooleanExtra(SHOW_UI, false);
            isAbsolutePath = getIntent().getBooleanExtra(IS_ABSOLUTE_PATH, false);
            showCloseButton = getIntent().getBooleanExtra(SHOW_CLOSE_BUTTON, true);
        }
    }

    private int colorFromFloat(final float colorf) {
        // The cast truncates, so 0.25 gives 63 (from 63.75) and 1.0 gives 255.
        return (int) (255.0f * colorf);
    }

    private void initVideoPlayer() {
        Logging.log(TAG, String.format("initVideoPlayer(); with file: %s, r: %s, g: %s, b: %s, a: %s, abs.path: %s, show ui: %s", fileName, redLevel, greenLevel, blueLevel, alphaLevel, isAbsolutePath, showUI));

        // Any channel below 1 tints both the video view and the root layout; the all-1.0 defaults
        // tint nothing. For example alpha 1, red 1, green 0 and blue 0 gives argb(255, 255, 0, 0),
        // an opaque red.
        if ((redLevel < 1.0f) || (greenLevel < 1.0f) || (blueLevel < 1.0f) || (alphaLevel < 1.0f)) {
            int bgColor = Color.argb(colorFromFloat(alphaLevel), colorFromFloat(redLevel), colorFromFloat(greenLevel), colorFromFloat(blueLevel));
            videoView.setBackgroundColor(bgColor);

            // Here the root layout is found through the generated R class, whereas onCreate looks
            // it up by name.
            findViewById(R.id.video_playback_rootlayout).setBackgroundColor(bgColor);

        }
        videoView.requestFocus();

        // An absolute path is parsed directly, with no copy to internal storage.
        if (this.isAbsolutePath) {
            Logging.log(TAG, "Treating " + fileName + " as an absolute path.");
            videoView.setVideoURI(Uri.parse(fileName));
        } else {
            String internalFilePathName = getFilePathFromAssets(fileName);
            // Null means no copy could be made, so the name is tried as a plain file path before
            // giving up.
            if (internalFilePathName == null) {
                Logging.logError(TAG, "Failed to get file path from assets for file: " + fileName);
                File f = new File(fileName);
                if (f.exists()) {
                    Logging.logWarning(TAG, "Using path " + fileName + " as absolute path. Please update referencing call to add correct prop.");
                    videoView.setVideoURI(Uri.parse(fileName));
                } else {
                    Logging.logError(TAG, "And path is not absolute");
                    finish();
                }
            } else {
                Logging.log(TAG, "Setting video uri to " + internalFilePathName);
                videoView.setVideoURI(Uri.parse(internalFilePathName));
            }
        }

        if (showUI) {
            MediaController mediaController = new MediaController(this) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        ((Activity) getContext()).finish();
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        } else {
            videoView.setMediaController(null);
        }

        // Converts seconds to milliseconds, so 1.5 seeks to 1500 ms; zero or negative values start
        // at the beginning.
        if (startPos > 0.0f) {
            Logging.log(TAG, "Setting start pos to " + (1000.0f * startPos));
            videoView.seekTo((int) (1000.0f * startPos));
        }
        // Playback begins in the prepared callback, after the URI and any seek above have been
        // set.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                Logging.log(TAG, "Video prepared. Playing video");
                videoView.start();
            }
        });
    }

    @SuppressLint("InlinedApi")
    public int getSystemUIFlags() {
        // Chooses flags by platform level. Below API 16 only the navigation bar is hidden; 16 to
        // 18 also hide the status bar and lay out behind both bars. From 19 on, sticky immersive
        // mode keeps swiped-in bars from staying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    @Override
    public void onBackPressed() {
        // Back always closes this player, with no intro handling.
        finish();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView below, which is why window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Keep UI hidden
        if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
            // Hide the status bar.
            getWindow().getDecorView().setSystemUiVisibility(getSystemUIFlags());
        }


        // The layout is looked up by name at run time. It must hold the views with ids
        // video_playback_rootlayout, video_playback_close and video_playback used below.
        setContentView(ResourceUtil.getResourceIdentifier(this, "activity_video_playback", ResourceUtil.DefType.layout));

        // Extras are read after the layout is set and before the tint and close-button checks,
        // which depend on them.
        initParams();

        if ((redLevel < 1.0f) || (greenLevel < 1.0f) || (blueLevel < 1.0f) || (alphaLevel < 1.0f)) {
            Logging.log(TAG, "Showing video. Bg r: " + redLevel + ", g: " + greenLevel + ", b: " + blueLevel + ", a: " + alphaLevel);
            findViewById(ResourceUtil.getResourceIdentifier(this, "video_playback_rootlayout", ResourceUtil.DefType.id)).setBackgroundColor(Color.argb(colorFromFloat(alphaLevel), colorFromFloat(redLevel), colorFromFloat(greenLevel), colorFromFloat(blueLevel)));
        }

        // closeButton is dereferenced without a check, so the layout must contain it. When the
        // extra is false the button is removed with GONE rather than left without a listener.
        closeButton = findViewById(ResourceUtil.getResourceIdentifier(this, "video_playback_close", ResourceUtil.DefType.id));
        if (showCloseButton) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // The second button is optional; when the layout has it, a click only logs and does not
        // close the activity.
        if (findViewById(ResourceUtil.getResourceIdentifier(this, ResourceUtil.video_playback_closebutton_two, ResourceUtil.DefType.id)) != null) {
            findViewById(ResourceUtil.getResourceIdentifier(this, ResourceUtil.video_playback_closebutton_two, ResourceUtil.DefType.id)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logging.log(TAG, "Fake close button clicked.");
                }
            });
        }
        // videoView is found here but used only from onResume, which the lifecycle runs after
        // onCreate.
        videoView = findViewById(ResourceUtil.getResourceIdentifier(this, "video_playback", ResourceUtil.DefType.id));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Delegates to FileManager with the installed version code, which is 0 if the lookup failed.
     * The argument order differs from this method's: entry name first, then destination path.
     */
    private void copyFileFromExpansionFile(String appPath, String fileName) {
        FileManager.copyExpansionEntry(this, getVersionCode(), fileName, appPath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only forwards to the platform; no player state is rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is rebuilt on every resume, so returning to the activity sets the URI again
        // and playback restarts from startPos.
        initVideoPlayer();
        // Registered on each resume, replacing the previous listener. The menu-key check runs on
        // every change, so devices with a permanent menu key keep their bars as they are.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (!ViewConfiguration.get(VideoPlaybackActivity.this).hasPermanentMenuKey()) {
                            // Hide the status bar.
                            getWindow().getDecorView().setSystemUiVisibility(getSystemUIFlags());
                        }
                    }
                });

    }

    private void copyFileFromAssets(String internalFilePathName, String fileName) {
        try {
            // A missing asset throws here; the exception is swallowed, and the caller's existence
            // check decides what to try next.
            InputStream in_s = getAssets().open(fileName);
            copyVideo(in_s, internalFilePathName);
        } catch (Exception e) {
            // No need to check anything
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes. Any exception turns into a
     * false result and removes the partial file; the only caller ignores the result and checks
     * whether the file exists instead.
     */
    private Boolean copyVideo(InputStream in_s, String internalFilePathName) {
        // Copy the file
        try (in_s; OutputStream out_s = new FileOutputStream(internalFilePathName)) {

            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in_s.read(buffer)) > 0) {
                out_s.write(buffer, 0, length);
            }

            // After these explicit closes, try-with-resources closes both streams again on exit.
            out_s.flush();
            out_s.close();
            in_s.close();

        } catch (Exception e) {
            new File(internalFilePathName).delete();
            return false;
        }
        return true;
    }

    /**
     * Resolves a movie name to a file in internal storage by trying, in order, an existing copy, a
     * copy from assets and a copy from the expansion file. Each step is judged only by whether the
     * file exists afterwards. For clip.mp4 the target is filesDir/clip.mp4.
     */
    private String getFilePathFromAssets(String fileName) {

        String internalFilePathName = getFilesDir().getAbsolutePath() + "/" + fileName;
        File f = new File(internalFilePathName);
        // An earlier copy is reused as is, without comparing it to its source.
        if (f.exists()) {
            Logging.log(TAG, "File already existed in internal storage. No need to copy it, just play it.");
            return f.getAbsolutePath();
        }
        Logging.log(TAG, "Trying to copy file from assets to internal storage.");
        copyFileFromAssets(internalFilePathName, fileName);
        f = new File(internalFilePathName);
        if (f.exists()) {
            Logging.log(TAG, "File copied to internal storage. Returning " + f.getAbsolutePath() + " for playing the file.");
            return f.getAbsolutePath();
        }
        Logging.log(TAG, "Trying to copy file from expansion file to internal storage.");
        // Reached only when the asset copy produced no file.
        copyFileFromExpansionFile(internalFilePathName, fileName);
        f = new File(internalFilePathName);
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        Logging.log(TAG, "Failed to find video file.");
        // Null sends initVideoPlayer on to its plain-path check.
        return null;
    }

    /**
     * Returns 0 when package info cannot be read; that value is passed on to the expansion lookup.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
        }
        return versionCode;
    }
}
