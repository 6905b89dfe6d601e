/*
 * Cancelling the watched dialog stops an existing track info task with interruption, clears the
 * screen's track info fields and task, and removes dialog 3. If there is no task, nothing happens.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class LoadCancelListener884 implements DialogInterface.OnCancelListener {
    LoadCancelListener884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio168884.clearTrackInfoFields(radio);
            Radio168884.clearTrackInfoTask(radio);
            radio.removeDialog(3);
        }
    }

    final Radio168884 radio;
}
