package com.renratia.plugin;

import android.content.Context;

public class AndroidDeviceInfo
{
	/**
	 * The package name of the store that installed the app, or null when none did.
	 */
	public static String getAppStoreName(Context context)
	{
		return context.getPackageManager().getInstallerPackageName(context.getPackageName());
	}
}
