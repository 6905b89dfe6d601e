/*
 * Each run flips currentTimeView between visible (0) and invisible (4) and inverts ignoredFlag, so
 * posting it repeatedly makes the time text blink. It does nothing while the view is null.
 */
package com.Pelnotix.Music.Radio.Online;

final class PlayerCallback implements Runnable {
    final Radio168887 radio;

    PlayerCallback(Radio168887 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
            byte visibility;
            if (radio.ignoredFlag)
                visibility = 0;
            else
                visibility = 4;
            radio.currentTimeView.setVisibility(visibility);
            boolean nextFlag;
            if (!radio.ignoredFlag)
                nextFlag = true;
            else
                nextFlag = false;
            radio.ignoredFlag = nextFlag;
        }
    }
}
