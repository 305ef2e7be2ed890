package de.mirorix.objects;

/**
 * An Ooi whose details are loaded (a tour, POI, track ...). Detailed objects are stored by
 * DetailedOoiStore and decide themselves whether they are public content (usage tracing sends
 * ids only for public content).
 */
public abstract class DetailedOoi extends Ooi {

	public DetailedOoi() {
		super();
	}

	public abstract boolean isPublicContent();
}
