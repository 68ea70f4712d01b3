/*
 * Static getters through which Unity reads the app version, SDK level, screen density, locale and
 * time zone, taken from the current Unity activity or JVM defaults. The version getters catch any
 * exception and fall back to an empty name or a code of -1.
 */
package com.renratia.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class LegacyDeviceInfo
{
	public static final String LOG_TAG = "LegacyDeviceInfo";

	public static String getVersionName()
	{
		Activity activity = UnityPlayer.currentActivity;
		String appVersion = "";
		try {
			appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName;
		} catch (Exception e) {
		}
		return appVersion;
	}

	public static int getVersionCode()
	{
		Activity activity = UnityPlayer.currentActivity;
		int appBuild = -1;
		try {
			appBuild = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return appBuild;
	}


	public static int getSDKLevel()
	{
		return android.os.Build.VERSION.SDK_INT;
	}


	public static float getScreenDensity()
	{
		// The result is the integer densityDpi bucket, such as 160 or 320, not a scale factor,
		// even though the return type is float.
		Display display = ((WindowManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.densityDpi;
	}


	public static String getLocale()
	{
		// Language and country joined by an underscore, for example en_US.
		return Locale.getDefault().toString();
	}

	public static String getTimeZoneName()
	{
		TimeZone tz = TimeZone.getDefault();
		// Short standard-time name of the default zone, in the default locale.
		return tz.getDisplayName(false, TimeZone.SHORT);
	}

	public static String getTimeZoneGMT()
	{
		// Returns exactly the string from getTimeZoneName.
		return getTimeZoneName();
	}
}
