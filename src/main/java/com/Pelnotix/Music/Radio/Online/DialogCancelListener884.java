/*
 * Clears the Radio168884 showingTrackInfo flag when a dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class DialogCancelListener884 implements DialogInterface.OnCancelListener {
    DialogCancelListener884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio168884 radio;
}
