/*
 * On cancel, a running lookup is interrupted, the pending item and task are cleared, and dialog 3
 * is removed. When no task is running, cancelling does nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * Cancelling Radio94505's loading dialog cancels the running lookup and forgets its entry.
 */
final class FetchCancelListener implements DialogInterface.OnCancelListener {
    final Radio94505 radio;

    FetchCancelListener(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            this.radio.pendingItem = null;
            this.radio.currentTask = null;
            this.radio.removeDialog(3);
        }
    }
}
