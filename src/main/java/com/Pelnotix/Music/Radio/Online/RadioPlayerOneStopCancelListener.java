/*
 * When the dialog it is attached to is cancelled, cancels the host's load task with interruption,
 * refreshes the playback UI, hides the refresh spinner and removes dialog 3. With no load task it
 * does nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerOneStopCancelListener implements DialogInterface.OnCancelListener {
    final Radio94502 radio;

    RadioPlayerOneStopCancelListener(Radio94502 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            Radio94502.refreshPlaybackUi(this.radio);
            Radio94502.hideRefreshSpinner(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
