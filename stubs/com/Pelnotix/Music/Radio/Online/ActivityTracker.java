package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;

/**
 * Stand-in for the ad service's activity tracker that launches go through; the service is not
 * rebuilt, so a posted launch runs at once and nothing is tracked.
 */
final class ActivityTracker {

    private ActivityTracker() {
    }

    static void prepare() {
    }

    static void post(Activity activity, Runnable launch) {
        launch.run();
    }

    static void activityStarted(Activity activity) {
    }

    static void activityStopped(Activity activity) {
    }
}
