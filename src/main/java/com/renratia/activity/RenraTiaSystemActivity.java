/*
 * Hosts a UnityPlayer as a full-screen activity and can show an intro video from the app's raw
 * resources first. onCreate builds and resumes the player, then either shows the player at once or
 * puts the video in a white, centered layout. startGame swaps the content view to the player's
 * view. It runs when the video completes, on a touch that reaches the activity, or directly from
 * onCreate. Lifecycle, key, focus and configuration events are passed on to the player, and
 * activity results go to an optional ActivityObserver. When a resource flag is set, accelerometer
 * readings choose between landscape and reverse landscape while the activity is resumed.
 */
package com.renratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.renratia.utils.ResourceUtil;
import com.unity3d.player.UnityPlayer;

public class RenraTiaSystemActivity extends Activity implements ObservableActivity, SensorEventListener, MediaPlayer.OnCompletionListener
{
    /**
     * Constant vector passed as the magnetic input to getRotationMatrix; no magnetometer is
     * registered, so accelerometer values are the only live input to the matrix.
     */
    private static final float[] GEOMAGNETIC_FIELD = {1.f,1.f,1.f};
    private float[] mAccelerometerValues = new float[3];
    private Sensor mAccelerometer;
    /**
     * True until the first tilt-driven orientation request; while true, onSensorChanged applies
     * the tilt orientation without the 0.15 radian threshold.
     */
    private boolean mInitialRun = true;
    private float[] mOrientationValues = new float[3];
    private LinearLayout mLayout;
    /**
     * 4x4 matrices (16 floats) written by getRotationMatrix and remapCoordinateSystem and reused
     * across sensor events.
     */
    private float[] mRemappedRotationMatrix = new float[16];
    private float[] mRotationMatrix = new float[16];
    private SensorManager mSensorManager;
    private VideoView mVideoView;
    private boolean mSkipVideo;
    /**
     * Created in onCreate; the lifecycle, input and focus callbacks below dereference it, so it
     * must exist before any of them run.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Null until setActivityObserver is called; while null, activity results are not forwarded.
     */
    protected ActivityObserver mObserver;

