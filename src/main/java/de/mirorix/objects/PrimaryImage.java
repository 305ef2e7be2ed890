package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Reference to the main image of an object: {"id":..}.
 */
@OAModel
public class PrimaryImage {

	private String id;

	public String getId() {
		return id;
	}
}
