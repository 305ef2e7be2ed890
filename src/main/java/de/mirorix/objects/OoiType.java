/*
 * Lists the item kinds, each with the name used in parcels and file names, and maps a kind to the
 * class its detail data is read into.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.lang.reflect.Type;
import java.util.Locale;

@OAModel
public enum OoiType {

	UNKNOWN("unknown"),
	TOUR("tour"),
	TRACK("gpxtrack"),
	PLANNED("routingTour"),
	SKIRESORT("skiresort"),
	POI("poi"),
	HUT("hut"),
	LODGING("lodging"),
	CONDITION("condition"),
	OFFER("offer"),
	COMMENT("comment"),
	GEOGAME("geogame");

	private String mName;

	private OoiType(String name) {
		mName = name;
	}

	/**
	 * Linear scan over all constants; a null or unmatched name falls back to UNKNOWN instead of
	 * throwing.
	 */
	public static OoiType getByName(String name) {
		for (OoiType type : OoiType.values()) {
			if (type.getName().equals(name))
				return type;
		}
		return UNKNOWN;
	}

	public String getFilenamePrefix(String username) {
		return String.format(Locale.US, "%s-%s-", getName(), username);

	}

	public Type getMappingClassType() {
		Type clazz;
		// Only TRACK maps to GPXTrack; every other kind, UNKNOWN included, maps to
		// DetailedTourOrPoi.
		switch (this) {
			case TRACK:
				clazz = GPXTrack.class;
				break;
			default:
				clazz = DetailedTourOrPoi.class;
				break;
		}
		return clazz;
	}

	public String getName() {
		return mName;
	}

	public boolean isTour() {
		boolean isTour;
		switch (this) {
			case TOUR:
			case TRACK:
			case PLANNED:
				isTour = true;
				break;
			default:
				isTour = false;
				break;
		}
		return isTour;
	}
}