    @Override
  // Notify the registered observer of this event
 public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mObserver != null)
            mObserver.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Called by the intro VideoView when playback ends.
     */
    @Override
 public void onCompletion(MediaPlayer mp)
    {
        startGame();
    }

    @Override
 public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
 public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// The sensor manager and accelerometer are fetched only when this boolean resource is set;
		// onResume and onPause test mSensorManager for null to decide whether to register the tilt
		// listener.
		if (ResourceUtil.getResourceBoolean(this, "needs_sensitive_landscape_orientation")) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

        // Window features must be requested before any content view is set, which happens later in
        // this method or in startGame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        getWindow().setBackgroundDrawableResource(android.R.color.white);

        // Holds the intro video; its white background and centering are what shows around the
        // video while it plays.
        mLayout = new LinearLayout(this);
        mLayout.setBackgroundColor(Color.WHITE);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        // Instantiate Unity Player
        mUnityPlayer = new UnityPlayer(this);
        mUnityPlayer.resume();

        //hide status bar if setting is active - "hide_status_bar". Defaults to true.
        SharedPreferences settings = mUnityPlayer.getSettings();
        if(settings.getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // gles_mode falls back to 1 when the player's settings do not contain it.
        mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);


        // Looked up by resource name through ResourceUtil; the same lookup is repeated below to
        // build the video URI.
        String introVideoName = ResourceUtil.getResourceString(this, "intro_video");

        // An empty intro_video name means no video view is created: the game starts at once.
        if (introVideoName.compareTo("") == 0)
        {
            mSkipVideo = true;
            startGame();
        } else
        {
            mVideoView = new VideoView(this);

            mVideoView.setLayoutParams(new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            // Places the video's surface above the window's other surfaces so it is drawn over
            // them.
            mVideoView.setZOrderOnTop(true);
            mLayout.addView(mVideoView);

            mVideoView.setVideoURI(Uri.parse("android.resource://"
                + getPackageName()
                + "/raw/"
                + ResourceUtil.getResourceString(this, "intro_video")));
            mVideoView.setOnCompletionListener(this);
            // Only the video layout is shown here; playback starts in onStart, and the player's
            // view is attached later by startGame.
            setContentView(mLayout);
            mLayout.requestFocus();
        }
    }

    @Override
 public void onDestroy ()
    {
        super.onDestroy();
        mUnityPlayer.quit();
    }

    @Override
 public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // super is not called, so the activity's default key handling does not run; the player's
        // return value tells the system whether the key was handled.
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
 public boolean onKeyUp (int keyCode, KeyEvent event)
    {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override
 public void onPause ()
    {
        super.onPause();
        mUnityPlayer.pause();
        // When the activity is finishing, the player is shut down here rather than waiting for
        // onDestroy.
        if (isFinishing())
            mUnityPlayer.quit();

		// Unregistered on each pause and registered again in onResume, so tilt events arrive only
		// while the activity is resumed.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
    }

    @Override
 public void onResume ()
    {
        super.onResume();
        mUnityPlayer.resume();

		if (mSensorManager != null)
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
 public void onSensorChanged(SensorEvent event) {
        // Picks landscape or reverse landscape from the device tilt.

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // Copied because the framework may reuse the event's values array after the callback
            // returns.
            mAccelerometerValues = event.values.clone();

            // getRotationMatrix returns false when the inputs cannot form a matrix, for example in
            // free fall; the remap is then skipped, and getOrientation below reads the matrix left
            // by an earlier event.
            if (mAccelerometerValues != null
                    && SensorManager.getRotationMatrix(
                    mRotationMatrix, null, mAccelerometerValues, GEOMAGNETIC_FIELD))
            {
                // The current display rotation decides how device axes are remapped before the
                // pitch is read.
                int _screenOrientation = getWindowManager().getDefaultDisplay().getRotation();
                switch (_screenOrientation)
                {
                    case Surface.ROTATION_90:
                    {
                        // ROTATION_90 and ROTATION_270 use this mapping, and ROTATION_0 and
                        // ROTATION_180 use the one with AXIS_MINUS_X first.
                        SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemappedRotationMatrix);
                        break;
                    }
                    case Surface.ROTATION_180:
                    {
                        SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Y, mRemappedRotationMatrix);
                        break;
                    }
                    case Surface.ROTATION_270:
                    {
                        SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemappedRotationMatrix);
                        break;
                    }
                    case Surface.ROTATION_0:
                    {
                        SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Y, mRemappedRotationMatrix);
                        break;
                    }
                    // An unknown rotation leaves the previous remapped matrix in place.
                    default:
                    {
                        break;
                    }
                }
            }

            // Fills azimuth, pitch and roll in radians; index 1, the pitch, is the tilt used
            // below.
            SensorManager.getOrientation(mRemappedRotationMatrix, mOrientationValues);

            float _tilt = mOrientationValues[1];
            // A negative pitch selects landscape, and zero or positive selects reverse landscape;
            // for example -0.3 gives landscape and 0.2 gives reverse landscape.
            int _tiltOrientation = _tilt < 0.f ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

            if (_tiltOrientation != getRequestedOrientation()){
                // After the first request, a switch needs a tilt beyond 0.15 radians (about 8.6
                // degrees) either way, so a nearly flat device does not flip back and forth.
                // Example: with landscape requested, a pitch of 0.1 changes nothing and a pitch of
                // 0.2 switches to reverse landscape.
                if (mInitialRun || Math.abs(_tilt) > 0.15 )
                {
                    setRequestedOrientation(_tiltOrientation);
                    mInitialRun = false;
                }
            }
        }
    }

    @Override
 public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the intro video each time the activity becomes visible, as long as the video
        // view exists.
        if (mVideoView != null)
            mVideoView.start();
    }

    @Override
 public boolean onTouchEvent (MotionEvent event)
    {
        // Any touch skips the intro; returning false reports the event as not consumed.
        startGame();
        return false;
    }

    @Override
 public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Implement ObservableActivity
    @Override
public void setActivityObserver (ActivityObserver observer)
    {
        // Replaces any earlier observer; passing null stops result forwarding.
        mObserver = observer;
    }

    /**
     * May run more than once, from onCreate, video completion or a touch. Each call removes the
     * video if present and stops it if it is still playing. It then makes the player's view the
     * content view and gives it focus, so key events reach it.
     */
    public void startGame ()
    {
        if (mVideoView != null)
        {
            mLayout.removeView(mVideoView);
            if (mVideoView.isPlaying())
                mVideoView.stopPlayback();
        }

        View _view = mUnityPlayer.getView();
        setContentView(_view);
        _view.requestFocus();
    }
}
