package de.mirorix.activities;

/**
 * Gets notified when dimensions change.
 */
public interface DimensionChangeListener {
    /**
     * The dimensions have changed.
     * @param w New width.
     * @param h New height.
     */
    void onSizeChanged(int w, int h);
}
