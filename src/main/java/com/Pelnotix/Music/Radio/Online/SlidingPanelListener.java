/*
 * Acts only in the end callback: it sets the panel GONE, so the panel also gives up its layout
 * space once the fade is over. The start and repeat callbacks do nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.view.View;
import android.view.animation.Animation;

/** Hides a SlidingPanel once its fade animation has run. */
final class SlidingPanelListener implements Animation.AnimationListener {
    private final SlidingPanel panel;

    SlidingPanelListener(SlidingPanel panel) {
        this.panel = panel;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        panel.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
