/*
 * Receives actions from page script in a WebView as JSON strings and turns them into app
 * behaviour. handleAction reads the action field and dispatches to the close, link, event, video,
 * store or preferences handler; unknown or unparsable input is only logged. Most handlers report
 * the request through eventAction, an empty hook for subclasses. Intents and storage go through
 * the Context from UnityPlayer.currentActivity. Preferences from the page are merged with the
 * stored ones and kept Base64-encoded in the app's SharedPreferences, and getPreferences hands
 * them back to script.
 */
package com.renratia.xwalk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renratia.Logging;
import com.renratia.plugin.AndroidDeviceInfo;
import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJavascriptInterface implements Serializable {

    private static final long serialVersionUID = 465489766L;
    private static final String itunesUrl = "itunes_url";
    private static final String googleplayUrl = "googleplay_url";
    private static final String kindleUrl = "kindle_url";
    /**
     * Key for the target urlExternalAction opens, either a URI or a package name.
     */
    private static final String webUrl = "web_url";
    /**
     * SharedPreferences key holding the Base64-encoded preferences string.
     */
    private static final String growToolWebClientPreferencesKey = "growToolWebClientPreferences";
    private static final String LOG_TAG = "WebView JavaScript Interface";
    private static final String TAG = WebViewJavascriptInterface.class.getSimpleName();

    /**
     * getActionType maps the action field to these values; handleAction matches the same strings
     * on its own.
     */
    public enum ActionType {
        actionTypeClose, actionTypeEvent, actionTypeLink, actionTypeStore, actionTypeVideo, actionTypePrefs, actionTypeOther, actionTypeInvalid
    }

    /**
     * determinePlatform yields only Unknown, GooglePlay or Kindle; getStorePackageName accepts
     * every value.
     */
    public enum Platform {
        Unknown, GooglePlay, Kindle, KindleFreeTime, Nabi, AmazonTeal
    }

    protected static final String INTERFACE_NAME = "TocaGrowTool";

    protected WebView webView;

    public WebViewJavascriptInterface(WebView _webView) {
        webView = _webView;
    }

    /**
     * Leaves webView null, and closeWebView then logs that it is missing.
     */
    public WebViewJavascriptInterface() {
    }

    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    /**
     * Method to determine click-through URL's for application store
     *
     * @param jsonData
     *
     * @return Platform
     */
    public Platform determinePlatform(JSONObject jsonData) {
        // determine the Platform based on what url was found in the data
        if (!jsonData.isNull(googleplayUrl))
            return Platform.GooglePlay;
        // googleplay_url is checked first, so data carrying both keys maps to GooglePlay. isNull
        // is true for a missing key and for a JSON null.
        if (!jsonData.isNull(kindleUrl))
            return Platform.Kindle;

        return Platform.Unknown;
    }

    /**
     * Maps the "action" value of the data to an ActionType
     *
     * @param jsonData
     *
     * @return ActionType
     */
    public ActionType getActionType(JSONObject jsonData) {
        String actionType = "";
        // A missing action is logged and leaves actionType empty, which maps to actionTypeInvalid.
        try {
            actionType = jsonData.getString("action");
        } catch (JSONException e) {
            Logging.logErrorWithException(LOG_TAG, "JSONException", e);
        }

        // Matching ignores case: {"action":"LINKACTION"} gives actionTypeLink, and any other
        // non-empty value such as "foo" gives actionTypeOther.
        if (actionType.equalsIgnoreCase("")) {
            return ActionType.actionTypeInvalid;
        } else if (actionType.equalsIgnoreCase("closeAction")) {
            return ActionType.actionTypeClose;
        } else if (actionType.equalsIgnoreCase("linkAction")) {
            return ActionType.actionTypeLink;
        } else if (actionType.equalsIgnoreCase("eventAction")) {
            return ActionType.actionTypeEvent;
        } else if (actionType.equalsIgnoreCase("storeAction")) {
            return ActionType.actionTypeStore;
        } else if (actionType.equalsIgnoreCase("videoAction")) {
            return ActionType.actionTypeVideo;
        } else if (actionType.equalsIgnoreCase("prefsAction")) {
            return ActionType.actionTypePrefs;
        }
        return ActionType.actionTypeOther;
    }

    /**
     * Method called to dispatch actions from JavaScript web content
     *
     * @param jsonData
     *         JSON formatted Data from WebPage
     */
    @JavascriptInterface
    public void handleAction(String jsonData) {
        try {
            JSONObject actionData = new JSONObject(jsonData);
            // Unparsable jsonData or a missing action throws JSONException, which is logged below,
            // and nothing is dispatched.
            String actionType = actionData.getString("action");

            if (actionType.equalsIgnoreCase("closeAction")) {
                // Close web view
                Logging.log(TAG, "handleAction(jsonData) -> actionType: " + actionType);
                closeWebView(actionData);
            } else if (actionType.equalsIgnoreCase("linkAction")) {
                urlExternalAction(actionData);
            } else if (actionType.equalsIgnoreCase("eventAction")) {
                eventAction(actionData);
            } else if (actionType.equalsIgnoreCase("videoAction")) {
                videoAction(actionData);
            } else if (actionType.equalsIgnoreCase("storeAction")) {
                openStoreAction(actionData);
            } else if (actionType.equalsIgnoreCase("prefsAction")) {
                saveWebClientPreferences(actionData);
            } else {
                Logging.log(LOG_TAG, "Invalid action: " + ((actionType != null) ? actionType : "null"));
            }
        } catch (JSONException e) {
            Logging.logErrorWithException(LOG_TAG, "JSONException", e);
        }
    }

    /**
     *
     * @param jsonObject - Used by subclasses send events to analytics
     */
    public void eventAction(JSONObject jsonObject) {
        // empty method for subclasses to implement
    }

    /**
     * Handles a close request from the web content
     */
    public void closeWebView(JSONObject jsonObject) {
        // Nothing is closed here. The action is logged and passed to eventAction, and webView is
        // only checked for null.
        Logging.log(LOG_TAG, "closeWebView()");
        eventAction(jsonObject);
        if (webView == null) {
            Logging.log(TAG, "Wait a minute, web view is....null!?");
        }
    }

    /**
     * Switch from within the WebView to an external URL
     *
     * This method is called from the JavasScript inside the webpage to launch an external url or another APK
     *
     * @param jsonObject
     */
    public void urlExternalAction(JSONObject jsonObject) {
        // The event is reported before web_url is read, so it is reported even when the key is
        // missing and nothing opens.
        eventAction(jsonObject);
        String url = "";
        try {
            url = jsonObject.getString(webUrl);
        } catch (JSONException e) {
            // Without a web url there is nothing to open.
            Logging.logErrorWithException(LOG_TAG, "JSONException", e);
            return;
        }

        // A value starting with "com.", in any case, is treated as a package name and launched
        // through its launch intent. Anything else, such as an http address, opens as a viewable
        // URI.
        if (url.toLowerCase().startsWith("com.")) {
            PackageManager pm = getActivity().getPackageManager();
            Intent configIntent = pm.getLaunchIntentForPackage(url);
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and then only an error is logged.
            if (configIntent != null) {
                getActivity().startActivity(configIntent);
            } else {
                Logging.logError(LOG_TAG, "The package " + url + " cannot be launched.");
            }
        } else {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(linkIntent);
        }
    }

    /**
     * Open the Store link
     *
     * @param jsonObject
     */
    @SuppressLint("WrongConstant")
    public void openStoreAction(JSONObject jsonObject) {
        String foundPackageName = null;
        // A null installer name makes the loop below take the first resolving activity.
        String installerPackageName = AndroidDeviceInfo.getAppStoreName(getActivity());

        String storeUrl = "";
        try {
            storeUrl = jsonObject.getString("store_url");
        } catch (JSONException e) {
            Logging.logErrorWithException(LOG_TAG, "JSONException", e);
        }

        Intent intentEntryLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        // The intent starts in its own task, and that task is reset if it is brought forward.
        intentEntryLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> activities = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(intentEntryLaunch, 0);

        for (ResolveInfo app : activities) {
            Logging.log(LOG_TAG, "Found applications: " + app.activityInfo.applicationInfo.packageName);

            if (installerPackageName == null) {
                foundPackageName = app.activityInfo.applicationInfo.packageName;
                intentEntryLaunch.setComponent(new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name));
                break;
            }
            // try to find that particular store and use it if installed
            if (app.activityInfo.applicationInfo.packageName.startsWith(installerPackageName)) {
                foundPackageName = app.activityInfo.applicationInfo.packageName;
                intentEntryLaunch.setComponent(new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name));
                break;
            }
        }

        if (foundPackageName != null) {
            // Reporting happens on this path and not before the search, because the fallback
            // reports on its own; each store action is therefore reported once.
            eventAction(jsonObject);
            getActivity().startActivity(intentEntryLaunch);

        } else {
            // No matching store app was found, fall back to opening the URL, which reports the event
            urlExternalAction(jsonObject);
        }
    }

    /**
     * Handle a video action from the web content
     *
     * @param jsonObject
     */
    public void videoAction(JSONObject jsonObject) {
        // Only passes the action on to eventAction.
        eventAction(jsonObject);
    }

    /**
     * Save Preferences for usage in WebView
     *
     * @param actionData
     */
    public void saveWebClientPreferences(JSONObject actionData) {

        // We expect the server preferences within actionData
        if (!actionData.isNull("save_to_preferences")) {

            try {
                // Get old preferences
                String oldPreferences = getWebClientPreferences();

                // Merge new preferences and old preferences
                // First save them all in one array
                ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();

                // only add old preferences string when not empty
                if (!oldPreferences.isEmpty()) {
                    // A stored string that is not a JSON object throws here, and nothing is saved.
                    JSONObject oldPreferencesObject = new JSONObject(oldPreferences);
                    jsonObjects.add(oldPreferencesObject);
                }

                // add new preferences
                JSONObject newPreferences = actionData.getJSONObject("save_to_preferences");
                jsonObjects.add(newPreferences);

                // Combine
                JSONObject combinedPreferences = new JSONObject();
                // Old values go in first and new ones after, so a key present in both takes the
                // new value: old {"a":1,"b":2} plus new {"b":3} gives {"a":1,"b":3}.
                for (JSONObject jsonObject : jsonObjects) {
                    for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        combinedPreferences.put(key, jsonObject.get(key));
                    }
                }

                // Base64 encode and String conversion
                byte[] encodedData = Base64.encode(combinedPreferences.toString().getBytes(), Base64.DEFAULT);
                String preferencesBase64String = new String(encodedData);

                // Save
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(growToolWebClientPreferencesKey, preferencesBase64String);
                // commit writes synchronously on the calling thread.
                editor.commit();

            } catch (JSONException e) {
                Logging.logErrorWithException(LOG_TAG, "Invalid JSON format for server preferences. Expected type: json dictionary", e);
            }
        }
    }

    public String getWebClientPreferences() {
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // The empty string means nothing has been saved yet. It is returned unchanged, and
        // saveWebClientPreferences treats it as no old preferences.
        String base64String = prefs.getString(growToolWebClientPreferencesKey, "");

        if (!base64String.equalsIgnoreCase("")) {

            byte[] decodedData = Base64.decode(base64String, Base64.DEFAULT);
            return new String(decodedData);
        } else {
            return base64String;
        }
    }

    @JavascriptInterface
    public String getPreferences() {
        // Page script receives the decoded JSON text, or an empty string when nothing is stored.
        return getWebClientPreferences();
    }

    /**
     * Handlers use this Context, the current Unity activity, to start activities and open
     * preferences.
     */
    public Context getActivity() {
        return UnityPlayer.currentActivity;
    }

    public String getStorePackageName(Platform platform){
        String pkgName = "";
        // Unknown and Nabi fall through to default and return an empty string.
        switch (platform) {
            case GooglePlay:
                pkgName = "com.android.vending";
                break;
            case Kindle:
            case KindleFreeTime:
            case AmazonTeal:
                pkgName = "com.amazon.venezia";
                break;
            default:
                break;
        }
        return pkgName;
    }

    /**
     * No-op here; subclasses may react to whether the home button is available
     *
     * @param shouldDisplay
     */
    @JavascriptInterface
    public void homeButtonIsAvailable(String shouldDisplay) {

    }

    @JavascriptInterface
    public String isNativeAvailable() {
        // Always returns the string "true" to page script.
        return "true";
    }
}
