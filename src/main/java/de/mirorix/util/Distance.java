package de.mirorix.util;

/**
 * Display parts of a distance plus its value rounded to meters.
 */
public interface Distance {
	public abstract boolean hasValue();

	/**
	 * @return number
	 */
	public abstract String getValue();

	/**
	 * @return unit
	 */
	public abstract String getUnit();

	/**
	 * @return value with unit
	 */
	public abstract String getFormatted();

	/**
	 * @return meters
	 */
	public abstract int getMeters();
}
