package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * OK on Radio94504's track info dialog marks the track info as no longer shown.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
    final Radio94504 radio;

    InfoOkListener(Radio94504 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        // whichButton is ignored, so any button clears the flag.
        this.radio.showingTrackInfo = false;
    }
}
