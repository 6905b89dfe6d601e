package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the LeadBolt ad network's adapter; ad services are not rebuilt, so it is never
 * available and shows nothing.
 */
final class LeadBoltAdapter extends FallbackAdapter {

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean isAvailableFor(Activity parent, View view) {
        return false;
    }

    @Override
    public boolean isAvailableInGroup(Activity activity, ViewGroup container, ScrollDirection dir) {
        return false;
    }

    @Override
    protected int getMaxAttempts() {
        return 0;
    }
}
