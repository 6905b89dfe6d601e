/*
 * Removes dialog 3 from Radio168884 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

final class TrackInfoErrorRunnable884 implements Runnable {
    TrackInfoErrorRunnable884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    final Radio168884 radio;
}
