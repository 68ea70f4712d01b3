/*
 * Debug logging under one fixed tag, plus a short toast; showToast must run on a thread that has a
 * Looper.
 */
package com.yb.adsdk.polyutils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
    private static final String TAG = "polysdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
