/*
 * Declares the one callback that ConnectivityReceiver calls when a connectivity change leaves the
 * active network slow.
 */
package de.mirorix.util;

public interface ConnectivityListener {

	void onBadConnection();
}
