package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * Cancelling Radio94504's track info dialog marks the track info as no longer shown.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio94504 radio;

    InfoCancelListener(Radio94504 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling counts the same as OK in InfoOkListener.
        this.radio.showingTrackInfo = false;
    }
}
