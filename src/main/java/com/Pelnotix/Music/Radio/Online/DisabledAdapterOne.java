/*
 * FallbackAdapter subclass that refuses every availability query, returning false for the plain
 * check, for an activity and view, and for a container and scroll direction.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fallback adapter that is never available.
 */
public final class DisabledAdapterOne extends FallbackAdapter {

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean isAvailableFor(Activity parent, View view) {
        return false;
    }

    @Override
    public final boolean isAvailableInGroup(Activity activity, ViewGroup container, ScrollDirection dir) {
        return false;
    }

    /**
     * This zero becomes the attempt count that FallbackNetworkManager hands to ViewFinder.find for
     * this adapter.
     */
    @Override
    protected final int getMaxAttempts() {
        return 0;
    }
}
