/*
 * Two display modes; PoiLoadTask chooses its loading text by them.
 */
package de.mirorix.augmentedreality;

public enum Mode
{
	PEAK_FINDER, TOURORPOIS
}
