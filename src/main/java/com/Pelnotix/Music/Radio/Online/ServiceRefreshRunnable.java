/*
 * Calls stopBlinking and then startBlinking on the host's controller, so the blink restarts from a
 * stopped state.
 */
package com.Pelnotix.Music.Radio.Online;

final class ServiceRefreshRunnable implements Runnable {
    final Radio94505 host;

    ServiceRefreshRunnable(Radio94505 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.controller.stopBlinking();
        this.host.controller.startBlinking();
    }
}
