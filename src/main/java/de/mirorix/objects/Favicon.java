package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Reference to the favicon image of a content source: {"id":..}.
 */
@OAModel
public class Favicon {

	private String id;

	public String getId() {
		return id;
	}
}
