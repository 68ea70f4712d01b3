/*
 * Tests FileManager, which copies assets from the test asset folder into the app's files directory
 * or to a given path. The assets are intro.mp4 and a movies folder holding a.mp4 and b.mp4, with
 * the texts asserted below. A copy returns true only when every file was written. One child that
 * fails makes the result false, but it does not stop its siblings from being copied.
 */
package com.renratia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renratia.activity.RenraTiaNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void copiesAnAssetFileAndFolderToInternalStorage() throws Exception {
        // The activity is built first; the FileManager calls take no context of their own.
        Activity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        assertTrue(FileManager.copyAssetToInternalStorage("intro.mp4"));
        // Leading and trailing slashes are accepted: "/movies/" still lands under files/movies.
        assertTrue(FileManager.copyAssetToInternalStorage("/movies/"));

        File files = activity.getFilesDir();
        assertEquals("movie bytes one\n", new String(Files.readAllBytes(new File(files, "intro.mp4").toPath())));
        assertEquals("movie bytes two\n", new String(Files.readAllBytes(new File(files, "movies/a.mp4").toPath())));
        assertEquals("movie bytes three\n", new String(Files.readAllBytes(new File(files, "movies/b.mp4").toPath())));
    }

    @Test
    public void copiesToGivenDestinationAndReportsAFailedChild() throws Exception {
        Activity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        File files = activity.getFilesDir();
        File copy = new File(files, "copy.mp4");
        assertTrue(FileManager.copyAssetToDestination("intro.mp4", copy.getAbsolutePath()));
        assertEquals("movie bytes one\n", new String(Files.readAllBytes(copy.toPath())));
        // copyAssetToDestination writes only at the given path, with no second copy under the
        // asset's own name.
        assertFalse(new File(files, "intro.mp4").exists());

        // A folder left where a child file goes: that child cannot be copied.
        assertTrue(new File(files, "movies/a.mp4/old").mkdirs());
        // The copy reports false for the blocked a.mp4, yet its sibling b.mp4 is still written, as
        // the next line shows.
        assertFalse(FileManager.copyAssetToInternalStorage("movies"));
        assertEquals("movie bytes three\n", new String(Files.readAllBytes(new File(files, "movies/b.mp4").toPath())));
    }
}
