package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Reference to the elevation profile image of a tour: {"id":..}. For own tracks and planned
 * tours the id is the key of the locally drawn profile image.
 */
@OAModel
public class ElevationProfile {

	private String id;

	public ElevationProfile() {
	}

	public ElevationProfile(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
