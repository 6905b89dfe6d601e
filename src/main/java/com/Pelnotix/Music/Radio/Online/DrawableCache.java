package com.Pelnotix.Music.Radio.Online;

import android.graphics.drawable.Drawable;

/**
 *  Cache interface for serving/holding Drawables based on an id
 */
public interface DrawableCache {

    /**
     * Ids are the same integers the icon loader uses as indexes into its icon array.
     */
    Drawable getDrawable(int i);

    void putDrawable(int i, Drawable drawable);

    boolean hasDrawable(int i);
}
