/*
 * Holds one shared Sentinel, created when this holder class is first initialized.
 */
package com.Pelnotix.Music.Radio.Online;

final class SentinelHolder {
    public static final Sentinel sentinel = new Sentinel((byte) 0);
}
