package com.renratia;

import com.renratia.activity.RenraTiaNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part in the tests: starting the app as Android does, and what Unity receives.
 */
public final class Host {

    /** Launches the app and lets the intro end, so the Unity view shows. */
    public static RenraTiaNativeActivity startGame() {
        RenraTiaNativeActivity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        activity.startGame();
        return activity;
    }

    /** How many times Unity received this message. */
    public static int unityMessages(String gameObject, String method, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")")) count++;
        }
        return count;
    }

    /** Writes a main expansion file for version code 1 holding one entry. */
    public static void writeExpansionFile(File obbDir, String entry, String content) throws Exception {
        obbDir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obbDir, "main.1.com.yl.falang.obb")))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes());
            zip.closeEntry();
        }
    }
}
