package com.renratia.sdkwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnAppear", "appear"));

        dialog.getJavaScriptInterface().handleAction("{\"action\":\"closeAction\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getFragmentManager().findFragmentByTag("SDKWebViewDialogFragment"));
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnDisappear", "disappear"));
    }
}
