/*
 * Shows a full-screen web page over the current Unity activity and reports its appearance and
 * closing to the Unity controller object. The constructor turns string flags into UnityWebViewTags
 * and a home-button flag. display() may add a showHomeButton query parameter, sends "appear",
 * creates a fresh dialog fragment and posts DisplayRunnable to the UI thread. The runnable gives
 * the fragment its URL and a JavaScript interface, then shows it under DIALOG_FRAGMENT_TAG.
 * close() sends "disappear" and dismisses the fragment.
 */
package com.renratia.sdkwebview;

import android.net.Uri;
import android.os.Bundle;

import com.renratia.Logging;
import com.renratia.utils.UnityMessenger;
import com.renratia.xwalk.UnityWebViewTags;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class SDKWebView {
	/**
	 * The fragment's onPause looks the dialog up by this tag to dismiss it.
	 */
	protected static final String DIALOG_FRAGMENT_TAG = "SDKWebViewDialogFragment";

	protected SDKWebViewDialogFragment webViewDialogFragment;
	private UnityWebViewTags tags;

	private boolean shouldAppendHomeButtonParam;

	private final DisplayRunnable displayRunnable = new DisplayRunnable(this);
	
	@Deprecated
	public SDKWebView(String fragmentTag, String callbackDidAppear, String callbackDidDisappear, String shouldAppendHomeButtonParam) {
		// Passes "false", so links are never forwarded to Unity through this constructor.
		this(fragmentTag, callbackDidAppear, callbackDidDisappear, shouldAppendHomeButtonParam, "false");
	}
	
	public SDKWebView(String fragmentTag, String callbackDidAppear, String callbackDidDisappear, String shouldAppendHomeButtonParam, String shouldForwardHrefs) {
		// Link forwarding needs exactly "true", while the home-button flag is trimmed and
		// case-insensitive: " TRUE " turns the home button on but would leave forwarding off; null
		// turns both off.
		boolean shouldForwardLinks =  null != shouldForwardHrefs && shouldForwardHrefs.equals("true") ? true : false;
		tags = new UnityWebViewTags(fragmentTag, callbackDidAppear, callbackDidDisappear, shouldForwardLinks);
		this.shouldAppendHomeButtonParam = (null != shouldAppendHomeButtonParam) && shouldAppendHomeButtonParam.trim().toLowerCase().equals("true") ? true : false;
	}

	public void display(String urlString) {
		String appended = shouldAppendHomeButtonParam ? appendHomeButtonParam(urlString) : urlString;
		//Send 'appear' message to Unity
		UnityMessenger.sendMessage(UnityMessenger.GO_CONTROLLER, tags.getCallbackDidAppear(), "appear");

		webViewDialogFragment = new SDKWebViewDialogFragment(tags);
		
		// One runnable is reused; it reads the URL and the fragment when it runs on the UI thread,
		// so the values from the latest display call are the ones used.
		displayRunnable.setUrl(appended);

		UnityPlayer.currentActivity.runOnUiThread(displayRunnable);
	}
	/**
	 * Adds showHomeButton=true unless the URL already has that parameter; for example "?a=1"
	 * becomes "?a=1&showHomeButton=true". Any parse or build failure returns the input unchanged.
	 */
	private String appendHomeButtonParam(String urlString) {
		Uri uri = null;

		try { 
			uri = Uri.parse(urlString); 
		} 
		catch (Exception e) { }

		if (null == uri) {
			return urlString;
		}
		else {
			try {
				if (null == uri.getQueryParameter("showHomeButton")) {
					uri = uri.buildUpon().appendQueryParameter("showHomeButton", "true").build();
				}
				
				urlString = uri.toString();
			}
			catch (Exception e) {}
			
			
		}

		return urlString;
	}


	public void close() {
		Logging.log(tags.getFragmentTag(), "close()");
		UnityMessenger.sendMessage(UnityMessenger.GO_CONTROLLER, tags.getCallbackDidDisappear(), "disappear");
		// Requires an earlier display(); before that the fragment field is null.
		webViewDialogFragment.dismiss();
	}


	public SDKWebViewDialogFragment getDialogFragment() {

		return webViewDialogFragment;
	}



	public UnityWebViewTags getTags() {
		return tags;
	}


	public SDKWebViewJavascriptInterface getWebViewJavascriptInterface() {
		// Builds a new interface object bound to this SDKWebView on every call.
		return new SDKWebViewJavascriptInterface(this);
	}

	static class DisplayRunnable implements Runnable {

		/**
		 * Held weakly so a pending runnable does not keep the SDKWebView alive; if it has been
		 * collected, nothing is shown.
		 */
		private WeakReference<SDKWebView> parent;
		private String url;

		public DisplayRunnable(SDKWebView sdkWebView) {
			parent = new WeakReference<SDKWebView>(sdkWebView);
		}

		public void setUrl(String s) {
			this.url = s;
		}
		
		@Override
		public void run() {
			if(parent.get() == null) {
				Logging.log(DisplayRunnable.class.getSimpleName(), "WebView has been GCd, do nuthin.");
				return;
			}

			SDKWebViewDialogFragment dialogFragment = parent.get().webViewDialogFragment;

			if(dialogFragment != null) {
				Bundle webViewArguments = new Bundle();
				webViewArguments.putString(SDKWebViewDialogFragment.savedUrlKey, url);
				dialogFragment.setArguments(webViewArguments);

				// The getter always returns a new object, so this check always passes and the
				// fragment gets a fresh interface.
				if(parent.get().getWebViewJavascriptInterface() != null) {
					dialogFragment.setJavaScriptInterface(parent.get().getWebViewJavascriptInterface());
				}
				dialogFragment.show(UnityPlayer.currentActivity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
			}
			else {
				Logging.logError("WebView", "webViewDialogFragment is null");
			}
		}
	}
}
