/*
 * Delays activity.startActivity(intent) until run() is called, so the launch can be handed over as
 * a plain Runnable.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent from the activity when run.
 */
final class IntentRunnable implements Runnable {

    private final Activity activity;
    private final Intent intent;

    IntentRunnable(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
