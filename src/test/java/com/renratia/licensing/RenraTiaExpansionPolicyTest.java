/*
 * Tests the expansion licensing policy and its alarm receiver. The policy keeps URL, file name and
 * size per index, and a lookup of an unset slot gives null, or -1 for a size. Access is refused
 * both before and after a reset. The receiver must be declared in the manifest and must accept any
 * broadcast without throwing.
 */
package com.renratia.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenraTiaExpansionPolicyTest {

    @Test
    public void growsByIndexAndLooksUp() {
        RenraTiaExpansionPolicy policy = new RenraTiaExpansionPolicy();
        // Setting only the patch slot is enough to bring the URL count to 2, leaving the main
        // slot's URL null.
        policy.setExpansionURL(RenraTiaExpansionPolicy.PATCH_FILE_URL_INDEX, "http://localhost/patch.obb");
        policy.setExpansionFileName(RenraTiaExpansionPolicy.MAIN_FILE_URL_INDEX, "main.1.com.yl.falang.obb");
        policy.setExpansionFileSize(RenraTiaExpansionPolicy.MAIN_FILE_URL_INDEX, 4096L);

        assertEquals(2, policy.getExpansionURLCount());
        assertNull(policy.getExpansionURL(RenraTiaExpansionPolicy.MAIN_FILE_URL_INDEX));
        assertEquals("http://localhost/patch.obb", policy.getExpansionURL(RenraTiaExpansionPolicy.PATCH_FILE_URL_INDEX));
        assertEquals("main.1.com.yl.falang.obb", policy.getExpansionFileName(RenraTiaExpansionPolicy.MAIN_FILE_URL_INDEX));
        assertNull(policy.getExpansionFileName(RenraTiaExpansionPolicy.PATCH_FILE_URL_INDEX));
        assertEquals(4096L, policy.getExpansionFileSize(RenraTiaExpansionPolicy.MAIN_FILE_URL_INDEX));
        // An unset size reads as -1 rather than 0.
        assertEquals(-1L, policy.getExpansionFileSize(RenraTiaExpansionPolicy.PATCH_FILE_URL_INDEX));
    }

    @Test
    public void accessStaysClosed() {
        RenraTiaExpansionPolicy policy = new RenraTiaExpansionPolicy();
        // Access is refused from the start, before any reset.
        assertFalse(policy.allowAccess());
        policy.resetPolicy();
        assertFalse(policy.allowAccess());
    }

    @Test
    public void alarmReceiverIsRegisteredAndIgnoresBroadcasts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getReceiverInfo throws NameNotFoundException when the receiver is not declared, so the
        // call itself is the check.
        context.getPackageManager().getReceiverInfo(new ComponentName(context, DownloadAlarmReceiver.class), 0);
        // The test passes as long as onReceive returns without throwing for an unrelated action.
        new DownloadAlarmReceiver().onReceive(context, new Intent("alarm"));
    }
}
