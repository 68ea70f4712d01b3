/*
 * Runs the settings screen end to end. The game starts, Settings.ShowSettings receives a JSON
 * array of settings and a Unity version, and the activity it starts is built from the recorded
 * intent. The tests check four things. The first is the preference list built from the JSON, where
 * a toggle is stored as an int. The second is the preferences store chosen by Unity version. The
 * third is a confirmation dialog whose No answer undoes the stored value. The fourth is that the
 * screen survives recreation and finishes when the JSON is null.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.renratia.Host;
import com.renratia.plugin.Settings;
import com.yl.falang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TocaSettingsActivityTest {

    /**
     * Three entries of Types 1, 2 and 3. The tests expect the rows in this order, and the third
     * row asks for confirmation before it is turned on.
     */
    private static final String JSON = "[{\"Name\":\"music\",\"Type\":1,\"DefaultValue\":false},"
            + "{\"Name\":\"nickname\",\"Type\":2,\"DefaultValue\":\"\"},"
            + "{\"Name\":\"notifications\",\"Type\":3,\"DefaultValue\":false}]";

    private static TocaSettingsActivity open(String json, float unityVersion) {
        RenraTiaNativeActivity game = Host.startGame();
        Settings.ShowSettings(json, unityVersion);
        TocaSettingsActivity settings = Robolectric.buildActivity(TocaSettingsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Idling the main looper runs posted work, so the preference list is filled before a test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static CompoundButton switchOf(TocaSettingsActivity settings, int row) {
        ListView list = fragmentOf(settings).getView().findViewById(android.R.id.list);
        // Measuring and laying out the list at 480 by 800 creates its row views, which getChildAt
        // needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(row).findViewById(R.id.defaultswitch);
    }

    private static PreferenceFragment fragmentOf(TocaSettingsActivity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsSettingsFromJsonAndStoresToggleAsInt() {
        TocaSettingsActivity settings = open(JSON, 5.3f);
        PreferenceScreen screen = fragmentOf(settings).getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        assertEquals("MUSIC", screen.getPreference(0).getTitle());
        assertEquals("NICKNAME", screen.getPreference(1).getTitle());
        assertEquals("Notifications", screen.getPreference(2).getTitle());

        // Checking the switch stores 1 under the setting's name. The -1 default tells a missing
        // key apart from a stored 0.
        switchOf(settings, 0).setChecked(true);

        assertEquals(1, settings.getSharedPreferences("com.yl.falang.v2.playerprefs", Context.MODE_PRIVATE).getInt("music", -1));
    }

    @Test
    public void olderUnityStoresInPackagePrefs() {
        // With version 5.2, below the 5.3 used elsewhere, the value goes to the store named after
        // the package alone, without the .v2.playerprefs suffix.
        TocaSettingsActivity settings = open(JSON, 5.2f);
        switchOf(settings, 0).setChecked(true);
        assertEquals(1, settings.getSharedPreferences("com.yl.falang", Context.MODE_PRIVATE).getInt("music", -1));
    }

    @Test
    public void confirmToggleAsksAndNoTurnsItOff() {
        TocaSettingsActivity settings = open(JSON, 5.3f);
        switchOf(settings, 2).setChecked(true);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Turn on notifications?", shadowOf(dialog).getMessage());
        // The value is already stored as 1 while the dialog is still waiting for an answer.
        assertEquals(1, settings.getSharedPreferences("com.yl.falang.v2.playerprefs", Context.MODE_PRIVATE).getInt("notifications", -1));

        // Pressing No and then idling the looper runs the dialog callback, which stores 0 in place
        // of the 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, settings.getSharedPreferences("com.yl.falang.v2.playerprefs", Context.MODE_PRIVATE).getInt("notifications", -1));
    }

    @Test
    public void recreatedScreenRestoresSettings() {
        RenraTiaNativeActivity game = Host.startGame();
        Settings.ShowSettings(JSON, 5.3f);
        ActivityController<TocaSettingsActivity> controller = Robolectric.buildActivity(TocaSettingsActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        // recreate destroys and rebuilds the activity, and all three preferences must come back.
        controller.recreate();

        assertEquals(3, fragmentOf(controller.get()).getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void noJsonFinishesScreen() {
        // A null JSON finishes the screen at once, while the same call with valid JSON leaves it
        // open.
        assertTrue(open(null, 5.3f).isFinishing());
        assertFalse(open(JSON, 5.3f).isFinishing());
    }
}
