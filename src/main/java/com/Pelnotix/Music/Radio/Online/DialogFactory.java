package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Builds the about dialog that each station screen shows as its dialog 0. */
public final class DialogFactory {
    /**
     * Static factory only.
     */
    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        // Builds a new dialog on each call. The OK button has no listener, so it only dismisses.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
