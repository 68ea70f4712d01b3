/*
 * Tests ResourceUtil, which looks up resources by name through fields holding the resource names.
 * A name the app's resources lack gives identifier 0. LogResourceUtil logs one line per mapped
 * name, in the form "name (type): ok -> id" followed by a newline, and the word ok appears even
 * when the id is 0.
 */
package com.renratia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yl.falang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

    @Test
    public void looksUpResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the string value from the test resources, not the resource id.
        assertEquals("hello_1920", ResourceUtil.getResourceString(context, ResourceUtil.intro_video));
        assertTrue(ResourceUtil.getResourceBoolean(context, ResourceUtil.needs_sensitive_landscape_orientation));
        // A layout lookup by name returns the same id as the generated R constant.
        assertEquals(R.layout.activity_texture_video, (int) ResourceUtil.getResourceIdentifier(context, ResourceUtil.activity_texture_video, ResourceUtil.DefType.layout));
        // No string by this name exists, so the lookup yields 0, as getIdentifier does, rather
        // than throwing.
        assertEquals(0, (int) ResourceUtil.getResourceIdentifier(context, ResourceUtil.mixpanel_token, ResourceUtil.DefType.string));
    }

    @Test
    public void logsOneLinePerMappedResource() {
        // Writes every line under the ResourceUtil log tag, which ShadowLog collects.
        ResourceUtil.LogResourceUtil(RuntimeEnvironment.getApplication());

        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ResourceUtil")) {
            lines.add(item.msg);
        }
        // defaultswitch is mapped twice; the map keeps it once, as an id.
        assertEquals(47, lines.size());
        assertTrue(lines.contains("intro_video (string): ok -> " + R.string.intro_video + "\n"));
        assertTrue(lines.contains("defaultswitch (id): ok -> " + R.id.defaultswitch + "\n"));
        // Even a lookup that yields 0 is logged as ok.
        assertTrue(lines.contains("mixpanel_token (string): ok -> 0\n"));
    }
}
