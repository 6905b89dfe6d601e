package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** What every station screen shares: its theme, its action bar and the common options-menu items. */
public final class ActivityUtils {
    /** Action-bar colour of each theme index; the app ships theme 0 only. */
    private static final int[] BAR_COLORS = { 0xFF263238 };

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ActivityUtils() {
    }

    /** The theme index; the app ships theme 0 only. */
    public static int getThemeId(Context context) {
        // Every caller gets 0, the only valid index into BAR_COLORS.
        return 0;
    }

    public static void setupActionBar(ActionBar bar, boolean homeAsUp, String title) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        UiUtils.setActionBarTitle(bar, title);
    }

    /**
     * The activity is not used; the theme only recolours the action bar.
     */
    public static void applyTheme(Activity activity, ActionBar bar, int theme) {
        updateActionBar(bar, theme);
    }

    /** Re-applies the theme's colour when the screen comes back (onStart). */
    public static void updateActionBar(ActionBar bar, int theme) {
        // theme must be a valid index into BAR_COLORS, so only 0 works; any other value throws.
        bar.setBackgroundDrawable(new ColorDrawable(BAR_COLORS[theme]));
    }

    /** The name shown in "listening to …" when nothing of the station is playing. */
    public static String getStationName(Context context, int theme) {
        // theme is ignored, so every screen shows the app name.
        return context.getString(R.string.app_name);
    }

    /** The items of default_options_menu: about (the screen's dialog 0) and settings. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.about:
            // The screen must create dialog 0 in onCreateDialog, or the about item shows nothing.
            activity.showDialog(0);
            return true;
        case R.id.settings:
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
            return true;
        }
        // False lets the caller pass items that are not in the shared menu on to its own handling.
        return false;
    }
}
