/*
 * LocationTracker's request state: none, slow both-provider updates, or one-second GPS.
 */
package de.mirorix.location;

enum ObservingMode {
    NONE,
    COARSE,
    FINE
}
