/*
 * Holds one shared SentinelTwo, created when this holder class is first initialized.
 */
package com.Pelnotix.Music.Radio.Online;

final class SentinelTwoHolder {
    public static final SentinelTwo sentinel = new SentinelTwo((byte) 0);
}
