package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

/**
 * Backing out of Radio168894's "getting track info" dialog cancels the running lookup and clears it.
 */
final class ProgressCancelListener894 implements DialogInterface.OnCancelListener {
    final Radio168894 screen;

    ProgressCancelListener894(Radio168894 screen) {
        this.screen = screen;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task running, the dialog just closes and nothing else changes.
        if (this.screen.pendingLookupTask != null) {
            this.screen.pendingLookupTask.cancel(true);
            this.screen.pendingLookupTask = null;
            this.screen.pendingItem = null;
            // Removing the dialog makes the next request build a new one.
            this.screen.removeDialog(3);
        }
    }
}
