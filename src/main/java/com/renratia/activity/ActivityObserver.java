/*
 * Receives an activity's result: request code, result code and returned intent.
 */
package com.renratia.activity;

import android.app.Activity;
import android.content.Intent;

public interface ActivityObserver
{
    public void onActivityResult (Activity activity, int requestCode, int resultCode, Intent data);
}
