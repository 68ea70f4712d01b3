package com.renratia.xwalk;

import static org.junit.Assert.assertEquals;

import com.renratia.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewJavascriptInterfaceTest {

    @Test
    public void prefsActionMergesSavedPreferences() throws Exception {
        Host.startGame();
        WebViewJavascriptInterface bridge = new WebViewJavascriptInterface();
        assertEquals("", bridge.getPreferences());

        bridge.handleAction("{\"action\":\"prefsAction\",\"save_to_preferences\":{\"music\":1,\"name\":\"a\"}}");
        bridge.handleAction("{\"action\":\"prefsAction\",\"save_to_preferences\":{\"name\":\"b\"}}");

        JSONObject saved = new JSONObject(bridge.getPreferences());
        assertEquals(1, saved.getInt("music"));
        assertEquals("b", saved.getString("name"));
    }
}
