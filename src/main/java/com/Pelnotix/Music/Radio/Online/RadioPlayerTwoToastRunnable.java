/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the host
 * activity as the context.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

final class RadioPlayerTwoToastRunnable implements Runnable {
    final Radio94503 radio;

    RadioPlayerTwoToastRunnable(Radio94503 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
