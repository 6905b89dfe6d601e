/*
 * When the dialog it is attached to is cancelled, cancels the host's load task with interruption,
 * clears loadTask and pendingTrack, and removes dialog 3. With no load task it does nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerTwoStopCancelListener implements DialogInterface.OnCancelListener {
    final Radio94503 radio;

    RadioPlayerTwoStopCancelListener(Radio94503 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            this.radio.pendingTrack = null;
            this.radio.loadTask = null;
            this.radio.removeDialog(3);
        }
    }
}
