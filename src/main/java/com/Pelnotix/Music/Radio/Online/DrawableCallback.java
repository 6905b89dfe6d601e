package com.Pelnotix.Music.Radio.Online;

import android.graphics.drawable.Drawable;

/**
 * Callback interface used to indicate the drawable has been loaded
 */
public interface DrawableCallback {
    /**
     * The loaders shown here call this only with a non-null drawable, posted through the loader's
     * handler.
     */
    void onDrawableLoaded(Drawable drawable);
}
