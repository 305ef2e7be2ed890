/*
 * A registration holding a ProximityAlert that can remove itself.
 */
package de.mirorix.location;

public interface ProximityRegistration {

	void unregister();

	ProximityAlert getAlert();
}
