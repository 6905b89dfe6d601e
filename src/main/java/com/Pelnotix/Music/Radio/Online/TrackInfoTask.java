package com.Pelnotix.Music.Radio.Online;

/** A running track-info lookup, as the screens hold it: they only ever cancel it. */
interface TrackInfoTask {
    /**
     * Has the same signature as Future.cancel, so a Future-based task can implement it as is.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
