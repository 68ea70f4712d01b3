/*
 * Checks the static device queries against the test manifest and the Robolectric device once the
 * game has started. The default locale and time zone are changed so the answers are fixed, and the
 * finally block restores both so later tests are unaffected.
 */
package com.renratia.plugin;

import static org.junit.Assert.assertEquals;

import com.renratia.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LegacyDeviceInfoTest {

    @Test
    public void answersFromManifestAndDevice() {
        Host.startGame();
        Locale locale = Locale.getDefault();
        TimeZone timeZone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        // New York's standard-time short name is EST. The assertion below expects that name
        // whatever the season.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {

        assertEquals("1.0", LegacyDeviceInfo.getVersionName());
        assertEquals(1, LegacyDeviceInfo.getVersionCode());
        assertEquals(35, LegacyDeviceInfo.getSDKLevel());
        assertEquals(160f, LegacyDeviceInfo.getScreenDensity(), 0f);
            assertEquals("en_US", LegacyDeviceInfo.getLocale());
            // The standard-time name, in summer too.
            assertEquals("EST", LegacyDeviceInfo.getTimeZoneName());
        } finally {
            // Restored even when an assertion fails, because these defaults are shared by the
            // whole JVM.
            Locale.setDefault(locale);
            TimeZone.setDefault(timeZone);
        }
    }
}
