/*
 * Stand-in for the Jimi image library (not served by a registry): the JPEG quality, 0 to 100.
 */
package com.sun.jimi.core.options;

public class JPGOptions {

    private int quality = 75;

    public void setQuality(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
    }

    public int getQuality() {
        return quality;
    }
}
