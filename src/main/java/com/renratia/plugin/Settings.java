/*
 * Opens the settings activity over the current Unity activity, passing the configuration JSON
 * string and the Unity version as intent extras.
 */
package com.renratia.plugin;

import android.app.Activity;
import android.content.Intent;

import com.renratia.activity.TocaSettingsActivity;
import com.unity3d.player.UnityPlayer;

public class Settings {
	
	public static void ShowSettings(String configJson, float unityVersion) {
		final Activity activity = UnityPlayer.currentActivity;
		
		Intent settings = new Intent(activity, TocaSettingsActivity.class);
		settings.putExtra(TocaSettingsActivity.EXTRA_SETTINGS_JSON, configJson);
		settings.putExtra(TocaSettingsActivity.UNITY_VERSION, unityVersion);
		
		activity.startActivity(settings);
	}
}
