package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * Backing out of Radio94504's "getting track info" dialog cancels the running lookup and clears it.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio94504 radio;

    ProgressCancelListener(Radio94504 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, the dialog just closes and nothing else changes.
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingItem = null;
            // Removing the dialog makes the next request build a new one.
            this.radio.removeDialog(3);
        }
    }
}
