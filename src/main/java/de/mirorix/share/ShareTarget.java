/*
 * Plain enum of four share targets with no fields or behaviour of its own.
 */
package de.mirorix.share;

public enum ShareTarget {
	COMPLETE_TOUR, TOUR_MAP, FULLSCREEN_MAP, FOLDED_MAP;
}
