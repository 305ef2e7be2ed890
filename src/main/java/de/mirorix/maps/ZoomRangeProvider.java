/*
 * Supplies the zoom range that MapController enforces and centers with.
 */
package de.mirorix.maps;

public interface ZoomRangeProvider {
	public IntRange getZoomRange();
}
