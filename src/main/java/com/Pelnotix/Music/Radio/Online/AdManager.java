package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The screens' ad hooks: puts the banner into the screen's content layout and forwards the
 * activity lifecycle to the FallbackNetworkManager.
 */
public final class AdManager {

    /**
     * Static, so all screens share one mediation and one fallback position.
     */
    private static final FallbackNetworkManager network = new FallbackNetworkManager();

    private AdManager() {
    }

    /**
     * Adds an empty banner at the bottom of contentLayout and asks the mediation for a network to fill it.
     */
    public static void setup(Activity activity, LinearLayout contentLayout) {
        // Called on every setup, so each screen re-initialises the shared mediation before asking
        // it for a network.
        FallbackNetworkManager.init();
        FrameLayout banner = new FrameLayout(activity);
        // Added as the last child, so it comes after the screen's content; it stays empty until a
        // network fills it.
        contentLayout.addView(banner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        network.getNextFallbackNetwork(activity, banner);
    }

    public static void onStart(Activity activity) {
        FallbackNetworkManager.dispatchStart(activity);
    }

    public static void onResume(Activity activity) {
        FallbackNetworkManager.checkReady();
    }

    public static void onPause(Activity activity) {
        FallbackNetworkManager.checkStopped();
    }

    public static void onStop(Activity activity) {
        FallbackNetworkManager.dispatchStop(activity);
    }

    public static void onDestroy(Activity activity) {
        FallbackNetworkManager.dispatchDestroy(activity);
    }

    /**
     * No network takes the back press: the screen goes on with it.
     */
    public static void onBackPressed(Activity activity) {
    }

    /**
     * The mediation starts again from its first network.
     */
    public static void onRestart() {
        // Without this reset, a screen coming back would continue from the network reached
        // earlier.
        network.resetFallbackIndex();
    }
}
