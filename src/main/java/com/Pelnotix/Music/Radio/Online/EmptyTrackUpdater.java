package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

/**
 * Replaces Radio94504's "getting track info" dialog with a long toast when there is no item to look up.
 */
final class EmptyTrackUpdater implements Runnable {
    final Radio94504 radio;

    EmptyTrackUpdater(Radio94504 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // removeDialog drops the managed dialog, so the next showDialog(3) builds it anew.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
