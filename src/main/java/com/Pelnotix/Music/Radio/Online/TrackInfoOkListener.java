package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/** OK in Radio94505's track info dialog: the dialog is no longer shown. */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio94505 radio;

    TrackInfoOkListener(Radio94505 radio) {
        this.radio = radio;
    }

    /**
     * Clears the flag that TrackInfoCancelListener also clears, so both ways out leave it false.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.radio.showingTrackInfo = false;
    }
}
