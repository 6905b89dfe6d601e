/*
 * Exercises AdManager's static lifecycle hooks on a Robolectric activity and launches an intent
 * through IntentLauncher. Both tests check only effects that can be seen from the Android side:
 * the child count of the given layout and the next activity Robolectric recorded as started.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void lifecycleGoesThroughTheMediationAndPutsTheBannerIntoTheContentLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout contentLayout = new LinearLayout(activity);

        // setup receives the layout the banner goes into; the calls that follow run in an
        // activity's lifecycle order, with a back press between resume and pause.
        AdManager.setup(activity, contentLayout);
        AdManager.onStart(activity);
        AdManager.onResume(activity);
        AdManager.onBackPressed(activity);
        AdManager.onPause(activity);
        AdManager.onStop(activity);
        AdManager.onRestart();
        AdManager.onDestroy(activity);

        // The banner is expected to still be the layout's single child after the full lifecycle,
        // including onDestroy.
        assertEquals(1, contentLayout.getChildCount());
    }

    @Test
    public void launchIntentStartsTheActivityThroughTheTracker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(activity, Activity.class);

        IntentLauncher.launchIntent(activity, intent);

        // filterEquals compares action, data, type, class, package and categories but not extras.
        assertTrue(intent.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }
}
