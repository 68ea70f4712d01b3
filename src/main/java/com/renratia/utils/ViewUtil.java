/*
 * Static helpers that read view and display geometry: the deepest first-child view under a group,
 * a view's laid-out size, the display size in pixels, and a rotation name for logs.
 */
package com.renratia.utils;

import android.app.Activity;
import android.graphics.Point;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

	/**
	 * Follows first children down from the given group and returns the deepest view reached.
	 */
	public static View getLeafView(ViewGroup viewGroup) {
		View view = viewGroup;
		// The walk stops at a view that is not a group, or at an empty group. Example: a
		// FrameLayout whose first child is a LinearLayout holding a TextView returns the TextView,
		// and an empty group returns itself.
		while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return view;
	}

	public static Point getViewDimension(View view) {
		// Both values are zero until the view has been laid out.
		return new Point(view.getWidth(), view.getHeight());
	}

	public static Point getScreenDimension(Activity activity) {
		Point size = new Point();
		// getSize fills the point in place with the display's width and height in pixels.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static String getScreenOrientationLog(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				return "ROTATION_0";
			case Surface.ROTATION_90:
				return "ROTATION_90";
			case Surface.ROTATION_180:
				return "ROTATION_180";
			case Surface.ROTATION_270:
				return "ROTATION_270";
			// Any rotation outside the four Surface constants gives "unknown" instead of throwing.
			default:
				return "unknown";
		}
	}
}
