package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network slot of the FallbackNetworkManager.
 */
public abstract class FallbackAdapter {

    FallbackNetwork manager;
    /**
     * enabled and manager are reset together by onActivityDestroy.
     */
    boolean enabled;

    protected abstract boolean isAvailable();

    /**
     * Shows the network's ad in the given container.
     */
    protected abstract boolean isAvailableFor(Activity parent, View view);

    public abstract boolean isAvailableInGroup(Activity activity, ViewGroup container, ScrollDirection dir);

    /**
     * How many views ViewFinder may look at for this network's container.
     */
    protected abstract int getMaxAttempts();

    /**
     * The start and stop hooks do nothing unless a subclass overrides them.
     */
    void onActivityStart(Activity activity) {
    }

    void onActivityStop(Activity activity) {
    }

    /**
     * The activity that showed the ad is gone: the adapter leaves the mediation until it is chosen again.
     */
    void onActivityDestroy(Activity activity) {
        enabled = false;
        // Dropping manager stops the adapter holding the mediation after its activity ends.
        manager = null;
    }
}
