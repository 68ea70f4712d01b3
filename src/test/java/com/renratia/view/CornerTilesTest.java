/*
 * Tests the two corner tiles. Showing one adds an image to the root container at a top corner. A
 * tap sends a message to Unity, with at most one message a second. Hiding makes the tile GONE.
 * Main-looper time is moved forward with idleFor so posted show and hide work runs.
 */
package com.renratia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.parents.ParentsTile;
import com.renratia.settings.SettingsTile;
import com.yl.falang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CornerTilesTest {

    @Test
    public void settingsTileShowsTopRightSendsOneTapASecondAndHides() {
        RenraTiaNativeActivity activity = Host.startGame();
        SettingsTile settings = new SettingsTile(activity);

        settings.ShowSettingsTile();
        // One second of looper time lets the posted show run.
        idle(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, settings.tile.getVisibility());
        assertSame(settings.getRootContainer(), settings.tile.getParent());
        // The settings tile sits in the top-right corner of the root FrameLayout.
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) settings.tile.getLayoutParams()).gravity);
        assertEquals(R.drawable.settings, shadowOf(settings.tile.getDrawable()).getCreatedFromResId());

        // Taps count from a second after the tile was made.
        settings.lastClick -= 1000;
        settings.tile.performClick();
        settings.tile.performClick();
        // The second tap falls within a second of the first, so only one OnSettingsTap is sent.
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnSettingsTap", "OK"));

        settings.HideSettingsTile();
        // Duration.ZERO runs only the tasks due now, so the hide is posted with no delay.
        idle(Duration.ZERO);
        assertEquals(View.GONE, settings.tile.getVisibility());
    }

    @Test
    public void parentsTileShowsTopLeftSendsTapAndHides() {
        RenraTiaNativeActivity activity = Host.startGame();
        ParentsTile parents = new ParentsTile(activity);

        parents.ShowParentsTile();
        idle(Duration.ofSeconds(1));
        // The parents tile takes the opposite, top-left corner.
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) parents.tile.getLayoutParams()).gravity);
        assertEquals(R.drawable.forparents, shadowOf(parents.tile.getDrawable()).getCreatedFromResId());

        // Without moving lastClick back, a tap right after the tile was made would be dropped.
        parents.lastClick -= 1000;
        parents.tile.performClick();
        assertEquals(1, Host.unityMessages("TocaGrowTool", "OnParentsTap", "OK"));

        parents.HideParentsTile();
        idle(Duration.ZERO);
        assertEquals(View.GONE, parents.tile.getVisibility());
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
