package de.mirorix.util;

/**
 * Output patterns that DurationFormatter.formatDuration switches on.
 */
public enum DurationFormat {
	/**
	 * <code>hh:mm h</code>
	 */
	HH_MM_h,
	/**
	 * <code>hh:mm h:m</code>
	 */
	HH_MM_h_m,
	/**
	 * hh h mm min
	 */
	HH_h_MM_min,
	/**
	 * <code>hh Stunden mm Minuten</code>
	 */
	HH_HOURS_MM_MINUTES,
	/**
	 * <code>mm:ss min</code>
	 */
	MM_SS_min
}
