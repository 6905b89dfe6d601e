package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * Cancelling Radio168894's track info dialog marks the track info as no longer shown.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio168894 screen;

    DialogCancelListener(Radio168894 screen) {
        this.screen = screen;
    }

    public final void onCancel(DialogInterface dialog) {
        // A back press or outside tap clears the flag just as the button does.
        this.screen.showingTrackInfo = false;
    }
}
