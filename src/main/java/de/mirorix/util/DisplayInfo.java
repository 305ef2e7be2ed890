/*
 * Holds screen width, height and density, defaulting to 480x800 at density 2, and converts dp to
 * pixels and metric lengths to a scale tied to half the height: 3000 with the default 400 / 6
 * scale gives 200.
 */
package de.mirorix.util;

import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayInfo {
    private int width = 480;
    private int height = 800;
    private float density = 2;
    private float unitScale = getHalfHeight() / 6f;

    public DisplayInfo() {
    }

    public DisplayInfo(Display display, DisplayMetrics displayMetrics) {
        this.width = display.getWidth();
        this.height = display.getHeight();
        this.density = displayMetrics.density;
        // Recomputed because the field initializer ran with the default 800 height.
        this.unitScale = getHalfHeight() / 6f;
    }

    public float toPixels(int dp) {
        return dp * density;
    }

    public float toDistance(long metrics) {
        return (metrics * unitScale) / 1000;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getHalfHeight() {
        // Integer division happens before the float conversion, so 801 gives 400.
        return getHeight() / 2;
    }

    public int getColumnWidth() {
        return getWidth() / 15;
    }
}
