package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Kapselt wie {@link Property} Eigenschaften einer Region.
 */
@OAModel
class Restriction {

	/**
	 * Only read through getText, which may return null.
	 */
	private String restrictionText;

	public String getText() {
		return restrictionText;
	}
}
