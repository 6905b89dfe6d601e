package com.Pelnotix.Music.Radio.Online;

/** Formats a playback position in milliseconds as "m:ss". */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(int position) {
        // Negative positions show as 0:00. For example, 65432 ms is 65 s and shows as 1:05.
        int seconds = Math.max(position, 0) / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }
}
