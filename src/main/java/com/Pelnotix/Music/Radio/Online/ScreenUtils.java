/*
 * Decides whether the screen counts as small from its pixel height, reading metrics from an
 * activity's default display or else from the context's resources.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    // True only when the display height is known and at most 500 pixels.
    public static boolean isSmallScreen(Context context) {
        boolean result = true;
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            // Only an Activity exposes a window manager, so other contexts fall back to resource
            // metrics.
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            } else {
                dm = new DisplayMetrics();
                Resources res = context.getResources();
                if (res != null) {
                    dm = res.getDisplayMetrics();
                }
            }
        }
        // A 480-pixel height gives true, 800 gives false, and a null context gives false.
        if (context == null || dm == null || dm.heightPixels > 500) {
            result = false;
        }
        return result;
    }
}
