/*
 * Polygon given as parallel integer coordinate arrays, of which only the first vertexCount entries
 * are read, with an even-odd point-in-polygon test. The LatLng overload converts latitude to x and
 * longitude to y via UnitConversions.toMicro before testing.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.util.UnitConversions;

public class PolygonE6 {

    private int[] xs;
    private int[] ys;
    private int   vertexCount;

    public PolygonE6(int[] xs, int[] ys, int vertexCount) {
        this.xs = xs;
        this.ys = ys;
        this.vertexCount = vertexCount;
    }


    // even-odd ray casting test
    public boolean containsPoint(int x, int y) {
        int i;
        int j = vertexCount - 1;
        boolean oddNodes = false;

        for (i = 0; i < vertexCount; i++) {
            // An edge counts only when it straddles y. Its x at height y is interpolated, and each
            // crossing left of x flips the result.
            if (((ys[i] < y) && (ys[j] >= y))
                || ((ys[j] < y) && (ys[i] >= y))) {
                if (xs[i] + (double) (y - ys[i]) / (ys[j] - ys[i]) *
                    (xs[j] - xs[i]) < x) {
                    oddNodes = !oddNodes;
                }
            }
            j = i;
        }

        return oddNodes;
    }

    public boolean containsPoint(LatLng point) {
        return containsPoint(UnitConversions.toMicro(point.latitude),
                             UnitConversions.toMicro(point.longitude));
    }
}
