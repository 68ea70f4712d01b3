/*
 * Checks the launch sequence. By default, the content view first holds a LinearLayout whose first
 * child is a VideoView playing the raw hello_1920 intro, and Unity's view takes its place once the
 * video completes. With resources for the mcc999 qualifier, Unity's view must be there straight
 * after setup, with no intro.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RenraTiaNativeActivityTest {

    @Test
    public void startPlaysIntroThenShowsUnity() {
        RenraTiaNativeActivity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        VideoView video = (VideoView) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        assertEquals("android.resource://com.yl.falang/raw/hello_1920", shadowOf(video).getVideoURIString());
        // During setup the activity must have become Unity's current activity.
        assertSame(activity, UnityPlayer.currentActivity);

        // Calling the completion listener directly plays the part of the intro reaching its end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void emptyIntroNameShowsUnityAtOnce() {
        RenraTiaNativeActivity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }
}
