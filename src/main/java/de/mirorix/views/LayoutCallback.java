/*
 * Receives new bounds of a laid-out view, optionally with padding, or with margin and label
 * height.
 */
package de.mirorix.views;

public interface LayoutCallback {

    void onBoundsChanged(int x, int y, int width, int height);

    void onBoundsChangedWithPadding(int x, int y, int width, int height, int padding);

    void onBoundsChangedWithMargins(int x, int y, int width, int height, int margin, int labelHeight);

}
