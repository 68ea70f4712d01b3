/*
 * Connects a web view's JavaScript close request to an SDKWebView: after the base handling runs,
 * it posts sdkWebView.close() to the UI thread of Unity's current activity.
 */
package com.renratia.sdkwebview;

import com.renratia.xwalk.WebViewJavascriptInterface;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class SDKWebViewJavascriptInterface extends WebViewJavascriptInterface {

	private static final long serialVersionUID = 1L;

	private SDKWebView sdkWebView;

	public SDKWebViewJavascriptInterface() {
	}

	public SDKWebViewJavascriptInterface(SDKWebView sdkWebView) {
		this.sdkWebView = sdkWebView;
	}

	/**
	 * JavaScript calls arrive off the UI thread, so the dialog is closed on it.
	 */
	@Override
	public void closeWebView(JSONObject jsonObject) {
		super.closeWebView(jsonObject);
		// The no-argument constructor leaves sdkWebView null, so in that case only the base
		// handling runs.
		if (sdkWebView != null) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sdkWebView.close();
				}
			});
		}
	}
}
