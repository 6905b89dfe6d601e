/*
 * Makes the current-time view alternate between visible and invisible, one step per run. It does
 * not post itself again, so whoever schedules it sets the blink rate.
 */
package com.Pelnotix.Music.Radio.Online;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio168891 screen;

    BlinkRunnable(Radio168891 screen) {
        this.screen = screen;
    }

    public final void run() {
        if (this.screen.timeCurrentView != null) {
            // unusedFlag holds the next state: true shows the view, false hides it. Starting from
            // false, successive runs hide, show, hide.
            if (this.screen.unusedFlag) {
                this.screen.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.screen.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.screen.unusedFlag = !this.screen.unusedFlag;
        }
    }
}
