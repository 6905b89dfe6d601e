/*
 * Follows the settings path from an options menu item into the PodcastPreferences screen. It
 * checks that a play mode chosen there shows as the preference summary and is read back by
 * getDefaultPlayMode. ActivityUtils.handleOptionsItem must report the settings item as handled and
 * start an activity, and that started intent is what builds the preferences screen.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void settingsFromTheOptionsMenuStoreTheChosenPlayMode() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ActivityUtils.handleOptionsItem(screen, new ActionMenuItem(screen, 0, R.id.settings, 0, 0, "Settings")));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        PodcastPreferences settings = Robolectric.buildActivity(PodcastPreferences.class, intent).setup().get();
        ListPreference playMode = (ListPreference) settings.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", playMode.getSummary());

        // List row 0 is the play mode preference, and clicking it opens its choice dialog. The
        // main looper is idled after each click so the dialog shows and the choice is applied
        // before the checks run.
        settings.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dialog item 1 is the download choice, and the summary changes from Stream to it.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Download, then play", playMode.getSummary());
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(screen));
    }
}
