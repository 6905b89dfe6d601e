package com.Pelnotix.Music.Radio.Online;

import android.content.Context;

/** Looks up a screen's action-bar title: the string resource named after the screen ("list"). */
public class ActivityHelper {

    public String getScreenTitle(Context context, String screen) {
        int id = context.getResources().getIdentifier(screen, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
