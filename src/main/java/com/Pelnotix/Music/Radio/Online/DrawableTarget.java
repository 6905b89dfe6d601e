package com.Pelnotix.Music.Radio.Online;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Drawable callback target that sets drawable on an imageview while caring
 * for the view recycling case
 */
public final class DrawableTarget implements DrawableCallback {
    private final int tagId;
    private final SoftReference viewRef;

    public DrawableTarget(ImageView imageView, int i) {
        // A soft reference lets the ImageView be reclaimed while a load is still pending.
        viewRef = new SoftReference(imageView);
        tagId = i;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView == null) {
            return;
        }
        // handle view recycling
        Object tag = imageView.getTag();
        if (tag == null) {
            return;
        }
        // The tag must be an Integer equal to tagId. Anything else means the view has been reused
        // for another item, and the old result is dropped.
        if (!(tag instanceof Integer) || ((Integer) tag).intValue() != tagId) {
            return;
        }
        // clear the tag and set the icon
        imageView.setTag(null);
        imageView.setImageDrawable(drawable);
    }
}
