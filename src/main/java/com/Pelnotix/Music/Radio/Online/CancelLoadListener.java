/*
 * Cancel handler for the track-info loading dialog of Radio168891. When a track-info task exists,
 * it cancels the task, resets and clears the loading state and removes dialog 3. With no task it
 * does nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Radio168891 screen;

    CancelLoadListener(Radio168891 screen) {
        this.screen = screen;
    }

    public final void onCancel(DialogInterface dialog) {
        // A null task means no load is pending, so the screen state is left untouched.
        if (this.screen.trackInfoTask != null) {
            this.screen.trackInfoTask.cancel(true);
            this.screen.resetTrackInfoFields();
            this.screen.clearTrackInfoLoading();
            this.screen.removeDialog(3);
        }
    }
}
