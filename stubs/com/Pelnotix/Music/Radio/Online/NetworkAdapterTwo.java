package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;

/**
 * Stand-in for an ad network's adapter (slot of FallbackNetworkManager); ad services are not
 * rebuilt, so it takes the lifecycle events and shows nothing.
 */
final class NetworkAdapterTwo {

    void onActivityStart(Activity activity) {
    }

    void onActivityStop(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}
