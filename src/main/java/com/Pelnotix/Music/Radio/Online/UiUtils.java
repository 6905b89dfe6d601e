/*
 * Two stateless helpers that apply display settings to an ActionBarSherlock action bar passed in
 * by the caller.
 */
package com.Pelnotix.Music.Radio.Online;

import com.actionbarsherlock.app.ActionBar;

/** Action-bar set-up of the settings screen. */
final class UiUtils {
    private UiUtils() {
    }

    static void setActionBarFlags(ActionBar bar, boolean showTitle, boolean showHome) {
        bar.setDisplayShowTitleEnabled(showTitle);
        bar.setDisplayShowHomeEnabled(showHome);
    }

    static void setActionBarTitle(ActionBar bar, String title) {
        // A null title leaves the bar's current title as it is rather than clearing it.
        if (title != null) {
            bar.setTitle(title);
        }
    }
}
