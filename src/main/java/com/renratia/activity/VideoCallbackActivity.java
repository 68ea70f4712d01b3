/*
 * Plays one full-screen movie described by intent extras. onCreate reads the extras into fields,
 * tints the root layout and finds the video view and input receiver; each onResume then builds the
 * player from those fields. Intro movies come from raw resources chosen by file name, close on
 * completion or on a click, and send the task to the background on back. Other movies play from an
 * absolute path, from a copy in internal storage made from assets or the expansion file, or from
 * the name itself parsed as a URI. The system bars are hidden again whenever they reappear.
 */
package com.renratia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renratia.Logging;
import com.renratia.tracking.SessionTrackedActivity;
import com.renratia.utils.FileManager;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCallbackActivity extends Activity implements SessionTrackedActivity
{
    public static final String TAG = VideoCallbackActivity.class.getSimpleName();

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
    public static final String IS_ABSOLUTE_PATH = "isabsolutepath_key";
    public static final String IS_INTROMOVIE = "isIntroMovie";

    /**
     * Filled once by initParams in onCreate and read again on every onResume.
     */
    private String fileName;
    private float alphaLevel, redLevel, greenLevel, blueLevel, startPos;
    private boolean aspectFit, showUI, isIntroMovie, isAbsolutePath;
    private View videoInputReceiver;

    private void initParams()
    {
        // Without an intent the fields keep Java defaults: a null name, 0 for every level and
        // false flags. The level checks then see values below 1 and apply a fully transparent
        // argb(0, 0, 0, 0).
        if (getIntent() != null)
        {
            fileName = getIntent().getStringExtra(MOVIE_URI);
            alphaLevel = getIntent().getFloatExtra(ALPHA, 1.0f);
            redLevel = getIntent().getFloatExtra(RED, 1.0f);
            greenLevel = getIntent().getFloatExtra(GREEN, 1.0f);
            blueLevel = getIntent().getFloatExtra(BLUE, 1.0f);
            aspectFit = getIntent().getBooleanExtra(ASPECT_FIT, true);
            startPos = getIntent().getFloatExtra(START_POS, 0.0f);
            isIntroMovie = getIntent().getBooleanExtra(IS_INTROMOVIE, false);
            showUI = getIntent().getBooleanExtra(SHOW_UI, false);
            isAbsolutePath = getIntent().getBooleanExtra(IS_ABSOLUTE_PATH, false);
        }
    }

    private int colorFromFloat(final float colorf)
    {
        // The cast truncates, so 0.5 gives 127 (from 127.5) and 1.0 gives 255.
        return (int)(255.0f * colorf);
    }

    private void initVideoPlayer()
    {
        // Tints only when some channel is below 1, so the all-1.0 defaults leave the view's own
        // background. For example red 0, green 0, blue 0 and alpha 0.5 gives argb(127, 0, 0, 0), a
        // half-transparent black.
        if((redLevel < 1.0f) || (greenLevel < 1.0f) || (blueLevel < 1.0f) || (alphaLevel < 1.0f))
        {
            videoView.setBackgroundColor(Color.argb(colorFromFloat(alphaLevel), colorFromFloat(redLevel), colorFromFloat(greenLevel), colorFromFloat(blueLevel)));
        }

        videoView.requestFocus();
        Uri uri;
        if(isIntroMovie)
        {
            // intro movies are played from raw resources picked by file name
            if("hello_1920.mp4".equals(fileName))
            {
                uri = Uri.parse("android.resource://" + getPackageName() + "/raw/2131689475");
            }
            else if("hello_1518.mp4".equals(fileName))
            {
            	uri = Uri.parse("android.resource://" + getPackageName() + "/raw/2131689473");
            }
            else if("hello_1138.mp4".equals(fileName))
            {
            	uri = Uri.parse("android.resource://" + getPackageName() + "/raw/2131689472");
            }
            else
            {
            	// Any other intro name falls back to the same resource as hello_1920.mp4.
            	uri = Uri.parse("android.resource://" + getPackageName() + "/raw/2131689475");
            }
            videoView.setVideoURI(uri);
        }
        else
        {
            // Without a movie name there is nothing to play.
            if (fileName == null)
            {
                Logging.logError(TAG, "No movie given.");
                finish();
                return;
            }
            // Outside intros an absolute path is used as given; otherwise a copy from assets or
            // the expansion file, and when neither holds the name, the name as a URI.
            String internalFilePathName = isAbsolutePath ? null : getFilePathFromAssets(fileName);
            // getFilePathFromAssets returns null when no copy could be made; the raw name is then
            // parsed as the URI.
            uri = Uri.parse(internalFilePathName == null ? fileName : internalFilePathName);
            videoView.setVideoURI(uri);
        }

        // A controller is attached only on request; passing null removes a controller set by an
        // earlier resume.
        if (showUI)
        {
        	MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }
        else
        {
        	videoView.setMediaController(null);
        }

        // Places the video surface on top of the window instead of behind it.
        videoView.setZOrderOnTop(true);

        // Converts seconds to milliseconds, so 2.5 seeks to 2500 ms. The seek is issued before
        // playback starts, and zero or negative values leave playback at the beginning.
        if(startPos > 0.0f)
        {
            Logging.log(TAG, "Setting start pos to " + (1000.0f * startPos));
            videoView.seekTo((int) (1000.0f * startPos));
        }

        // Playback begins in the prepared callback, after the URI and any seek above have been
        // set.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
        {
        	public void onPrepared(MediaPlayer mp) 
        	{
        		Logging.log(TAG, "Video prepared. Playing video");
        		videoView.start();
        	}
        });

        // Only intro movies close themselves; other movies stay on screen after they end until
        // back is pressed.
        if(isIntroMovie)
        {
            // close the activity when playback completes
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    finish();
                }
            });

            // a click on the input receiver skips the intro movie
            videoInputReceiver.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Playback is stopped before finishing, so the media does not keep running
                    // while the activity closes.
                    videoView.stopPlayback();
                    finish();
                }
            });
        }
    }

    @SuppressLint("InlinedApi")
    public int getSystemUIFlags()
    {
        // Chooses flags by platform level. Below API 16 only the navigation bar is hidden; 16 to
        // 18 also hide the status bar and lay out behind both bars. From 19 on, sticky immersive
        // mode is added, so bars the user swipes in hide again by themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
        	return  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes other movies, but during an intro the activity is not finished.
        if(!isIntroMovie)
        {
            finish();
        }
        else
        {
            // during the intro movie, send the task to the background; fall back to the home screen
            if (!moveTaskToBack(true))
            {
                // moveTaskToBack returned false, so an ACTION_MAIN intent with the HOME category
                // opens the launcher; this activity is left as it is, not finished.
                final Intent launchNewIntent = new Intent();
                launchNewIntent.setAction(Intent.ACTION_MAIN);
                launchNewIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(launchNewIntent);
            }
        }
    }

    @Override
	public void onCreate(final Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	Logging.log(TAG, "onCreate -> Current rotation: " + ViewUtil.getScreenOrientationLog(this));

        // The title feature must be requested before setContentView below, which is why window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Keep UI hidden
        if (!ViewConfiguration.get(this).hasPermanentMenuKey())
        {
            final View decorView = getWindow().getDecorView();
            // Hide the status bar.
            decorView.setSystemUiVisibility(getSystemUIFlags());
            // Re-apply the flags whenever the system UI becomes visible again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    getWindow().getDecorView().setSystemUiVisibility(getSystemUIFlags());
                }
            });
        }


        // The layout is looked up by name at run time. It must hold the views with ids
        // video_rootlayout, video and video_input_receiver that are used below.
        setContentView(ResourceUtil.getResourceIdentifier(this, "activity_video_callback", ResourceUtil.DefType.layout));

    	// Extras are read after the layout is set and before the tint check, which needs their
    	// levels.
    	initParams();

        if((redLevel < 1.0f) || (greenLevel < 1.0f) || (blueLevel < 1.0f) || (alphaLevel < 1.0f))
        {
            Logging.log(TAG, "Showing video. Bg r: " + redLevel + ", g: " + greenLevel + ", b: " + blueLevel + ", a: " + alphaLevel);
            findViewById(ResourceUtil.getResourceIdentifier(this, "video_rootlayout", ResourceUtil.DefType.id)).setBackgroundColor(Color.argb(colorFromFloat(alphaLevel), colorFromFloat(redLevel), colorFromFloat(greenLevel), colorFromFloat(blueLevel)));
        }

        // videoView and videoInputReceiver are found here but used only from onResume, which the
        // lifecycle runs after onCreate.
        videoView = findViewById(ResourceUtil.getResourceIdentifier(this, "video", ResourceUtil.DefType.id));
        videoInputReceiver = findViewById(ResourceUtil.getResourceIdentifier(this, "video_input_receiver", ResourceUtil.DefType.id));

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
    public void onDestroy()
    {
        // The activity is about to be destroyed.
    	Logging.log(TAG, "onDestroy -> Current rotation: " + ViewUtil.getScreenOrientationLog(this));
       	super.onDestroy();
    }

	@Override
    public void onPause()
    {
    	Logging.log(TAG, "onPause -> Current rotation: " + ViewUtil.getScreenOrientationLog(this));
        super.onPause();
    }


	@Override
    public void onResume()
    {
        super.onResume();
        Logging.log(TAG, "onResume -> Current rotation: " + ViewUtil.getScreenOrientationLog(this));
        // The player is rebuilt on every resume. Returning to the activity therefore sets the URI
        // again and playback restarts from startPos.
        initVideoPlayer();
    }

    private void copyFileFromAssets(String internalFilePathName, String fileName){
        try
        {
            // A missing asset throws here; the exception is swallowed, and the caller's existence
            // check decides what to try next.
            InputStream in_s = getAssets().open(fileName);
            copyVideo(in_s, internalFilePathName);
        }
        catch (Exception e)
        {
        }
    }

    private Boolean copyVideo(InputStream in_s, String internalFilePathName) {
        // Copy the file
        try (in_s; OutputStream out_s = new FileOutputStream(internalFilePathName)) {

            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            int length;
            while((length = in_s.read(buffer))>0){
                out_s.write(buffer, 0, length);
            }

            // After these explicit closes, try-with-resources closes both streams again on exit.
            out_s.flush();
            out_s.close();
            in_s.close();

        } catch (Exception e) {
            // A copy broken off part-way is removed, so it is never taken for the whole movie.
            new File(internalFilePathName).delete();
            return false;
        }
        return true;
    }

    /**
     * Resolves a movie name to a file in internal storage by trying, in order, an existing copy, a
     * copy from assets and a copy from the expansion file. Each step is judged only by whether the
     * file exists afterwards. For clip.mp4 the target is filesDir/clip.mp4; a name with folders
     * needs those folders to exist for the asset copy to be written.
     */
    private String getFilePathFromAssets(String fileName) {

        String internalFilePathName = getFilesDir().getAbsolutePath()+"/"+fileName;
        File f = new File(internalFilePathName);
        // An earlier copy is reused as is, without comparing it to its source.
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        copyFileFromAssets(internalFilePathName, fileName);
        f = new File(internalFilePathName);
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        copyFileFromExpansionFile(internalFilePathName, fileName);
        f = new File(internalFilePathName);
        if (f.exists()) {
            return  f.getAbsolutePath();
        }
        Logging.log(TAG, "Failed to find video file.");
        // Null makes initVideoPlayer fall back to the raw name as the URI.
        return null;
    }

    /**
     * Returns 0 when package info cannot be read; that value is passed on to the expansion lookup.
     */
    private int getVersionCode(){
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex)
        {
        }
        return versionCode;
    }
}
