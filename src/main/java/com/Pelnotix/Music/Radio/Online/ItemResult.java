package com.Pelnotix.Music.Radio.Online;

/**
 * The status of a SHOUTcast server: the seven fields of its /7.html page
 * ("current,status,peak,max,unique,bitrate,song").
 */
final class ItemResult {

    /** "No status": compared by identity. */
    private static final ItemResult EMPTY = new ItemResult(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Arguments follow the page's field order. "12,1,40,100,9,128,Title" gives 12 current
     * listeners, status 1, a peak of 40 and 128 kbps.
     */
    ItemResult(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Always returns the same instance, so callers can test result == ItemResult.empty().
     */
    static ItemResult empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    /** 1 while the server has a source, 0 when it is offline. */
    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    /** In kbps. */
    int getBitrate() {
        return bitrate;
    }

    /** Never null; "" when the server names no song. */
    String getSongTitle() {
        return songTitle;
    }
}
