/*
 * Resets the Radio168884 showingTrackInfo flag whenever any button of the dialog this listener is
 * attached to is clicked, whichever button it is.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class DialogClickListener884 implements DialogInterface.OnClickListener {
    DialogClickListener884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio168884 radio;
}
