/*
 * Hosts a full-screen WebView with JavaScript enabled inside a dialog. The page URL comes from the
 * fragment arguments, otherwise from saved instance state, otherwise from SharedPreferences, where
 * it is consumed once. It is written back to SharedPreferences when created with a URL and on
 * pause, so a recreated dialog can reload it. Tags are serialized into saved state for the
 * no-argument constructor the framework uses on recreation. onCreateView builds the WebView and
 * loads the URL; onPause and onResume pause and resume its timers; onDestroy tells Unity the view
 * disappeared and tears it down. Non-http links can be forwarded to Unity, which also dismisses
 * the dialog.
 */
package com.renratia.sdkwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.renratia.Logging;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.UnityMessenger;
import com.renratia.xwalk.UnityWebViewTags;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class SDKWebViewDialogFragment extends DialogFragment {

	/**
	 * Static, so it is shared by every instance; it becomes true once any view is created, and
	 * from then on onPause dismisses the tagged dialog.
	 */
	public static boolean ShouldCloseWebViewOnPause = false;

	/**
	 * One key is used in the arguments bundle, the saved instance state and SharedPreferences.
	 */
	public static final String savedUrlKey = "savedUrl";
	private static final String savedTagsKey = "savedTags";

	public static final String TAG = SDKWebViewDialogFragment.class.getSimpleName();

	private WebView webView;
	public boolean webLoadError;
	public UnityWebViewTags tags;
	private SDKWebViewJavascriptInterface javaScriptInterface;

	/**
	 * Created on the first addListener call, so removeListener on a fresh instance does nothing.
	 */
	private List<WebViewDialogListener> webViewDialogListeners;

	private String url = null;

	/**
	 * Uses a preferences file named after the package; commit writes synchronously.
	 */
	public void SaveUrlIntoSharedPrefs() {
		if(url != null) {
			Activity a = getActivity();
			if(a != null) {
				SharedPreferences prefs = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(savedUrlKey, url);
				editor.commit();
			}
		}
	}

	public interface WebViewDialogListener {
		public void onWebViewDisappear();
		public void onWebViewAppear();
	}
	
	public SDKWebViewDialogFragment(UnityWebViewTags tags) {
		this.tags = tags;
	}

	/**
	 * For the framework, which restores the dialog after a restart; the tags come back from the
	 * saved state.
	 */
	public SDKWebViewDialogFragment() {
	}

	public void addListener(WebViewDialogListener listener) {
		if(webViewDialogListeners == null) {
			webViewDialogListeners = new ArrayList<WebViewDialogListener>();
		}
		webViewDialogListeners.add(listener);
	}

	public SDKWebViewJavascriptInterface getJavaScriptInterface() { 
		return javaScriptInterface; 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tags passed to the constructor take precedence; only a framework-recreated instance
		// reads them back from saved state.
		if (tags == null && savedInstanceState != null) {
			tags = (UnityWebViewTags) savedInstanceState.getSerializable(savedTagsKey);
		}

		//Remove the nav bar
		getActivity().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				);

		// Order of sources: arguments, then saved state, then SharedPreferences. Arguments must be
		// set, as DisplayRunnable does before showing the dialog.
		if (url == null) {
			Bundle args = getArguments();
			String potentialString = args.getString(savedUrlKey);
			if (potentialString != null) {
				// An empty argument leaves url null and does not fall back to the other sources.
				if (!potentialString.isEmpty()) {
					url = potentialString;
				}
			} 
			else if (savedInstanceState != null) {
				Logging.log(TAG, "Retrieving url from savedInstanceState...");
				String sisString = savedInstanceState.getString(savedUrlKey, "");
				if (!sisString.isEmpty()) {
					url = sisString;
				}
			}
			else{
				// The stored URL is removed once read, so it can restore a dialog only once.
				SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				String spString = prefs.getString(savedUrlKey, "");
				if (!spString.isEmpty()) {
					Logging.log(TAG, "Retrieving url from sharedPreferences...");
					url = spString;
					// Then just delete it
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove(savedUrlKey);
					editor.commit();
				}
			}	
		}
		else{
			// A url is already set, save it
			SaveUrlIntoSharedPrefs();
		}

		// Falls back to a default interface when none was injected before creation.
		if(javaScriptInterface == null) {
			javaScriptInterface = new SDKWebViewJavascriptInterface();
		}

		// The theme is looked up by resource name at runtime.
		setStyle(DialogFragment.STYLE_NORMAL, ResourceUtil.getResourceIdentifier(getActivity(), "TocaGrowToolWebViewFullScreenTheme", ResourceUtil.DefType.style));
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) { 


		FrameLayout containerLayout = new FrameLayout(getActivity());

		webView = new WebView(getActivity());

		containerLayout.addView(webView);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		webView.setX(0);
		webView.setY(0);
		// Passing true also clears the disk cache, so pages are fetched fresh.
		webView.clearCache(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets some insecure subresources load on an HTTPS page on Lollipop
			// and later.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		// Registered under the interface's own name; the block below registers the same object
		// again under the same name.
		webView.addJavascriptInterface(getJavaScriptInterface(), getJavaScriptInterface().getInterfaceName());

		//Define your WebViewClient
		webView.setWebViewClient(new TocaWebViewClient());

		webView.setWebChromeClient(new TocaWebChromeClient());
		// Marks that a web view exists, which turns on dismissal in onPause for all instances.
		ShouldCloseWebViewOnPause = true;


		if(javaScriptInterface != null) {
			webView.addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterfaceName());
		}
		else{
			Logging.logError(TAG, "javaScriptInterface is null");
		}
		webView.loadUrl(url);

        return containerLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops the interface so a later creation of this instance builds or receives a new one.
		if(javaScriptInterface != null){
			javaScriptInterface = null;
		}

		// Sent on every destroy with an empty message, including after SDKWebView.close(), which
		// sends its own "disappear" first.
		UnityMessenger.sendMessage(UnityMessenger.GO_CONTROLLER, tags.getCallbackDidDisappear(), "");
		if(webView != null) {

			webView.clearHistory();
			webView.clearCache(true);
			// Loading a blank page before destroy stops scripts and media of the current page.
			webView.loadUrl("about:blank");
			webView.pauseTimers();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved on pause so the page can be restored if the process is killed while in the
		// background.
		if (url != null) {
			SaveUrlIntoSharedPrefs();
		}
		
		if(webView != null) {
			webView.pauseTimers();
			
			// Close the web view dialog when pausing
			if(ShouldCloseWebViewOnPause)
			{
				// Looks up the dialog by the tag DisplayRunnable used to show it.
				Fragment fragment = getFragmentManager().findFragmentByTag(SDKWebView.DIALOG_FRAGMENT_TAG);
				if (fragment != null)
				{
					((SDKWebViewDialogFragment) fragment).dismiss();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(webView != null) {
			// pauseTimers and resumeTimers affect all WebViews in the process, not only this one.
			webView.resumeTimers();
		}
	}


	/**
	 * To save state
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (url != null) {
			outState.putString(savedUrlKey, url);
		}
		// Tags are always saved because a framework-recreated instance has no other source for
		// them.
		outState.putSerializable(savedTagsKey, tags);
	}

	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Stretches the dialog window to the full screen; the default dialog size would wrap
			// the content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private class TocaWebChromeClient extends WebChromeClient {

		public TocaWebChromeClient() { }

	}

	private class TocaWebViewClient extends WebViewClient {

		public TocaWebViewClient() { }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logging.log(TAG, "onReceivedError(view, " + errorCode + ", " + description + ", " + failingUrl);
			// A public flag that records that any load error occurred; it is never reset here.
			webLoadError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logging.log(TAG, "shouldOverrideUrlLoading for " + url + ". tags.shouldForwardInternalHrfs() -> " + tags.shouldForwardNonHttpLinks());
			
			if (tags.shouldForwardNonHttpLinks() && (url == null || !url.toLowerCase().startsWith("http"))) {
				UnityMessenger.sendMessage(UnityMessenger.GO_CONTROLLER, UnityMessenger.CONTROLLER_ON_WEB_VIEW_CUSTOM_LINK, url);
				dismiss();
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	public void removeListener(WebViewDialogListener listener) {
		if(webViewDialogListeners != null) {
			webViewDialogListeners.remove(listener);
		}
	}

	public void setJavaScriptInterface(SDKWebViewJavascriptInterface webViewJavascriptInterface) {
		javaScriptInterface = webViewJavascriptInterface;
	}
}
