/*
 * Receives the tracker's current location once LocationRequester has one.
 */
package de.mirorix.location;

import android.location.Location;

public interface LocationCallback {

	public abstract void onLocationFound(Location location);

}
