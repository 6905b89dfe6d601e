package com.Pelnotix.Music.Radio.Online;

final class ServiceRefreshRunnable implements Runnable {
    final RadioPlayerOneHost host;

    ServiceRefreshRunnable(RadioPlayerOneHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.controller.reset();
        this.host.controller.refresh();
    }
}
