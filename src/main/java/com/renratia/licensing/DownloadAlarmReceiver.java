/*
 * Broadcast receiver that accepts any delivered intent and takes no action on it.
 */
package com.renratia.licensing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
