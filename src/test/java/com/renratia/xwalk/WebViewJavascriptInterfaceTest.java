/*
 * Robolectric tests of WebViewJavascriptInterface.handleAction, which takes a JSON string whose
 * "action" field picks the handler. Each test starts the game through Host and builds the bridge
 * with no arguments, then expects its effects on that activity. Results are read back from the
 * preferences text and from the intents ShadowActivity recorded, with ShadowPackageManager
 * supplying installed packages, launchers and installer.
 */
package com.renratia.xwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WebViewJavascriptInterfaceTest {

    @Test
    public void prefsActionMergesSavedPreferences() throws Exception {
        Host.startGame();
        WebViewJavascriptInterface bridge = new WebViewJavascriptInterface();
        // Before any save the preferences are an empty string, not an empty JSON object.
        assertEquals("", bridge.getPreferences());

        bridge.handleAction("{\"action\":\"prefsAction\",\"save_to_preferences\":{\"music\":1,\"name\":\"a\"}}");
        // The second save merges into the first: music stays 1 and name becomes "b".
        bridge.handleAction("{\"action\":\"prefsAction\",\"save_to_preferences\":{\"name\":\"b\"}}");

        JSONObject saved = new JSONObject(bridge.getPreferences());
        assertEquals(1, saved.getInt("music"));
        assertEquals("b", saved.getString("name"));
    }

    @Test
    public void linkActionOpensUrlOrInstalledPackageAndNothingWithoutOne() {
        RenraTiaNativeActivity activity = Host.startGame();
        WebViewJavascriptInterface bridge = new WebViewJavascriptInterface();

        bridge.handleAction("{\"action\":\"linkAction\",\"web_url\":\"http://localhost/more\"}");
        // getNextStartedActivity removes the intent it returns, so later calls see only newer
        // starts.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost/more"), view.getData());

        ComponentName game = new ComponentName("com.other.game", "com.other.game.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A launcher filter (ACTION_MAIN with CATEGORY_LAUNCHER) makes the package resolvable as a
        // launch intent.
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);

        // A web_url with no scheme that names an installed package is expected to start that
        // package's launcher activity.
        bridge.handleAction("{\"action\":\"linkAction\",\"web_url\":\"com.other.game\"}");
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());

        // With no web_url, nothing is started, so the next started activity is null.
        bridge.handleAction("{\"action\":\"linkAction\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeActionPicksTheStoreThatInstalledTheApp() {
        RenraTiaNativeActivity activity = Host.startGame();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The Play store is set as this app's installer while the Amazon store is registered
        // first, so picking by installer gives a different result than picking by order.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.game"));
        packages.addResolveInfoForIntent(market, store("com.amazon.venezia"));
        packages.addResolveInfoForIntent(market, store("com.android.vending"));

        new WebViewJavascriptInterface().handleAction("{\"action\":\"storeAction\",\"store_url\":\"market://details?id=com.other.game\"}");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The ".Store" activity name comes from the store helper.
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.Store"), opened.getComponent());
        assertEquals(market.getData(), opened.getData());
    }

    /**
     * Builds a resolve result whose activity is named packageName + ".Store", so a started
     * component shows which store was chosen; the package name is set on both the activity and its
     * application info.
     */
    private static ResolveInfo store(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Store";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }
}
