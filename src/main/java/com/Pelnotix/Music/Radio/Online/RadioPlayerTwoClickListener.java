/*
 * Clears the host's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked, whichever button it is.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerTwoClickListener implements DialogInterface.OnClickListener {
    final Radio94503 radio;

    RadioPlayerTwoClickListener(Radio94503 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        this.radio.showingTrackInfo = false;
    }
}
