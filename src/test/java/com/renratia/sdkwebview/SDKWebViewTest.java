package com.renratia.sdkwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renratia.activity.RenraTiaNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKWebViewTest {

    @Test
    public void displayShowsDialogAndCloseActionDismissesIt() {
        Activity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        SDKWebView webView = new SDKWebView("Promo", "OnAppear", "OnDisappear", "true", "false");

        webView.display("http://localhost/page?a=1");
        shadowOf(Looper.getMainLooper()).idle();

        SDKWebViewDialogFragment dialog = (SDKWebViewDialogFragment) activity.getFragmentManager().findFragmentByTag("SDKWebViewDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("http://localhost/page?a=1&showHomeButton=true", dialog.getArguments().getString(SDKWebViewDialogFragment.savedUrlKey));
        assertTrue(unityReceived("TocaGrowTool, OnAppear, appear"));

        dialog.getJavaScriptInterface().handleAction("{\"action\":\"closeAction\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getFragmentManager().findFragmentByTag("SDKWebViewDialogFragment"));
        assertTrue(unityReceived("TocaGrowTool, OnDisappear, disappear"));
    }

    static boolean unityReceived(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("(" + message + ")")) return true;
        }
        return false;
    }
}
