/*
 * Clears the host's showingTrackInfo flag when the dialog it is attached to is cancelled, so the
 * flag follows what is on screen.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerTwoCancelListener implements DialogInterface.OnCancelListener {
    final Radio94503 radio;

    RadioPlayerTwoCancelListener(Radio94503 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
