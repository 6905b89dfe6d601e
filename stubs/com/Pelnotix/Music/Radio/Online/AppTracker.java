package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;

/**
 * Stand-in for the ad/analytics tracking service that the screens report to when created; the
 * service is not rebuilt, so nothing is sent.
 */
final class AppTracker {

    private AppTracker() {
    }

    static void track(Activity activity) {
    }
}
