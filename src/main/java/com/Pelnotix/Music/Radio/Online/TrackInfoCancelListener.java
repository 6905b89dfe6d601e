package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/** Back out of Radio94505's track info dialog: the dialog is no longer shown. */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio94505 radio;

    TrackInfoCancelListener(Radio94505 radio) {
        this.radio = radio;
    }

    /**
     * Clears the same flag as TrackInfoOkListener, so it is false whether the dialog is left by OK
     * or by back.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
