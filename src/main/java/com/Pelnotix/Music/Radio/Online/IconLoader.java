/*
 * Loads icons from an array resource on a background thread and delivers each one through a
 * callback on the thread that constructed the loader, since the Handler binds to that thread's
 * looper. load queues a LoadRequest in pending and starts a thread running the single LoadWorker.
 * The worker drains pending, serves from the DrawableCache when it can, and posts results back
 * through the handler. The icon TypedArray is held weakly, so the worker calls reloadIcons to
 * obtain it again after it has been collected.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    private int iconsResId;
    final Handler handler;
    /**
     * Shared with LoadWorker. Every add and remove happens while holding the worker's monitor.
     */
    final ArrayList pending;
    final DrawableCache cache;
    final LoadWorker worker;
    /**
     * Replaced by a new Thread once it has left the NEW state, because a Thread can be started
     * only once.
     */
    Thread thread;

    IconLoader(DrawableCache cache, Context context) {
        this.iconsResId = 0;
        this.contextRef = null;
        this.iconsRef = null;
        this.handler = new Handler();
        this.worker = new LoadWorker(this, (byte) 0);
        this.thread = new Thread(this.worker);
        this.cache = cache;
        this.pending = new ArrayList();
        this.iconsResId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            this.iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Queues the icon at index id of the icon array for callback, and starts a worker thread to load it.
     */
    public final void load(int id, DrawableCallback callback) {
        LoadRequest request = new LoadRequest(this, (byte) 0);
        request.id = id;
        request.callback = callback;
        // This is the same monitor LoadWorker.run holds for its whole drain, so this add waits
        // until any drain in progress has finished.
        synchronized (this.worker) {
            this.pending.add(request);
        }
        // A thread runs only once, so each load after the first needs a fresh one.
        if (this.thread.getState() != Thread.State.NEW) {
            this.thread = new Thread(this.worker);
        }
        // The add above happens only after any earlier drain has released the lock, so the thread
        // started here still finds the new request in pending and processes it.
        this.thread.start();
    }

    /**
     * Recycles the array only if it is still reachable. A collected array is skipped.
     */
    public final void recycleIcons() {
        TypedArray typedArray = null;
        if (this.iconsRef != null) {
            typedArray = (TypedArray) this.iconsRef.get();
        }
        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    /**
     * Recycles the current array, then obtains a fresh one from the stored resource id. With null
     * resources, only the recycle happens.
     */
    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconsResId));
        }
    }

    /**
     * Weak so that the loader does not keep the context alive. LoadWorker reads it to reload
     * icons.
     */
    WeakReference contextRef;

    WeakReference iconsRef;
}
