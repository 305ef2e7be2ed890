package de.mirorix.maps;

/**
 * An action to perform on a marker, or on an event concerning a marker
 */
public class MarkerAction {

    public final String label;
    /**
     * May be null; callers then skip running it.
     */
    public final Runnable action;

    public MarkerAction(String label, Runnable action) {
        this.label = label;
        this.action = action;
    }
}
