/*
 * Runnable run by IconLoader's worker thread that drains the pending queue. For each request it
 * either confirms the icon is cached or decodes it from the icon TypedArray, then posts the
 * delivery to the loader's Handler so callbacks run on that handler's thread.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoadWorker implements Runnable {
    final IconLoader loader;

    private LoadWorker(IconLoader iconLoader) {
        this.loader = iconLoader;
    }

    LoadWorker(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }

    @Override
    public final void run() {
        LoadRequest request;
        // The drain holds this worker's monitor throughout, the same lock IconLoader.load takes
        // before adding, so the queue is never changed during a removal.
        synchronized (this) {
            while (this.loader.pending.size() > 0) {
                // Removing from index 0 serves requests in the order they were queued.
                request = (LoadRequest) this.loader.pending.remove(0);
                if (request != null) {
                    // Both tests are needed because getDrawable can return null even when the key
                    // exists, for example once the cache's context has been collected. In that
                    // case the icon is decoded again.
                    if (this.loader.cache.hasDrawable(request.id) && this.loader.cache.getDrawable(request.id) != null) {
                        this.loader.handler.post(new PostCachedRunnable(this, request));
                    } else {
                        Context context = null;
                        if (this.loader.contextRef != null) {
                            context = (Context) this.loader.contextRef.get();
                        }
                        TypedArray icons = null;
                        if (this.loader.iconsRef != null) {
                            icons = (TypedArray) this.loader.iconsRef.get();
                        }
                        // A collected TypedArray is obtained again from the context's resources
                        // before the lookup.
                        if (icons == null && context != null) {
                            this.loader.reloadIcons(context.getResources());
                            if (this.loader.iconsRef != null) {
                                icons = (TypedArray) this.loader.iconsRef.get();
                            }
                        }

                        // Guards the array lookup. With 40 icons, ids 0 to 39 pass and 40 or -1
                        // fail. A request that fails these checks, or whose context is gone, gets
                        // no callback.
                        if (context != null && icons != null && request != null && request.id >= 0 && request.id < 16777215
                                && request.id < icons.length()) {
                            try {
                                Drawable icon = icons.getDrawable(request.id);
                                if (icon != null) {
                                    // Storing before posting lets later requests for the same id
                                    // take the cached path.
                                    this.loader.cache.putDrawable(request.id, icon);
                                    this.loader.handler.post(new PostDrawableRunnable(this, request, icon));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
