/*
 * Names three scroll states: none, downward and upward.
 */
package com.Pelnotix.Music.Radio.Online;

public enum ScrollDirection {
    NONE,
    DOWN,
    UP
}
