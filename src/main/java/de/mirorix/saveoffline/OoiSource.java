/*
 * Declares an availability check and an array of Ooi objects.
 */
package de.mirorix.saveoffline;

import de.mirorix.objects.Ooi;

public interface OoiSource {
	boolean isAvailable();
	Ooi[] getObjects();
}
