/*
 * Runs on IconLoader's handler to deliver a freshly decoded icon. It carries the drawable itself
 * instead of reading the cache again, and skips requests that have no callback.
 */
package com.Pelnotix.Music.Radio.Online;

import android.graphics.drawable.Drawable;

final class PostDrawableRunnable implements Runnable {
    final Drawable drawable;
    final LoadWorker worker;
    final LoadRequest request;

    PostDrawableRunnable(LoadWorker loadWorker, LoadRequest loadRequest, Drawable drawable) {
        this.worker = loadWorker;
        this.request = loadRequest;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
