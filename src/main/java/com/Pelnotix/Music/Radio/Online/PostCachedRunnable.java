/*
 * Runs on IconLoader's handler to deliver an icon the worker found in the cache. It reads the
 * drawable from the cache only when it runs, and delivers nothing if the cache no longer yields
 * one or the request has no callback.
 */
package com.Pelnotix.Music.Radio.Online;

import android.graphics.drawable.Drawable;

final class PostCachedRunnable implements Runnable {
    final LoadRequest request;
    final LoadWorker worker;

    PostCachedRunnable(LoadWorker loadWorker, LoadRequest loadRequest) {
        this.worker = loadWorker;
        this.request = loadRequest;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            Drawable drawable = this.worker.loader.cache.getDrawable(this.request.id);
            if (drawable != null) {
                this.request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
