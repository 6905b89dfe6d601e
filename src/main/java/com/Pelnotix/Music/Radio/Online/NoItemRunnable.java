package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

/**
 * Replaces Radio168894's loading dialog with a long toast when there is no item to look up.
 */
final class NoItemRunnable implements Runnable {
    final Radio168894 screen;

    NoItemRunnable(Radio168894 screen) {
        this.screen = screen;
    }

    public final void run() {
        // Id 3 must match the id the screen used for its loading dialog, or that dialog stays
        // open.
        this.screen.removeDialog(3);
        Toast.makeText(this.screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
