/*
 * Implements DrawableCache on top of Picasso's LruCache, which stores Bitmaps under String keys.
 * Ids become keys through Integer.toString. Drawables are turned into Bitmaps on the way in and
 * wrapped in new BitmapDrawables on the way out, using the Resources of a weakly held Context.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Uses the LruCache to support Drawable objects
 */
public final class LruDrawableCache implements DrawableCache {
    private final LruCache lruCache;
    // Owns context reference without blocking garbage collection.
    private WeakReference contextRef;

    
    public LruDrawableCache(Context context) {
        this.contextRef = null;
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    
    @Override
    public final boolean hasDrawable(int i) {
        // Checks only that a bitmap is stored. getDrawable can still return null for the same id
        // if the context has been collected.
        return this.lruCache.get(Integer.toString(i)) != null;
    }

    
    @Override
    public final void putDrawable(int i, Drawable drawable) {
        Bitmap asBitmap;
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's bitmap is stored as is, with no redrawing.
            asBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Draw the provided drawable onto a bitmap and store that
            int width = drawable.getIntrinsicWidth();
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no natural
            // size, such as a plain color. Clamping to 1 gives those a 1x1 bitmap instead of a
            // failed createBitmap.
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            asBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(asBitmap);
            // Bounds are set to the whole canvas so that the drawable fills the bitmap it is drawn
            // onto.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // Only place the drawable in the cache if the bitmap isn't null
        if (asBitmap != null) {
            this.lruCache.set(Integer.toString(i), asBitmap);
        }
    }

    
    @Override
    public final Drawable getDrawable(int i) {
        Resources resources = null;
        Bitmap bitmap = this.lruCache.get(Integer.toString(i));
        if (this.contextRef != null) {
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        // A missing bitmap or a collected context both yield null. Otherwise each call builds a
        // new BitmapDrawable around the cached bitmap.
        if (bitmap == null || resources == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }
}
