package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

/**
 * Closes Radio94505's loading dialog when there is no entry to look up, with a toast.
 */
final class NullItemRunnable implements Runnable {
    final Radio94505 radio;

    NullItemRunnable(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Id 3 must match the id the screen used for its loading dialog, or that dialog stays
        // open.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
