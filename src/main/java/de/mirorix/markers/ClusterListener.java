/*
 * Called with each non-empty final cluster that splitting produces.
 */
package de.mirorix.markers;

public interface ClusterListener {

	void onClusterAdded(Cluster cluster);
}
