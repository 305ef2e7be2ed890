package de.mirorix.objects;

/**
 * A region found by a geocoder search: a copy of the region together with the text of the
 * geocoder result that lies in it (shown as subtitle and used for sorting the hits).
 */
public class GeocoderRegion extends Region {

	private final String geocoderResult;

	public GeocoderRegion(Region region, String geocoderResult) {
		super(region);
		this.geocoderResult = geocoderResult;
	}

	public String getGeocoderResult() {
		return geocoderResult;
	}
}
