/*
 * Holds three finder patterns taken from the first three slots of an array and returns each one
 * unchanged through its own accessor.
 */
package com.google.c.g.b;

import com.google.zxing.qrcode.detector.FinderPattern;

public final class i {
    private final FinderPattern a;
    private final FinderPattern b;
    private final FinderPattern c;

    /**
     * The array must have at least three entries or indexing throws
     * ArrayIndexOutOfBoundsException; entries after index 2 are ignored.
     */
    public i(FinderPattern[] patterns) {
        this.a = patterns[0];
        this.b = patterns[1];
        this.c = patterns[2];
    }

    public FinderPattern a() {
        return this.a;
    }

    public FinderPattern b() {
        return this.b;
    }

    public FinderPattern c() {
        return this.c;
    }
}
