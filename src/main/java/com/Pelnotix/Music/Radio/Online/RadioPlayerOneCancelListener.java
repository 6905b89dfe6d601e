/*
 * Clears the host's showingTrackInfo flag when the dialog it is attached to is cancelled, so the
 * flag follows what is on screen.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerOneCancelListener implements DialogInterface.OnCancelListener {
    final Radio94502 radio;

    RadioPlayerOneCancelListener(Radio94502 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
