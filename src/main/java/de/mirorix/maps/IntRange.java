/*
 * Closed integer interval of zoom levels with intersection, union, membership and nearest-edge
 * helpers; both ends count as inside.
 */
package de.mirorix.maps;

public class IntRange {

    private int min;
    private int max;

    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public IntRange intersect(IntRange ir) {
        return new IntRange(Math.max(min, ir.min), Math.min(max, ir.max));
    }

    public boolean contains(float zoom) {
        return zoom >= min && zoom <= max;
    }

    public int getMax() {
        return max;
    }

    public int nearestEdge(float zoom) {
        // For 5..15 and zoom 12, -3 > -7 picks max 15; for zoom 10 the sides tie at -5 and min
        // wins.
        return (zoom - max) > (min - zoom) ? max : min;
    }

    public IntRange union(IntRange ir) {
        return new IntRange(Math.min(min, ir.min), Math.max(max, ir.max));
    }
}
