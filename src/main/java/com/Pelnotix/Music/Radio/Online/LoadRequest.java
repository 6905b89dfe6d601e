/*
 * Holds one queued icon load: the index into the icon array, the callback that should receive the
 * drawable, and the IconLoader that owns the queue. The byte constructor ignores its extra
 * argument.
 */
package com.Pelnotix.Music.Radio.Online;

final class LoadRequest {
    public DrawableCallback callback;
    public int id;
    final IconLoader loader;

    private LoadRequest(IconLoader iconLoader) {
        this.loader = iconLoader;
    }

    LoadRequest(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }
}
