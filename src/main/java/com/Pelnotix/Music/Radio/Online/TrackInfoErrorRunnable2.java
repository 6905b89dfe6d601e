package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

/**
 * Closes loading dialog 3 and shows a long toast saying the track info could not be fetched.
 * Because it touches dialogs and a toast, it has to run on the UI thread.
 */
final class TrackInfoErrorRunnable2 implements Runnable {
    final Radio168891 screen;

    TrackInfoErrorRunnable2(Radio168891 screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.removeDialog(3);
        Toast.makeText(this.screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
