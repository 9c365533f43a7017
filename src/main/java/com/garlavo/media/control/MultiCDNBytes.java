/*
 * An immutable pair of a CDN name and the number of bytes loaded from it.
 */
package com.garlavo.media.control;

/**
 * The bytes loaded from one CDN, as reported by the player ("name,bytes").
 */
public class MultiCDNBytes {

    public final String name;
    public final long bytes;

    public MultiCDNBytes(String name, long bytes) {
        this.name = name;
        this.bytes = bytes;
    }
}
