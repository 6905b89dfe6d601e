/*
 * Checks that ProgressHelper runs its given Runnable on the main looper every 500 ms after
 * startBlinking and stops running it after stopBlinking. The Runnable here flips a TextView
 * between visible and invisible, so the view's visibility shows how many times it has run.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressHelperTest {

    @Test
    public void timeViewBlinksWhilePausedAndStaysShownOnceStopped() {
        final TextView timeCurrent = new TextView(RuntimeEnvironment.getApplication());
        // the screens' tick (BlinkVisibilityRunnable): each run toggles the view
        ProgressHelper helper = new ProgressHelper(new Runnable() {
            public void run() {
                timeCurrent.setVisibility(timeCurrent.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // The first tick runs as soon as the looper idles, which hides the view. Each further 500
        // ms shows or hides it again.
        helper.startBlinking();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, timeCurrent.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, timeCurrent.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, timeCurrent.getVisibility());

        // After stopping, the view is made visible by hand, and three seconds of idling must not
        // hide it, so no tick runs after stopBlinking.
        helper.stopBlinking();
        timeCurrent.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, timeCurrent.getVisibility());
    }
}
