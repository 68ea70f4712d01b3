/*
 * Tests SDKWebView, which shows an SDKWebViewDialogFragment, tagged by its class name, on the
 * running activity. The main looper is idled after each step because showing and dismissing the
 * dialog is posted rather than done at once. The tests cover the appear and disappear messages to
 * Unity, the home-button query parameter, the dialog surviving a recreation, and the forwarding of
 * non-http links.
 */
package com.renratia.sdkwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SDKWebViewTest {

    @Test
    public void displayShowsDialogAndCloseActionDismissesIt() {
        Activity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        // With the fourth argument "true", the loaded URL gets showHomeButton=true appended. The
        // second test passes "false", and its URL is left unchanged.
        SDKWebView webView = new SDKWebView("Promo", "OnAppear", "OnDisappear", "true", "false");

        webView.display("http://localhost/page?a=1");
        shadowOf(Looper.getMainLooper()).idle();

        SDKWebViewDialogFragment dialog = (SDKWebViewDialogFragment) activity.getFragmentManager().findFragmentByTag("SDKWebViewDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        // The URL already has a query, so the parameter is joined with "&": "?a=1" becomes
        // "?a=1&showHomeButton=true".
        assertEquals("http://localhost/page?a=1&showHomeButton=true", dialog.getArguments().getString(SDKWebViewDialogFragment.savedUrlKey));
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnAppear", "appear"));

        // The page's JavaScript interface gets a closeAction, which dismisses the dialog and sends
        // the disappear callback.
        dialog.getJavaScriptInterface().handleAction("{\"action\":\"closeAction\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getFragmentManager().findFragmentByTag("SDKWebViewDialogFragment"));
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnDisappear", "disappear"));
    }

    @Test
    public void dialogKeptOverPauseComesBackWithItsPageAfterRecreation() {
        ActivityController<RenraTiaNativeActivity> controller = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
        new SDKWebView("Promo", "OnAppear", "OnDisappear", "false", "false").display("http://localhost/page");
        shadowOf(Looper.getMainLooper()).idle();
        // Stops the pause during recreate from closing the dialog, so the fragment manager can
        // restore it.
        SDKWebViewDialogFragment.ShouldCloseWebViewOnPause = false;

        // Destroys and rebuilds the activity. The fragment comes back from its saved arguments,
        // which is why the page URL and callback names survive.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        SDKWebViewDialogFragment dialog = (SDKWebViewDialogFragment) controller.get().getFragmentManager().findFragmentByTag("SDKWebViewDialogFragment");
        // The WebView is the first child of the fragment's root view.
        WebView page = (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
        assertEquals("http://localhost/page", shadowOf(page).getLastLoadedUrl());
        assertEquals("OnDisappear", dialog.tags.getCallbackDidDisappear());
    }

    @Test
    public void nonHttpLinksAreForwardedWhenAsked() {
        Activity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        SDKWebView webView = new SDKWebView("Parents", "OnAppear", "OnDisappear", "false", "true");
        webView.display("http://localhost/parents");
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) ((ViewGroup) webView.getDialogFragment().getView()).getChildAt(0);
        assertEquals("http://localhost/parents", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();

        // An http link is left for the WebView to load, and nothing is sent to Unity.
        client.shouldOverrideUrlLoading(page, "http://localhost/next");
        assertEquals(0, Host.unityMessages("TocaGrowTool", "OnWebViewCustomLink", "http://localhost/next"));

        // With the fifth argument "true", a non-http scheme is sent to Unity whole and the dialog
        // closes.
        client.shouldOverrideUrlLoading(page, "toca://settings");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnWebViewCustomLink", "toca://settings"));
        assertNull(activity.getFragmentManager().findFragmentByTag("SDKWebViewDialogFragment"));
    }
}
