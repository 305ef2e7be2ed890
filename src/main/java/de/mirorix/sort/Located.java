/*
 * Gives the coordinates DistanceComparator measures from, and it treats a zero value as unknown.
 */
package de.mirorix.sort;

public interface Located {
	double getLongitude();

	double getLatitude();
}
