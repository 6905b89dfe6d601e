package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * Cancel handler for the track-info dialog that clears showingTrackInfo, matching what the OK
 * button does.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio168891 screen;

    DismissCancelListener(Radio168891 screen) {
        this.screen = screen;
    }

    public final void onCancel(DialogInterface dialog) {
        this.screen.showingTrackInfo = false;
    }
}
