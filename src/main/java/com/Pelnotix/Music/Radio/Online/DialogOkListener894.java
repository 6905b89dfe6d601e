package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * Pressing Radio168894's track info button clears the shown flag, the same as a cancel does.
 */
final class DialogOkListener894 implements DialogInterface.OnClickListener {
    final Radio168894 screen;

    DialogOkListener894(Radio168894 screen) {
        this.screen = screen;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // which is ignored, so any button clears the flag.
        this.screen.showingTrackInfo = false;
    }
}
