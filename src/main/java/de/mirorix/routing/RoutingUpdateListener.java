/*
 * Callback interface with one method, update, which takes no arguments.
 */
package de.mirorix.routing;

public interface RoutingUpdateListener {

    void update();
}
