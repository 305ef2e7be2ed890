package com.google.c.g.b;

public final class i {
    private final d_2 a;
    private final d_2 b;
    private final d_2 c;

    /**
     * Only the first three entries are kept, and fewer than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public i(d_2[] patterns) {
        this.a = patterns[0];
        this.b = patterns[1];
        this.c = patterns[2];
    }

    public d_2 a() {
        return this.a;
    }

    public d_2 b() {
        return this.b;
    }

    public d_2 c() {
        return this.c;
    }
}
