/*
 * Toggles timeText on every run: when pendingFlag is true the view becomes visible (0), otherwise
 * invisible (4), and the flag is then inverted so successive runs alternate. A null timeText skips
 * everything.
 */
package com.Pelnotix.Music.Radio.Online;

final class PlayerCallback884 implements Runnable {
    PlayerCallback884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeText != null) {
            byte visibility;
            if (radio.pendingFlag)
                visibility = 0;
            else
                visibility = 4;
            radio.timeText.setVisibility(visibility);
            boolean nextFlag;
            if (!radio.pendingFlag)
                nextFlag = true;
            else
                nextFlag = false;
            radio.pendingFlag = nextFlag;
        }
    }

    final Radio168884 radio;
}
