package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.view.View;

/**
 * Ad mediation that steps through its networks until one takes the banner.
 */
public interface FallbackNetwork {

    /**
     * After this, stepping begins again from the first network.
     */
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View view);
}
