package com.Pelnotix.Music.Radio.Online;

import android.os.Handler;
import android.os.Looper;

/**
 * Makes the elapsed-time view blink while playback is paused: runs the screen's tick (which
 * toggles the view) every half second until stopped; the caller then shows the view again.
 */
public class ProgressHelper {
    private static final int BLINK_INTERVAL = 500;

    /**
     * The handler is bound to the main looper, so the ticks touch views on the UI thread whichever
     * thread made the helper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable blink = new Runnable() {
        public void run() {
            tick.run();
            // The runnable reposts itself after each tick, so it repeats every 500 ms until
            // stopBlinking removes it.
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    };

    public ProgressHelper(Runnable tick) {
        this.tick = tick;
    }

    public void startBlinking() {
        // Removing first keeps a second start from running two loops at twice the rate.
        handler.removeCallbacks(blink);
        handler.post(blink);
    }

    public void stopBlinking() {
        handler.removeCallbacks(blink);
    }
}
