/*
 * Click handler for the track-info dialog that clears showingTrackInfo, the flag set before
 * showDialog(2) is called.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Radio168891 screen;

    DialogOkListener(Radio168891 screen) {
        this.screen = screen;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.screen.showingTrackInfo = false;
    }
}
