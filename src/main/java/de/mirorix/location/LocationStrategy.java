/*
 * Per-provider policy: accept filters each fix, and notifyListener picks the observer callbacks.
 */
package de.mirorix.location;

import android.location.Location;

interface LocationStrategy {

	void notifyListener(LocationObserver listener, Location loc);

	boolean accept(Location location);
}
