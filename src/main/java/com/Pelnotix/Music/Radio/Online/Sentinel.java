/*
 * Stateless type that code outside the class can construct only through the package-private byte
 * constructor, whose argument is ignored.
 */
package com.Pelnotix.Music.Radio.Online;

public final class Sentinel {
    private Sentinel() {
    }

    Sentinel(byte b) {
        this();
    }
}
